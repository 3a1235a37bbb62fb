package com.alvinix.pimsecure.ui.activity;

import android.view.View;

import com.alvinix.pimsecure.uilib.view.CommonDialog;

/**
 * The mail server dialog's cancel button: closes it, and when the dialog came from turning take
 * photos on, turns it off again.
 */
final class EmailSettingCancelListener implements View.OnClickListener
{
  private final AntiTheftSettingActivity activity;
  private final CommonDialog dialog;
  private final boolean enabling;

  EmailSettingCancelListener(AntiTheftSettingActivity activity, CommonDialog dialog, boolean enabling)
  {
    this.activity = activity;
    this.dialog = dialog;
    this.enabling = enabling;
  }

  public void onClick(View view)
  {
    dialog.dismiss();
    if (enabling) {
      PreferenceItemClickListener.setTakePhotoes(activity, false);
    }
  }
}
