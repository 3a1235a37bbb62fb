package com.alvinix.cisme.antitheft.uilib.base;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.ui.fragment.AskPasswordDialogFragment;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer.NavigationDrawerActivity;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.DrawerItem;
import com.alvinix.mobile.comodoantitheft.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A drawer screen of the app. The drawer's rows reach onDrawerItemSelected by position, its logout
 * and guest-login entries by their ids. The toolbar switch turns the protection on and off;
 * turning it off asks for the password first.
 */
public abstract class BaseNavigationActivity extends NavigationDrawerActivity implements AskPasswordDialogFragment.OnPasswordDialogListener {

    protected ArrayList<DrawerItem> drawerItems;
    /** The drawer's panel, which the subclass closes. */
    protected View drawerView;
    protected String fragmentTag;
    /** The logged-in user's photo folder, kept for clearLocalData, which runs after logout. */
    private File userDirectory;

    /** Fills drawerItems. */
    public abstract void buildDrawerItems();

    /** A row's position, or the id of the logout or guest-login entry. */
    public abstract void onDrawerItemSelected(int position);

    protected abstract void onDrawerOpened();

    protected abstract void onDrawerClosed();

    protected abstract void onDrawerVisibilityChanged(boolean visible);

    protected abstract void onDrawerStateIdle();

    /** No screen locks its drawer yet. */
    protected abstract void onDrawerLockChanged(boolean locked);

    @Override
    public void initDrawerItems() {
        buildDrawerItems();
        items = drawerItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerView = findViewById(R.id.drawer);
        userDirectory = new File(StoragePaths.getUserDirectory());
        View.OnClickListener entryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDrawerItemSelected(view.getId());
            }
        };
        findViewById(R.id.logout).setOnClickListener(entryListener);
        findViewById(R.id.guestLogin).setOnClickListener(entryListener);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE) {
                    onDrawerStateIdle();
                }
            }
        });
    }

    @Override
    public void selectItem(int position) {
        onDrawerItemSelected(position);
    }

    @Override
    public void onNavigationDrawerOpened() {
        onDrawerVisibilityChanged(true);
        onDrawerOpened();
    }

    @Override
    public void onNavigationDrawerClosed() {
        onDrawerVisibilityChanged(false);
        onDrawerClosed();
    }

    protected final void setDeviceAdminChecked(boolean checked) {
        setNavigationChecked(checked);
    }

    /** The toolbar switch: on saves the protection as running; off first asks for the password. */
    @Override
    public void onToolbarItemClicked(View item) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        // A switch put back to the saved state (after a wrong or cancelled password) changes nothing.
        if (getSwitch().isChecked() == appPreferences.isRunning()) {
            return;
        }
        if (getSwitch().isChecked()) {
            appPreferences.setRunning(true);
            updateMapOverlay();
        } else {
            AskPasswordDialogFragment.newInstance().show(getSupportFragmentManager(), "AskPasswordPage");
        }
    }

    @Override
    public void onPasswordResult(boolean correct) {
        if (correct) {
            AppPreferences.getInstance(this).setRunning(false);
        }
        updateMapOverlay();
    }

    /** Subclasses show the protection state; here the toolbar switch follows the saved state. */
    public void updateMapOverlay() {
        getSwitch().setChecked(AppPreferences.getInstance(this).isRunning());
    }

    @Override
    public void onResumed() {
        updateMapOverlay();
    }

    /** Removes the photos and the picture of the user who logged out from the phone. */
    protected final void clearLocalData() {
        delete(userDirectory);
        new File(getFilesDir(), userDirectory.getName() + ".jpg").delete();
        AppPreferences.getInstance(this).setExistNewPhoto(false);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Override
    protected void onSignedInChanged(boolean isSignedIn) {
    }

    @Override
    protected void onSignInToggled(boolean signedIn) {
    }

    @Override
    protected void onAuthTokenReceived() {
    }
}
