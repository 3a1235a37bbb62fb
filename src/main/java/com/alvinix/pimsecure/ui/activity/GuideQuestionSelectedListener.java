/*
 * Copies the picked spinner entry from the activity's questions array into selectedQuestion, which
 * the wizard's last step stores. The position indexes that array directly, so the spinner must
 * list the same entries in the same order. When nothing is selected, the earlier choice stays.
 */
package com.alvinix.pimsecure.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the security question picked in the wizard.
 */
final class GuideQuestionSelectedListener implements AdapterView.OnItemSelectedListener
{
  private final AntiTheftSettingGuideActivity activity;

  GuideQuestionSelectedListener(AntiTheftSettingGuideActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    activity.selectedQuestion = activity.questions[position];
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
