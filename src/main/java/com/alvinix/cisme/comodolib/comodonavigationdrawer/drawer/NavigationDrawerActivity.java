/*
 * Builds a layout with a left navigation drawer that holds a RecyclerView of drawer items, and
 * ties the drawer toggle to the fragment back stack. onCreate asks the subclass for items through
 * initDrawerItems before building the adapter, so items must be filled by then. Taps on list items
 * pass through onItemSelected to the subclass's selectItem. Opening or closing the drawer updates
 * the title and menu and calls the subclass hooks. Back closes an open drawer first; otherwise it
 * pops the back stack to backStackName or finishes the activity.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.alvinix.cisme.comodolib.comodonavigationdrawer.adapter.NavigationAdapter;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.DrawerItem;

import java.util.ArrayList;

public abstract class NavigationDrawerActivity extends GooglePlusActivity implements FragmentManager.OnBackStackChangedListener, NavigationAdapter.NavigationItemListener {

    private static final String TAG;
    static
    {
        TAG = "NavigationDrawerActivity";
    }

    protected ArrayList<DrawerItem> items;
    protected CharSequence appTitle;
    protected NavigationAdapter navAdapter;
    protected RecyclerView drawerList;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    private FragmentManager fragmentManager;
    /**
     * Entry that back pops to. With flag 0, entries above the named one are popped and the named
     * one stays; a null name pops only the top entry.
     */
    protected String backStackName;

    /**
     * Abstract method selectItem(int)
     */
    public abstract void selectItem(int position);

    @Override
    public final void onItemSelected(int position) {
        selectItem(position);
    }

    public abstract void onNavigationDrawerClosed();

    /**
     * Needs onCreate to have built navAdapter. The checked state is stored on the adapter even when no
     * checkable view is bound yet.
     */
    public final void setNavigationChecked(boolean checked) {
        NavigationAdapter adapter = navAdapter;
        if (adapter.checkableView != null) {
            adapter.checkableView.setChecked(checked);
        }
        adapter.checked = checked;
    }

    public abstract void onNavigationDrawerOpened();

    public abstract void initDrawerItems();

    /**
     * Reached from the back key and from toolbar navigation clicks. With more than one entry, pops
     * to backStackName and restores the app title. With one entry or none, finishes the activity.
     * Any exception is logged and swallowed, so the screen stays as it was.
     */
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawers();
            else {
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStackImmediate(backStackName, 0);
                    setTitle(appTitle);
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Count 1 shows the drawer icon without an up arrow; count 2 or more hides the icon and shows
     * up. Count 0 shows neither.
     */
    public void onBackStackChanged() {
        // Show the drawer indicator only on the root entry of the back stack
        boolean indicatorEnabled = fragmentManager.getBackStackEntryCount() == 1;
        if (indicatorEnabled != drawerToggle.isDrawerIndicatorEnabled()) {
            drawerToggle.setDrawerIndicatorEnabled(indicatorEnabled);
        }
        if (fragmentManager.getBackStackEntryCount() > 1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Reapplies the toggle icon after the indicator or up state changes.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's icon in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through ToolbarActivity.setContentView, which inserts the toolbar, so toolbar is
        // ready before the toggle below uses it.
        setContentView(com.alvinix.cisme.comodolib.R.layout.layout_navigation_drawer);
        this.context = NavigationDrawerActivity.this;
        // Must run before the adapter is built from items below.
        initDrawerItems();
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        setTitle(com.alvinix.cisme.comodolib.R.string.app_name);
        appTitle = getString(com.alvinix.cisme.comodolib.R.string.app_name);

        drawerLayout = (DrawerLayout) findViewById(com.alvinix.cisme.comodolib.R.id.drawer_layout);
        drawerList = (RecyclerView) findViewById(com.alvinix.cisme.comodolib.R.id.left_drawer);
        drawerLayout.setDrawerShadow(com.alvinix.cisme.comodolib.R.drawable.drawer_shadow, Gravity.START);
        drawerList.setHasFixedSize(true);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        navAdapter = new NavigationAdapter(items, this);
        drawerList.setAdapter(navAdapter);

        // The yes and no strings serve as the open and close descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, com.alvinix.cisme.comodolib.R.string.yes, com.alvinix.cisme.comodolib.R.string.no) {

            public void onDrawerClosed(View view) {
                // Restores the page title last stored by setTitle, which was replaced by the app
                // title while the drawer was open.
                setTitle(title);
                invalidateOptionsMenu();
                onNavigationDrawerClosed();
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(appTitle);
                invalidateOptionsMenu();
                onNavigationDrawerOpened();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // On each slide step, raises the drawer and re-lays out the layout so the drawer
                // draws above the content.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                drawerLayout.invalidate();
            }
        };
        // Toolbar navigation clicks, shown when the drawer indicator is off, act as back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state restore so the icon matches the restored drawer state.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

}
