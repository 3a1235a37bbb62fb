/*
 * Shows the splash layout and stores the install time the first time it is created. On every
 * resume it posts message 0 to an EntranceHandler after a delay, 1500 ms on the first run and 800
 * ms otherwise, and the handler then decides where to go next.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.application.EntranceHandler;
import com.alvinix.cisme.antitheft.ui.activity.EntranceActivity;
import com.alvinix.cisme.antitheft.uilib.base.BaseFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

import java.util.Date;

public final class SplashFragment extends BaseFragment {
    private EntranceHandler splashHandler;
    private AppPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackScreen(getActivity(), "SplashPage");
        prefs = AppPreferences.getInstance(getActivity());
        // The cast requires the host to be an EntranceActivity; any other host throws a
        // ClassCastException here.
        splashHandler = new EntranceHandler((EntranceActivity) getActivity());

        // A stored value of 0 means no install time has been recorded yet, so the first timestamp
        // written is never overwritten.
        long installTime = prefs.preferences.getLong("antitheft_install_time", 0);
        if (installTime == 0) {
            // commit writes synchronously, so the value is saved before the method returns.
            prefs.editor.putLong("antitheft_install_time", new Date().getTime()).commit();
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }

    public final void onResume() {
        super.onResume();
        // Each resume posts a new delayed message, so returning to the splash screen schedules the
        // handler again.
        if (prefs.isFirstRun()) {
            splashHandler.sendEmptyMessageDelayed(0, 1500);
        } else {
            splashHandler.sendEmptyMessageDelayed(0, 800);
        }
    }

    public final void onStop() {
        super.onStop();
    }
}
