/*
 * Checks the step the wizard is on when Next is tapped, then moves on, using the activity's shared
 * fields: currentStep, the edit fields and the settings. Step 2 needs a security answer. Step 3
 * needs the buddy number and the message, and fills the summary labels that step 4 shows. Step 4
 * stores every choice with the SIM's IMSI, turns anti-theft on and closes the wizard. A step
 * outside 2 to 4 moves on with no check.
 */
package com.alvinix.pimsecure.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.AntiTheftSettings;
import com.alvinix.lib.core.PhoneUtils;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Checks the wizard's current step and moves to the next; on the last step it stores the
 * choices with the SIM's IMSI and turns anti-theft on.
 */
final class GuideNextListener implements View.OnClickListener
{
  private final AntiTheftSettingGuideActivity activity;

  GuideNextListener(AntiTheftSettingGuideActivity activity)
  {
    this.activity = activity;
  }

  /** Focuses an empty field and says what it needs; true when the field holds text. */
  private boolean filled(EditText edit, int messageId)
  {
    // The text is trimmed, so a field holding only spaces counts as empty and the wizard stays on
    // its step.
    if (edit.getText().toString().trim().length() > 0) {
      return true;
    }
    edit.requestFocus();
    Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    return false;
  }

  private String onOff(boolean enabled)
  {
    return activity.getString(enabled ? R.string.antitheft_on : R.string.antitheft_off);
  }

  public void onClick(View view)
  {
    AntiTheftSettings settings = activity.settings;
    // These are read once before the switch: step 3 checks these fields and step 4 stores these
    // trimmed values.
    String mobile = activity.mobileEdit.getText().toString().trim();
    String message = activity.messageEdit.getText().toString().trim();
    switch (activity.currentStep) {
    case 2:
      if (!filled(activity.answerEdit, R.string.antitheftsettingguidecontent2h)) {
        return;
      }
      break;
    case 3:
      if (!filled(activity.mobileEdit, R.string.antitheftsettingguidecontent3a)
          || !filled(activity.messageEdit, R.string.antitheftsettingguidecontent3b)) {
        return;
      }
      activity.passwordLabel.setText(R.string.antitheftsettingguide_password);
      activity.phoneNoLabel.setText(activity.getString(R.string.antitheftsettingguide_phoneno, mobile));
      activity.sendSmsLabel.setText(activity.getString(R.string.antitheftsettingguide_sendsms, message));
      // Wipe and take photos come from the stored settings, not from any wizard field.
      activity.wipeLabel.setText(activity.getString(R.string.antitheftsettingguide_wipe,
          onOff(settings.isRemoteWipeEnabled())));
      activity.takePhotoesLabel.setText(activity.getString(R.string.antitheftsettingguide_takephotoes,
          onOff(settings.isTakePhotoesEnabled())));
      break;
    case 4:
      settings.setPassword(activity.newPwdEdit.getText().toString().trim());
      settings.setSecurityQuestion(activity.selectedQuestion);
      settings.setSecurityAnswer(activity.answerEdit.getText().toString().trim());
      settings.setBuddyNumber(mobile);
      settings.setSimChangedMessage(message);
      // Ties the setup to the SIM that is in the phone at this moment.
      settings.setImsi(PhoneUtils.getImsi(activity));
      // Activation is set only after every other value has been stored.
      settings.setActivated(true);
      // Hiding the keyboard is skipped when no view has focus.
      if (activity.getCurrentFocus() != null) {
        AntiTheftSettingGuideActivity.hideSoftKeyboard(activity);
      }
      activity.finish();
      // Returns before the counter moves, so finishing never tries to show a fifth step.
      return;
    }
    activity.currentStep++;
    AntiTheftSettingGuideActivity.showStep(activity, activity.currentStep);
  }
}
