/*
 * Shows the remote-locate demonstration. onCreate builds the layout, a cancelable progress dialog
 * and a LocationFetcher; the demo button's LocateDemoClickListener drives the lookup. Results
 * reach the screen through postLocation, which hands them to LocationResultTask on the main
 * thread. The coordinate and flag fields are package-visible state shared with those helpers.
 */
package com.alvinix.pimsecure.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.view.ButtonView;

/**
 * 防盗设置界面：遥感定位设置
 */
public class AntiTheftRemoteLocateDemoActivity extends BaseUIActivity {
    double longitude;
    double latitude;
    Context activityContext;
    ProgressDialog progressDialog;
    com.alvinix.lib.core.LocationFetcher locationFetcher;
    /**
     * Created during construction on the main thread, so runnables posted to it run on that
     * thread.
     */
    Handler uiHandler = new Handler();
    boolean located;
    boolean fetching;
    double lastLatitude;
    double lastLongitude;
    boolean cancelled;

    /**
     * 在主线程中处理定位结果
     */
    static void postLocation(AntiTheftRemoteLocateDemoActivity activity,
	    double latitude, double longitude) {
	// Static so that background code holding the activity can deliver a result; the task runs
	// later on the main thread, not inside this call.
	activity.uiHandler.post(new LocationResultTask(activity, latitude,
		longitude));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	this.activityContext = this;

	this.headerView.showBackButton();
	this.setTitleText(R.string.anti_theft);

	View contentMainView = this.inflater.inflate(
		R.layout.layout_antitheft_remotelocate_demo, null);
	LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
		LayoutParams.FILL_PARENT);
	params.weight = 1;
	this.mainLayout.addView(contentMainView, params);

	ButtonView button = (ButtonView) contentMainView
		.findViewById(R.id.btn_locate_demo);
	button.setOnClickListener(locateClickListener);

	this.progressDialog = new ProgressDialog(this);
	this.progressDialog
		.setMessage(getString(R.string.progress_dlg_fetching_data));
	this.progressDialog.setIndeterminate(false);
	// The user can dismiss the dialog with the back key.
	this.progressDialog.setCancelable(true);

	this.locationFetcher = new com.alvinix.lib.core.LocationFetcher();
    }

    @Override
    public void onNavigationBarItemClick(View view) {

    }

    @Override
    public void onHeadViewClick(View headView) {

    }

    private OnClickListener locateClickListener = new LocateDemoClickListener(
	    this);
}
