/*
 * Shows the demo page for the photo-taking feature and points the user to the settings screen.
 * onCreate inflates the page and sends demo button taps to TakePhotoesDemoClickListener. It also
 * turns one substring of the tip text into a link span that carries an Intent for
 * AntiTheftSettingActivity. onResume re-reads the photo setting each time the screen returns, so
 * the "see demo" section appears only while the feature is enabled, including after a visit to the
 * settings screen.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.view.ButtonView;

public class AntiTheftTakePhotoesDemoActivity extends BaseUIActivity
{
  /**
   * Set to this in onCreate, so it is null before then.
   */
  AntiTheftTakePhotoesDemoActivity activity;
  protected LinearLayout seeDemoLayout;
  protected AntiTheftSettings settings;
  /**
   * Built in the constructor with this; it only acts on views that onCreate has bound.
   */
  private View.OnClickListener demoClickListener;
  
  public AntiTheftTakePhotoesDemoActivity() {
    demoClickListener = new TakePhotoesDemoClickListener(this);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;
    settings = AntiTheftSettings.getInstance();
    this.headerView.init();
    setTitleText(R.string.anti_theft);
    View view = inflater.inflate(R.layout.layout_antitheft_takephotoes_demo,
        null);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0F;
    mainLayout.addView(view, layoutParams);

    seeDemoLayout = ((LinearLayout) view.findViewById(R.id.layout_seedemo));
    ButtonView btnDemo = (ButtonView) view
        .findViewById(R.id.btn_takephotoes_demo);
    btnDemo.setOnClickListener(this.demoClickListener);

    String text1 = getString(R.string.demo_takephotoes_tips1);
    String textlink = getString(R.string.demo_takephotoes_tips1_link);
    // The link text must be present in the tip text; indexOf returns -1 otherwise, and setSpan
    // does not accept a negative start.
    int index = text1.indexOf(textlink);
    SpannableString ss = new SpannableString(text1);
    // The span keeps this Intent and uses it to open the settings screen when the link is tapped.
    Intent intent = new Intent(this, com.alvinix.pimsecure.ui.activity.AntiTheftSettingActivity.class);
    ss.setSpan(new TakePhotoesLinkSpan(this, this, intent), index,
        index + textlink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Looked up on the activity rather than on the inflated view; this works because the view was
    // added to mainLayout above.
    TextView textView = (TextView) findViewById(R.id.tv_takephotoes_text1);
    textView.setText(ss);
    // Needed so that taps on the span reach its click handler.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public void onHeadViewClick(View v) {
  }

  public void onNavigationBarItemClick(View v) {
  }

  public void onResume() {
    super.onResume();
    // The setting is read on every resume rather than once in onCreate, so a change made on the
    // settings screen shows up when the user comes back.
    if (!this.settings.isTakePhotoesEnabled()) {
      seeDemoLayout.setVisibility(View.GONE);
    } else {
      seeDemoLayout.setVisibility(View.VISIBLE);
    }
  }
}
