package com.alvinix.cisme.antitheft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvinix.cisme.antitheft.ui.fragment.SplashFragment;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * The launcher screen. It shows the splash, whose EntranceHandler opens the intro, the login or
 * the map and closes this screen.
 */
public class EntranceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_entrance);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SplashFragment()).commit();
        }
    }
}
