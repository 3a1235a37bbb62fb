package com.alvinix.pimsecure.ui.activity;

import android.content.DialogInterface;

import com.alvinix.pimsecure.uilib.view.CommonDialog;

/**
 * Backing out of the mail server dialog: when it came from turning take photos on, turns it off
 * again.
 */
final class EmailSettingDismissListener implements DialogInterface.OnCancelListener
{
  private final AntiTheftSettingActivity activity;
  private final boolean enabling;

  EmailSettingDismissListener(AntiTheftSettingActivity activity, boolean enabling, CommonDialog dialog)
  {
    this.activity = activity;
    this.enabling = enabling;
  }

  public void onCancel(DialogInterface dialog)
  {
    if (enabling) {
      PreferenceItemClickListener.setTakePhotoes(activity, false);
    }
  }
}
