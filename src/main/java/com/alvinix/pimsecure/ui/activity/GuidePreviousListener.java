/*
 * Moves the wizard back by lowering the shared currentStep and showing that step; nothing here
 * stops the number from going below the first step.
 */
package com.alvinix.pimsecure.ui.activity;

import android.view.View;

/**
 * Goes back one step of the wizard.
 */
final class GuidePreviousListener implements View.OnClickListener
{
  private final AntiTheftSettingGuideActivity activity;

  GuidePreviousListener(AntiTheftSettingGuideActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    activity.currentStep--;
    AntiTheftSettingGuideActivity.showStep(activity, activity.currentStep);
  }
}
