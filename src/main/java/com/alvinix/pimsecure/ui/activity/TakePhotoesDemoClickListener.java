package com.alvinix.pimsecure.ui.activity;

import android.view.View;

import com.alvinix.lib.core.SmsCommandProcessor;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Runs the photo command on this phone, as an SMS carrying it would: a photo is taken and
 * e-mailed to the owner's address.
 */
final class TakePhotoesDemoClickListener implements View.OnClickListener
{
  private final AntiTheftTakePhotoesDemoActivity activity;

  TakePhotoesDemoClickListener(AntiTheftTakePhotoesDemoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    new SmsCommandProcessor(activity).process("",
        activity.getString(R.string.antitheft_sms_photo) + " " + activity.settings.getPassword());
  }
}
