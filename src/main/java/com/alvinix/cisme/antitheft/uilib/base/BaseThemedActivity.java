package com.alvinix.cisme.antitheft.uilib.base;

import android.view.View;

import com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer.ToolbarActivity;

/**
 * A toolbar screen of the app's own: its colours come from setThemeColors, and it reacts to no
 * toolbar item.
 */
public abstract class BaseThemedActivity extends ToolbarActivity {

    /**
     * Needs the toolbar that setContentView inserts.
     */
    protected final void setThemeColors(int backgroundRes, int statusBarRes) {
        applyTheme(backgroundRes, statusBarRes);
    }

    /**
     * A plain toolbar (back arrow and title): the monitoring switch belongs to the map screen.
     */
    protected final void setupToolbar() {
        hideSwitch();
    }

    @Override
    public void onToolbarItemClicked(View item) {
    }

    @Override
    public void onResumed() {
    }
}
