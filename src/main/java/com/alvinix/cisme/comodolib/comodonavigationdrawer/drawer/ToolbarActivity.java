/*
 * Base activity that wraps every content view with an inflated toolbar holding a switch, and
 * routes toolbar clicks to the subclass's onToolbarItemClicked. Both setContentView overloads
 * insert the toolbar as the first child of the content root and make it the support action bar, so
 * the toolbar field and the switch exist only after setContentView. applyTheme recolours the
 * toolbar, the status bar and the task entry. setTitle keeps the title in a field that subclasses
 * reuse, and onResume forwards to onResumed.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

public abstract class ToolbarActivity extends AppCompatActivity implements View.OnClickListener {

    protected CharSequence title;

    protected Toolbar toolbar;

    /**
     * Abstract method called when an item in the toolbar is clicked
     */
    public abstract void onToolbarItemClicked(View item);

    public abstract void onResumed();

    /**
     * Switch toggles are reported here. Plain clicks on the switch are dropped in onClick, so each
     * toggle reaches onToolbarItemClicked once.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            onToolbarItemClicked(button);
        }
    };

    /**
     * The toolbar goes in at index 0 so it sits above the content. The light layout is used for
     * one package name, the dark one for every other.
     */
    private void setupToolbar(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(ToolbarActivity.this);
        // Inflated without a parent, then added to parent below.
        View customToolbar = layoutInflater.inflate("com.alvinix.mobile.comodoantitheft".equals(ToolbarActivity.this.getApplicationInfo().packageName) ? com.alvinix.cisme.comodolib.R.layout.toolbar_light : com.alvinix.cisme.comodolib.R.layout.toolbar_dark, null);
        toolbar = (Toolbar) customToolbar.findViewById(com.alvinix.cisme.comodolib.R.id.my_toolbar);

        SwitchCompat monitoringSwitch = (SwitchCompat) toolbar.findViewById(com.alvinix.cisme.comodolib.R.id.switch_toolbar);
        monitoringSwitch.setOnClickListener(this);
        monitoringSwitch.setOnCheckedChangeListener(checkedListener);

        parent.addView(customToolbar, 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Takes colour resources. On Lollipop and newer, sets the status bar colour and a task colour
     * chosen by the background: three theme colours map to fixed values, and any other background
     * maps to 0. Title text is black on a white background and white otherwise. Needs toolbar,
     * which exists only after setContentView.
     */
    public final void applyTheme(int backgroundRes, int statusBarColorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(statusBarColorRes));
            ActivityManager.TaskDescription taskDescription;

            // Task colours for the safe, risky and dangerous themes
            if (backgroundRes == com.alvinix.cisme.comodolib.R.color.safe_primary) {
                taskDescription = new ActivityManager.TaskDescription(null, null, -12411066);
            } else if (backgroundRes == com.alvinix.cisme.comodolib.R.color.risky_primary) {
                taskDescription = new ActivityManager.TaskDescription(null, null, -22016);
            } else if (backgroundRes == com.alvinix.cisme.comodolib.R.color.dangerous_primary) {
                taskDescription = new ActivityManager.TaskDescription(null, null, -2482651);
            } else {
                taskDescription = new ActivityManager.TaskDescription(null, null, 0);
            }
            setTaskDescription(taskDescription);
        }

				/* It will set text color of title of actionbar */
        if (backgroundRes == com.alvinix.cisme.comodolib.R.color.white) {
            this.toolbar.setTitleTextColor(this.getResources().getColor(com.alvinix.cisme.comodolib.R.color.black));
        } else {
            this.toolbar.setTitleTextColor(this.getResources().getColor(com.alvinix.cisme.comodolib.R.color.white));
        }

        this.toolbar.setBackgroundResource(backgroundRes);
    }

    /**
     * Does nothing before setContentView, unlike getSwitch, which then fails on a null toolbar.
     */
    protected final void hideSwitch() {
        if (toolbar != null) {
            toolbar.findViewById(com.alvinix.cisme.comodolib.R.id.switch_toolbar).setVisibility(View.GONE);
        }
    }

    protected final SwitchCompat getSwitch() {
        return (SwitchCompat) toolbar.findViewById(com.alvinix.cisme.comodolib.R.id.switch_toolbar);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        int id = view.getId();

        // Switch clicks are dropped here because its checked listener already reports them.
        if (id == com.alvinix.cisme.comodolib.R.id.switch_toolbar)
            return;

        onToolbarItemClicked(view);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For one brand or manufacturer on one platform version, the menu key down is consumed so
        // that onKeyUp can open the options menu itself.
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && ("LGE".equalsIgnoreCase(Build.BRAND) || "LGE".equalsIgnoreCase(Build.MANUFACTURER))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && ("LGE".equalsIgnoreCase(Build.BRAND) || "LGE".equalsIgnoreCase(Build.MANUFACTURER))) {
                this.openOptionsMenu();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the toolbar home button by going back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Calls the base back through super, so a subclass's onBackPressed override, such as
            // the drawer's, is not used for the home item.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        onResumed();
    }

    public void setContentView(int resource) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The inflated root must be a ViewGroup, because the toolbar is added to it.
        ViewGroup contentView = (ViewGroup) layoutInflater.inflate(resource, null);
        super.setContentView(contentView);

        setupToolbar(contentView);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        // The cast requires view to be a ViewGroup.
        setupToolbar((ViewGroup) view);
    }

    public void setTitle(int resource) {
        setTitle(getString(resource));
    }

    public void setTitle(CharSequence newTitle) {
        // The field is stored even before an action bar exists; setTitle(int) resolves its string
        // and ends here.
        title = newTitle;
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

}
