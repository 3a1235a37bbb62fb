/*
 * Main anti-theft screen. It shows whether protection is activated, a status icon for each of six
 * features, and buttons to activate or deactivate, all read from the AntiTheftSettings singleton
 * held in settings2. onCreate builds the layout and attaches one click listener per row and
 * button. onResume refreshes the banner and feature icons, so changes made in other screens show
 * on return. When the product is not yet activated, onCreate starts ProductActivationTask on a
 * background thread; activateOnline performs the blocking licensing request.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.AntiTheftSettings;
import com.alvinix.NavigationItem;
import com.alvinix.lib.core.PhoneUtils;
import com.alvinix.lib.task.StartupTask;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.view.ButtonView;
import com.alvinix.pimsecure.uilib.view.IntentClickableSpan;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.Locale;

/**
 * 防盗管理主页
 * 
 * 
 */
public class AntiTheftActivity extends BaseUIActivity {

    /**
     * Navigation item added to the title bar in onCreate.
     */
    protected View titleBarItem;
    protected ButtonView activateButton;
    protected ButtonView deactivateButton;

    /**
     * Per-feature status icons, found in onCreate and set by updateItemStatus.
     */
    protected ImageView remoteLocateStatus;
    protected ImageView simAlertStatus;
    protected ImageView alarmStatus;
    protected ImageView deviceLockStatus;
    protected ImageView remoteWipeStatus;
    protected ImageView takePhotoStatus;
    protected ImageView lockIcon;
    protected TextView tipsText;
    /**
     * Shared settings singleton; assigned early in onCreate because every update method reads it.
     */
    protected AntiTheftSettings settings2;

    /**
     * Listeners are built with this activity during construction, so they exist before onCreate
     * attaches them.
     */
    private OnClickListener remoteLocateListener = new RemoteLocateClickListener(
            this);

    private OnClickListener simAlertListener = new SimAlertClickListener(
            this);

    private OnClickListener alarmListener = new AlarmClickListener(this);

    private OnClickListener deviceLockListener = new DeviceLockClickListener(this);

    private OnClickListener remoteWipeListener = new RemoteWipeClickListener(this);

    private OnClickListener takePhotoListener = new TakePhotoClickListener(this);

    private OnClickListener activateListener = new ActivateClickListener(this);

    private OnClickListener deactivateListener = new DeactivateClickListener(this);

    /**
     * Returns true only when the licensing server answers HTTP 200; any other status, and any
     * exception such as a network failure or a missing telephony permission, gives false. It
     * blocks on network I/O, so it must not run on the main thread.
     */
    final boolean activateOnline() {
	boolean success;

	try {
	    // The app locale sets the oslang parameter: country "TR" gives 1055, any other country
	    // gives 1049.
	    Locale vlocale = getResources().getConfiguration().locale;
	    TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
		    .getSystemService(Context.TELEPHONY_SERVICE);

	    // comp joins manufacturer, model, device id and line number with underscores and strips
	    // spaces, e.g. "M", "X 1", "123" and a null number give "M_X1_123_null"; version comes
	    // from PhoneUtils.getAppVersion.
	    String url = String
		    .format("https://licensing.vendor.example/info?comp=%s&product=22&affiliate=KVK&version=%s&activitytype=1&key=&email=&oslang=%d&applang=1055&osid=1&osplat=32",
			    new Object[] { String
				    .format(
					    "%s_%s_%s_%s",
					    Build.MANUFACTURER,
					    Build.MODEL,
					    telephonyManager.getDeviceId(),
					    telephonyManager.getLine1Number())
				    .replace(" ", ""),
				    PhoneUtils
					    .getAppVersion(getApplicationContext()),
				    Integer.valueOf(vlocale.getCountry()
					    .equals("TR") ? 1055 : 1049)

			    });
	    Log.d("AntiTheftActivity", url);
	    HttpGet activeHttpGet = new HttpGet(url);
	    // A new client is made per call, and only the response status code is read.
	    HttpClient client = new DefaultHttpClient();
	    int code = client.execute(activeHttpGet).getStatusLine()
		    .getStatusCode();
	    
	    if (code == 200) {
		Log.d("AntiTheftActivity", "Product Activation success");
		success = true;
	    } else {
		Log.d("AntiTheftActivity", "Product Activation failed");
		success = false;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    success = false;
	}

	return success;
    }

    /*
     * 根据当前的状态返回包括：防盗功能激活和为激活功能两种状态的显示
     */
    final void updateLockState() {
	// Exactly one of the two buttons is visible at a time, matching isActivated.
	if (this.settings2.isActivated()) {
	    this.tipsText.setText(R.string.antitheft_activated_tip);
	    this.lockIcon.setImageResource(R.drawable.antitheft_opened);
	    this.activateButton.setVisibility(View.GONE);
	    this.deactivateButton.setVisibility(View.VISIBLE);
	} else {
	    this.tipsText.setText(R.string.antitheft_activate_tip);
	    this.lockIcon.setImageResource(R.drawable.antitheft_closed);
	    this.activateButton.setVisibility(View.VISIBLE);
	    this.deactivateButton.setVisibility(View.GONE);
	}
    }

    /*
     * 根据防盗状态更新各功能项的状态图标
     */
    final void updateItemStatus() {

	// With an empty IMSI the status icons are left as the layout inflated them; this method
	// touches them only once an IMSI has been stored.
	if (this.settings2.getImsi().length() > 0) {

	    this.remoteLocateStatus.setVisibility(View.VISIBLE);
	    this.simAlertStatus.setVisibility(View.VISIBLE);
	    this.alarmStatus.setVisibility(View.VISIBLE);
	    this.deviceLockStatus.setVisibility(View.VISIBLE);
	    this.remoteWipeStatus.setVisibility(View.VISIBLE);
	    this.takePhotoStatus.setVisibility(View.VISIBLE);

	    // When activated, locate, SIM alert, alarm and lock always show as running, while wipe and
	    // photo also follow their own enable flags and show gray when off.
	    if (this.settings2.isActivated()) {
		this.remoteLocateStatus
			.setImageResource(R.drawable.antitheft_run);
		this.simAlertStatus.setImageResource(R.drawable.antitheft_run);
		this.alarmStatus.setImageResource(R.drawable.antitheft_run);
		this.deviceLockStatus.setImageResource(R.drawable.antitheft_run);

		if (!this.settings2.isRemoteWipeEnabled()) {
		    this.remoteWipeStatus
			    .setImageResource(R.drawable.antitheft_gray);
		} else {
		    this.remoteWipeStatus
			    .setImageResource(R.drawable.antitheft_run);
		}

		if (!this.settings2.isTakePhotoesEnabled()) {
		    this.takePhotoStatus
			    .setImageResource(R.drawable.antitheft_gray);
		} else {
		    this.takePhotoStatus
			    .setImageResource(R.drawable.antitheft_run);
		}
	    } else {
		// When not activated, every feature shows as not running, whatever its own flag says.
		this.remoteLocateStatus
			.setImageResource(R.drawable.antitheft_notrun);
		this.simAlertStatus.setImageResource(R.drawable.antitheft_notrun);
		this.alarmStatus.setImageResource(R.drawable.antitheft_notrun);
		this.deviceLockStatus
			.setImageResource(R.drawable.antitheft_notrun);
		this.remoteWipeStatus
			.setImageResource(R.drawable.antitheft_notrun);
		this.takePhotoStatus
			.setImageResource(R.drawable.antitheft_notrun);
	    }
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	this.headerView.setVisibility(View.VISIBLE);
	this.headerView.showBackButton();
	this.setTitleText(R.string.anti_theft);

	// Must be assigned before updateLockState below and before onResume reads it.
	this.settings2 = AntiTheftSettings.getInstance();

	this.titleBarItem = this.addTitleBarItem(new NavigationItem((byte) 0));

	// Inflated without a parent and added with weight 1 so it fills the space mainLayout leaves.
	View contentMainView = this.inflater.inflate(
		R.layout.layout_antitheft_main, null);
	LayoutParams params = new LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	params.weight = 1;
	this.mainLayout.addView(contentMainView, params);

	this.lockIcon = (ImageView) contentMainView.findViewById(R.id.img_lock);
	this.tipsText = (TextView) contentMainView.findViewById(R.id.tv_tips);

	this.activateButton = (ButtonView) contentMainView
		.findViewById(R.id.btn_activate);
	this.activateButton.setOnClickListener(activateListener);

	this.deactivateButton = (ButtonView) contentMainView
		.findViewById(R.id.btn_activated);
	this.deactivateButton.setOnClickListener(deactivateListener);

	// Safe to run here because tipsText, lockIcon and both buttons are already found;
	// updateItemStatus waits for onResume, which follows onCreate, by which time the status views
	// below are assigned.
	this.updateLockState();

	int iconId;
	TextView tv;

	// Each of the six rows repeats the same steps: make it clickable, attach its listener, set
	// icon and title, and keep its status icon for updateItemStatus.
	LinearLayout b1 = (LinearLayout) contentMainView
		.findViewById(R.id.item1);
	b1.setClickable(true);
	b1.setOnClickListener(remoteLocateListener);
	iconId = R.drawable.icon_antitheft_locate;
	((ImageView) b1.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b1.findViewById(R.id.title);
	tv.setText(R.string.remote_locate);
	this.remoteLocateStatus = (ImageView) b1.findViewById(R.id.item_status);

	LinearLayout b2 = (LinearLayout) contentMainView
		.findViewById(R.id.item2);
	b2.setClickable(true);
	b2.setOnClickListener(simAlertListener);
	iconId = R.drawable.icon_antitheft_sim;
	((ImageView) b2.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b2.findViewById(R.id.title);
	tv.setText(R.string.sim_change_alerts);
	this.simAlertStatus = (ImageView) b2.findViewById(R.id.item_status);

	LinearLayout b3 = (LinearLayout) contentMainView
		.findViewById(R.id.item3);
	b3.setClickable(true);
	b3.setOnClickListener(alarmListener);
	iconId = R.drawable.icon_antitheft_alarm;
	((ImageView) b3.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b3.findViewById(R.id.title);
	tv.setText(R.string.sound_an_alarm);
	this.alarmStatus = (ImageView) b3.findViewById(R.id.item_status);

	LinearLayout b4 = (LinearLayout) contentMainView
		.findViewById(R.id.item4);
	b4.setClickable(true);
	b4.setOnClickListener(deviceLockListener);
	iconId = R.drawable.icon_antitheft_lock;
	((ImageView) b4.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b4.findViewById(R.id.title);
	tv.setText(R.string.remote_device_lock);
	this.deviceLockStatus = (ImageView) b4.findViewById(R.id.item_status);

	LinearLayout b5 = (LinearLayout) contentMainView
		.findViewById(R.id.item5);
	b5.setClickable(true);
	b5.setOnClickListener(remoteWipeListener);
	iconId = R.drawable.icon_antitheft_delete;
	((ImageView) b5.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b5.findViewById(R.id.title);
	tv.setText(R.string.remote_wipe);
	this.remoteWipeStatus = (ImageView) b5.findViewById(R.id.item_status);

	LinearLayout b6 = (LinearLayout) contentMainView
		.findViewById(R.id.item6);
	b6.setClickable(true);
	b6.setOnClickListener(takePhotoListener);
	iconId = R.drawable.icon_antitheft_takephotoes;
	((ImageView) b6.findViewById(R.id.item_icon)).setImageResource(iconId);
	tv = (TextView) b6.findViewById(R.id.title);
	tv.setText(R.string.takephotoes);
	this.takePhotoStatus = (ImageView) b6.findViewById(R.id.item_status);

	// The whole help title becomes one clickable span that opens AntiTheftHelpActivity.
	String text = getString(R.string.antitheft_help_title);
	SpannableString sp = new SpannableString(text);
	Intent intent = new Intent(this, AntiTheftHelpActivity.class);
	sp.setSpan(new IntentClickableSpan(this, intent), 0, text.length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	TextView tvHelp = ((TextView) contentMainView.findViewById(R.id.tv_help));
	tvHelp.setText(sp);

	// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
	tvHelp.setMovementMethod(LinkMovementMethod.getInstance());

	// Activation is attempted only while the settings report the product as not activated, and it
	// runs off the main thread.
	if (!this.settings2.isProductActivated()) {
	    new Thread(new ProductActivationTask(this)).start();
	}

	// The Handler is created here on the main thread, so it is bound to the main looper.
	StartupTask.create(this, new Handler()).start();
    }

    /**
     * This screen has no navigation bar actions.
     */
    @Override
    public void onNavigationBarItemClick(View view) {

    }

    @Override
    public void onResume() {
	// Refreshes the banner and icons each time the screen returns to the foreground.
	super.onResume();
	this.updateLockState();
	this.updateItemStatus();
    }

    @Override
    public void onHeadViewClick(View headView) {
	// 如果防盗已经设置好IMSI，则进入设置界面，否则提示首先激活
	if (this.settings2.getImsi().length() > 0) {
	    Intent intent = new Intent(this, AntiTheftSettingActivity.class);
	    startActivity(intent);
	} else {
	    Toast.makeText(this, R.string.antitheft_turnon_feature,
		    Toast.LENGTH_LONG).show();
	}
    }
}
