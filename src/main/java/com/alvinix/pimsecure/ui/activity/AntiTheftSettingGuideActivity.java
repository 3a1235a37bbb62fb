/*
 * Runs a four-page anti-theft setup wizard inside the base activity's main layout. onCreate binds
 * the four page ScrollViews, the two bottom bars and the buttons, and sets currentStep to 1. The
 * continue, previous and next listeners are built with this in the constructor and move between
 * pages through showStep. validatePasswords checks the two password fields, which share a
 * 16-character length filter and PasswordCharFilter. A contact pick with request code 1 fills the
 * mobile field and then selects a placeholder in the message so the user can type over it.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.service.ContactPhoneResolver;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.preference.PasswordCharFilter;
import com.alvinix.pimsecure.uilib.view.ButtonView;

public class AntiTheftSettingGuideActivity extends BaseUIActivity
{
  /**
   * Security question texts, loaded in onCreate from the question_forget_password array resource.
   */
  String[] questions;
  private Spinner questionSpinner;
  private View.OnClickListener continueListener;
  private View.OnClickListener nextListener;
  private View.OnClickListener previousListener;
  private InputFilter[] filters;
  TextView wipeLabel;
  TextView sendSmsLabel;
  TextView phoneNoLabel;
  TextView passwordLabel;
  TextView takePhotoesLabel;
  EditText mobileEdit;
  EditText messageEdit;
  EditText answerEdit;
  EditText newPwdEdit;
  EditText confirmPwdEdit;
  ScrollView guide1Layout;
  ScrollView guide2Layout;
  ScrollView guide3Layout;
  ScrollView guide4Layout;
  LinearLayout bottomLayout1;
  LinearLayout bottomLayout2;
  ButtonView nextButton;
  String selectedQuestion;
  AntiTheftSettings settings;
  /**
   * Set to 1 in onCreate; showStep expects page numbers 1 to 4.
   */
  int currentStep;

  /**
   * The listeners keep this. The view fields they use are only assigned in onCreate, so no click
   * can be handled before then.
   */
  public AntiTheftSettingGuideActivity()
  {
    continueListener = new GuideContinueListener(this);
    previousListener = new GuidePreviousListener(this);
    nextListener = new GuideNextListener(this);
  }

  /**
   * Shows only the page for the given step. A step outside 1 to 4 hides all four pages.
   */
  static void showStep(AntiTheftSettingGuideActivity activity, int step)
  {
    activity.guide1Layout.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
    activity.guide2Layout.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
    activity.guide3Layout.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
    activity.guide4Layout.setVisibility(step == 4 ? View.VISIBLE : View.GONE);

    // the first step has its own bottom bar
    if (step == 1) {
      activity.bottomLayout1.setVisibility(View.VISIBLE);
      activity.bottomLayout2.setVisibility(View.GONE);
    } else {
      activity.bottomLayout1.setVisibility(View.GONE);
      activity.bottomLayout2.setVisibility(View.VISIBLE);
    }

    // On the last page the next button is relabelled as finish.
    if (step == 4) {
      activity.nextButton.setButtonText(R.string.antitheftsettingguidebtnfinish);
    } else {
      activity.nextButton.setButtonText(R.string.next);
    }
  }

  /**
   * Returns true only when both trimmed fields are non-empty and equal, so "ab " and "ab" match.
   * Each failing call does one thing: the first call on an empty, unfocused field only moves
   * focus, and a second call on that field also shows a toast. A mismatch clears both fields and
   * focuses the first.
   */
  static boolean validatePasswords(AntiTheftSettingGuideActivity activity)
  {
    boolean valid = false;
    String password = activity.newPwdEdit.getText().toString().trim();
    String confirm = activity.confirmPwdEdit.getText().toString().trim();

    // an empty field is focused first, the error is shown only if it already had focus
    if (password.length() == 0 && !activity.newPwdEdit.isFocused()) {
      activity.newPwdEdit.requestFocus();
    } else if (password.length() == 0) {
      Toast.makeText(activity, R.string.antitheftsettingguidecontent2e, Toast.LENGTH_SHORT).show();
      activity.newPwdEdit.requestFocus();
    } else if (confirm.length() == 0 && !activity.confirmPwdEdit.isFocused()) {
      activity.confirmPwdEdit.requestFocus();
    } else if (confirm.length() == 0) {
      Toast.makeText(activity, R.string.antitheftsettingguidecontent2f, Toast.LENGTH_SHORT).show();
      activity.confirmPwdEdit.requestFocus();
    } else if (!password.equals(confirm)) {
      Toast.makeText(activity, R.string.antitheftsettingguidecontent2g, Toast.LENGTH_SHORT).show();
      activity.newPwdEdit.setText("");
      activity.confirmPwdEdit.setText("");
      activity.newPwdEdit.requestFocus();
    } else {
      valid = true;
    }
    return valid;
  }

  /**
   * Needs a focused view, because getCurrentFocus() returns null when nothing has focus.
   */
  static void hideSoftKeyboard(AntiTheftSettingGuideActivity activity)
  {
    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Request code 1 is the contact pick; a cancelled pick returns before data is read.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case 1:
      if (resultCode != RESULT_OK)
        return;
      // managedQuery ties the cursor to this activity's lifecycle; the lookup reads the row that
      // moveToFirst selects.
      Cursor c = managedQuery(data.getData(), null, null, null, null);
      c.moveToFirst();
      String number = ContactPhoneResolver.getPhoneNumber(this, c);
      mobileEdit.setText(number);

      // The message field takes focus so that the selection made below is the one the user sees
      // and types over.
      messageEdit.requestFocus();

      String message = messageEdit.getText().toString();
      String placeholder = getString(R.string.antitheftsettingguide_replacestr);

      int index = message.indexOf(placeholder);
      // The selection covers only the placeholder, for example a placeholder of length 3 found at
      // index 5 selects 5 to 8. A placeholder at index 0 is not selected, because the test is
      // index > 0.
      if (index > 0) {
        Selection.setSelection(messageEdit.getText(), index, index + placeholder.length());
        Toast
        .makeText(getApplicationContext(), R.string.antitheftsettingguidecontent2i, Toast.LENGTH_LONG)
        .show();
      }

      // The keyboard opens for the message.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      break;
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    headerView.setVisibility(View.GONE);
    setTitleText(R.string.antitheft_wizard);

    settings = AntiTheftSettings.getInstance();

    View view = inflater.inflate(R.layout.layout_antitheft_guide, null);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0F;
    mainLayout.addView(view, layoutParams);

    // The wizard starts on page 1. Page visibility at this point comes from the layout, because
    // showStep is not called here.
    this.currentStep = 1;

    this.guide1Layout = ((ScrollView)view.findViewById(R.id.layout_guide1));
    this.guide2Layout = ((ScrollView)view.findViewById(R.id.layout_guide2));
    this.guide3Layout = ((ScrollView)view.findViewById(R.id.layout_guide3));
    this.guide4Layout = ((ScrollView)view.findViewById(R.id.layout_guide4));

    this.bottomLayout1 = ((LinearLayout)view.findViewById(R.id.layout_bottom1));
    this.bottomLayout2 = ((LinearLayout)view.findViewById(R.id.layout_bottom2));

    ButtonView btn = (ButtonView)view.findViewById(R.id.btn_continue);
    btn.setOnClickListener(this.continueListener);
    btn = (ButtonView)view.findViewById(R.id.btn_guide_pre);
    btn.setOnClickListener(this.previousListener);

    this.nextButton = ((ButtonView)view.findViewById(R.id.btn_guide_next));
    this.nextButton.setOnClickListener(this.nextListener);

    this.questions = getResources().getStringArray(
        R.array.question_forget_password);

    this.newPwdEdit = ((EditText)view.findViewById(R.id.new_pwd));
    this.confirmPwdEdit = ((EditText)view.findViewById(R.id.con_pwd));

    // Only the password variation is given here; PasswordTransformationMethod, set below, is what
    // masks the typed characters.
    this.newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    this.confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

    // One transformation instance is shared by both fields.
    TransformationMethod tm = new PasswordTransformationMethod();

    this.newPwdEdit.setTransformationMethod(tm);
    this.confirmPwdEdit.setTransformationMethod(tm);

    // Both fields share this array. The first filter cuts input at 16 characters, and
    // PasswordCharFilter then checks the characters that remain.
    this.filters = new InputFilter[2];
    this.filters[0] = new InputFilter.LengthFilter(16);
    this.filters[1] = new PasswordCharFilter();

    this.newPwdEdit.setFilters(this.filters);
    this.confirmPwdEdit.setFilters(this.filters);

    this.questionSpinner = ((Spinner)view.findViewById(R.id.item_question));
    // The selection listener receives each question chosen in the spinner.
    this.questionSpinner.setOnItemSelectedListener(new GuideQuestionSelectedListener(this));

    this.answerEdit = ((EditText)view.findViewById(R.id.item_answer));
    this.mobileEdit = ((EditText)view.findViewById(R.id.et_mobile));
    this.messageEdit = ((EditText)view.findViewById(R.id.et_msg));

    ImageView imgBtn = (ImageView)view.findViewById(R.id.img_mobile_contact);
    // Tapping the contact icon goes to MobileContactClickListener; the result returns through
    // onActivityResult with code 1.
    imgBtn.setOnClickListener(new MobileContactClickListener(this));

    this.passwordLabel = ((TextView)view.findViewById(R.id.password));
    this.phoneNoLabel = ((TextView)view.findViewById(R.id.phoneno));
    this.sendSmsLabel = ((TextView)view.findViewById(R.id.sendsms));
    this.wipeLabel = ((TextView)view.findViewById(R.id.wipe));
    this.takePhotoesLabel = ((TextView)view.findViewById(R.id.takephotoes));
  }

  /**
   * Header and navigation bar taps do nothing on this screen.
   */
  public void onHeadViewClick(View v)
  {
  }

  public void onNavigationBarItemClick(View v)
  {
  }
}
