/*
 * Shows the alarm demonstration screen. onCreate inflates the demo layout under a header with a
 * back button and attaches AlarmDemoClickListener to the demo button. The header and navigation
 * callbacks do nothing.
 */
package com.alvinix.pimsecure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.preference.RadioPreferenceView;
import com.alvinix.pimsecure.uilib.view.ButtonView;

/**
 * 高级设置界面：发声告警设置
 */
public class AntiTheftAlarmDemoActivity extends BaseUIActivity {

    /** 报警级别选择单选组件 */
    private RadioPreferenceView alarmOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.headerView.showBackButton();
        this.setTitleText(R.string.anti_theft);

        // Inflated without a parent and added with weight 1 so it fills mainLayout.
        View contentMainView = this.inflater.inflate(
                R.layout.layout_antitheft_alarm_demo, null);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.weight = 1;
        // alarmDemoClickListener is declared further down, but as a field initializer it is
        // already set during construction, before onCreate attaches it.
        this.mainLayout.addView(contentMainView, params);

        ((ButtonView) contentMainView.findViewById(R.id.btn_alarm_demo))
                .setOnClickListener(alarmDemoClickListener);
    }

    /**
     * This screen has no header or navigation actions.
     */
    @Override
    public void onHeadViewClick(View headView) {

    }

    @Override
    public void onNavigationBarItemClick(View view) {

    }

    /** 实时演示按钮 点击事件监听器对象 */
    private OnClickListener alarmDemoClickListener = new AlarmDemoClickListener(
            this);
}
