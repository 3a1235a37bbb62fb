package com.alvinix.pimsecure.ui.activity;

import android.view.View;

/**
 * Leaves the wizard's first step (the password pair) once both passwords match.
 */
final class GuideContinueListener implements View.OnClickListener
{
  private final AntiTheftSettingGuideActivity activity;

  GuideContinueListener(AntiTheftSettingGuideActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (AntiTheftSettingGuideActivity.validatePasswords(activity)) {
      activity.currentStep = 2;
      AntiTheftSettingGuideActivity.showStep(activity, 2);
    }
  }
}
