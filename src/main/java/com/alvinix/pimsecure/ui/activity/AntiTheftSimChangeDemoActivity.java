/*
 * Shows a fixed demo page for the SIM change feature below the base activity's initialised header;
 * header and navigation bar taps are ignored.
 */
package com.alvinix.pimsecure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.preference.RadioPreferenceView;

public class AntiTheftSimChangeDemoActivity extends BaseUIActivity
{
  private RadioPreferenceView simChangeRadio;

  public AntiTheftSimChangeDemoActivity()
  {
    this.simChangeRadio = null;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The header is initialised here instead of hidden, as it is on the settings screens, so the
    // demo keeps the standard title bar.
    this.headerView.init();
    setTitleText(R.string.anti_theft);

    View view = this.inflater.inflate(R.layout.layout_antitheft_simchange_demo,null);
    // Weight 1 fills the space left below the header.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0F;
    mainLayout.addView(view, layoutParams);
  }

  /**
   * Header and navigation taps are ignored.
   */
  public void onHeadViewClick(View v)
  {
  }

  public void onNavigationBarItemClick(View v)
  {
  }
}
