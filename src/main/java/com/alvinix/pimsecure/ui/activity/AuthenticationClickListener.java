package com.alvinix.pimsecure.ui.activity;

import android.view.View;
import android.widget.CheckBox;

/**
 * Shows the account fields of the mail server dialog while its authentication box is ticked.
 */
final class AuthenticationClickListener implements View.OnClickListener
{
  private final View accountLayout;

  AuthenticationClickListener(AntiTheftSettingActivity activity, View accountLayout)
  {
    this.accountLayout = accountLayout;
  }

  public void onClick(View view)
  {
    accountLayout.setVisibility(((CheckBox) view).isChecked() ? View.VISIBLE : View.GONE);
  }
}
