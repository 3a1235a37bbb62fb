/*
 * Drives the app's activities through Robolectric. start() builds each screen through setup() and
 * records it in activity, and the click, text, shown, opened, clickLink and status helpers all
 * read that field. Dialogs are reached through ShadowDialog's latest dialog. Started screens and
 * services are taken from the activity shadow's queues, which each read consumes. Work finished
 * off the main thread is awaited with until(), which sleeps and idles the main looper. Preferences
 * are the shared state: tests seed them before start() and read them back after a flow.
 */
package com.alvinix.pimsecure.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.preference.PreferenceItem;
import com.alvinix.testing.Singletons;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older version's screens, each started as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /** A contacts provider holding contact 7 with the number 5550123. */
    public static class Contacts extends ContentProvider {
        /**
         * A path containing "phones" yields a data1 column. Its value is the number when the first
         * selection argument is "7", and "7" otherwise. Any other path yields an _id column
         * holding "7", so a contact lookup finds id 7 and the phone lookup for that id finds its
         * number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor cursor = new MatrixCursor(new String[] {phones ? "data1" : "_id"});
            cursor.addRow(new Object[] {phones && "7".equals(args[0]) ? "5550123" : "7"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write operations change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Context app;
    private SharedPreferences prefs;
    /**
     * The screen the helpers act on, set by start() and assigned directly in one test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private <T extends Activity> T start(Class<T> screen) {
        // setup() runs create, start, postCreate, resume and makes the window visible.
        T started = Robolectric.buildActivity(screen).setup().get();
        activity = started;
        return started;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private void click(int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The name of the screen opened last, without its package and "AntiTheft". */
    private String opened() {
        // Consumes the next started screen and strips the prefix. For example,
        // "com.alvinix.pimsecure.ui.activity.AntiTheftSettingActivity" becomes "SettingActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
                .replace("com.alvinix.pimsecure.ui.activity.AntiTheft", "");
    }

    /**
     * Calls onClick on the first ClickableSpan, so the view's text must be Spanned and contain at
     * least one span.
     */
    private String clickLink(int id) {
        TextView view = (TextView) activity.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        return opened();
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the decor view of the newest dialog, which
        // is not necessarily still showing.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks once, then up to 100 rounds of a 100 ms sleep plus a looper idle, about 10 s. The
        // test fails if the condition never holds.
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    /** Picks contact 7 the way the contacts app answers the picker. */
    private void pickContact(View picker) {
        // The provider is registered under the contacts authority before the picker is clicked, so
        // the activity's queries on the returned URI reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        picker.performClick();
        // The picker's for-result request is answered with a URI ending in contact id 7, and that
        // result reaches the activity's onActivityResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    private int status(int row) {
        ImageView view = (ImageView) activity.findViewById(row).findViewById(R.id.item_status);
        // Returns the resource id the visible status icon was created from, or 0 when the icon is
        // hidden.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void mainScreenTurnedOffOffersTheWizardAndNoSettings() {
        // When the feature is not activated, the status icon is hidden, the header only shows a
        // toast, and the activate button opens the wizard.
        assertFalse(start(AntiTheftActivity.class).activateOnline());
        assertEquals(0, status(R.id.item1));
        click(R.id.header);
        assertEquals(app.getString(R.string.antitheft_turnon_feature), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_activate);
        assertEquals("SettingGuideActivity", opened());
    }

    @Test
    public void mainScreenTurnsOffOnlyWithThePassword() {
        prefs.edit().putBoolean("antitheft_activated", true).putString("antitheft_imsi", "imsi-1")
                .putString("antitheft_password", "secret1").putBoolean("antitheft_take_photoes", true).commit();
        start(AntiTheftActivity.class);
        // The locate row shows the running icon. The wipe row shows the gray icon because
        // remote_wipe is not set.
        assertEquals(R.drawable.antitheft_run, status(R.id.item1));
        assertEquals(R.drawable.antitheft_gray, status(R.id.item5));
        click(R.id.header);
        assertEquals("SettingActivity", opened());

        click(R.id.btn_activated);
        // The same dialog takes both attempts: after the wrong password the activate button must
        // still be hidden, and only the stored password turns the feature off.
        View dialog = latestDialog();
        for (String password : new String[] {"wrong", "secret1"}) {
            assertFalse(shown(R.id.btn_activate));
            type(dialog, R.id.et_input, password);
            click(dialog, R.id.btn_dialog_ok);
        }
        assertFalse(prefs.getBoolean("antitheft_activated", true));
        assertTrue(shown(R.id.btn_activate));
        assertEquals(R.drawable.antitheft_notrun, status(R.id.item1));
    }

    @Test
    public void mainScreenBringsBackTheLockOfALockedDevice() throws InterruptedException {
        prefs.edit().putBoolean("antitheft_devicelock", true).commit();
        start(AntiTheftActivity.class);
        Intent[] lock = new Intent[1];
        // The lock service may be started after the screen is up, so the test polls the queue
        // instead of reading it once.
        until(() -> (lock[0] = shadowOf(activity).getNextStartedService()) != null);
        assertEquals("AntiTheft", lock[0].getStringExtra("type"));
    }

    @Test
    public void featureRowsOpenTheirDemosAndTheLinkOpensHelp() {
        start(AntiTheftActivity.class);
        // Rows and demo names pair by index.
        int[] rows = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6};
        String[] demos = {"RemoteLocate", "SimChange", "Alarm", "DeviceLock", "RemoteWipe", "TakePhotoes"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(demos[i] + "DemoActivity", opened());
        }
        assertEquals("HelpActivity", clickLink(R.id.tv_help));
    }

    @Test
    public void wizardChecksEachStepAndFinishStoresAndTurnsOn() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setSubscriberId("imsi-1");
        View page = start(AntiTheftSettingGuideActivity.class).getWindow().getDecorView();
        type(page, R.id.new_pwd, "secret1");
        type(page, R.id.con_pwd, "secret2");
        click(R.id.btn_continue);
        // Mismatched entries show this toast and keep the first step open.
        assertEquals(app.getString(R.string.antitheftsettingguidecontent2g), ShadowToast.getTextOfLatestToast());
        type(page, R.id.new_pwd, "secret1");
        type(page, R.id.con_pwd, "secret1");
        click(R.id.btn_continue);
        click(R.id.btn_guide_next);
        assertTrue(shown(R.id.layout_guide2));
        type(page, R.id.item_answer, "Rex");
        click(R.id.btn_guide_next);
        assertTrue(shown(R.id.layout_guide3));

        pickContact(activity.findViewById(R.id.img_mobile_contact));
        assertEquals("5550123", text(R.id.et_mobile));
        TextView message = (TextView) activity.findViewById(R.id.et_msg);
        // The template arrives with "[your name]" selected, and the test replaces just that
        // selection.
        assertEquals("[your name]", text(R.id.et_msg).substring(message.getSelectionStart(), message.getSelectionEnd()));
        message.getEditableText().replace(message.getSelectionStart(), message.getSelectionEnd(), "Ann");
        click(R.id.btn_guide_next);
        // The summary step shows the picked number. The final next ends the wizard and stores
        // every answer, the current IMSI and the activated flag.
        assertTrue(text(R.id.phoneno).contains("5550123"));

        click(R.id.btn_guide_next);
        assertTrue(activity.isFinishing());
        assertEquals("secret1", prefs.getString("antitheft_password", ""));
        assertEquals("Rex", prefs.getString("antitheft_answer", ""));
        assertEquals("5550123", prefs.getString("antitheft_buddynumber", ""));
        // The name typed over the selection ends up inside the stored template text.
        assertEquals("The SIM card of my phone was changed. Please call Ann.", prefs.getString("antitheft_sendmsg", ""));
        assertEquals("imsi-1", prefs.getString("antitheft_imsi", ""));
        assertTrue(prefs.getBoolean("antitheft_activated", false));
    }

    /** Taps the settings row with the key; returns the latest dialog, if any. */
    private View tap(String key) {
        // Clicks each row whose key matches, using the index as both position and id. If no key
        // matches, nothing is clicked and an older dialog may be returned.
        AntiTheftSettingActivity settings = (AntiTheftSettingActivity) activity;
        for (int i = 0; i < settings.items.size(); i++) {
            if (((PreferenceItem) settings.items.get(i)).getKey().equals(key)) {
                ((ListView) activity.findViewById(R.id.item_list)).performItemClick(null, i, i);
            }
        }
        return latestDialog();
    }

    @Test
    public void settingsRowsActOnTheirSettings() {
        prefs.edit().putString("antitheft_password", "secret1").commit();
        start(AntiTheftSettingActivity.class);
        tap("isrun");
        tap("remote_wipe");
        // After one tap each, isrun is stored false and remote_wipe is stored true.
        assertFalse(prefs.getBoolean("antitheft_isrun", true));
        assertTrue(prefs.getBoolean("antitheft_remote_wipe", false));

        View dialog = tap("modify_password");
        // The change needs the current password and the new one entered twice.
        type(dialog, R.id.et_old_pwd, "secret1");
        type(dialog, R.id.new_pwd, "secret2");
        type(dialog, R.id.con_pwd, "secret2");
        click(dialog, R.id.btn_dialog_ok);
        assertEquals("secret2", prefs.getString("antitheft_password", ""));

        dialog = tap("buddy_number");
        pickContact(dialog.findViewById(R.id.img_mobile_contact));
        click(dialog, R.id.btn_dialog_ok);
        assertEquals("5550123", prefs.getString("antitheft_buddynumber", ""));

        tap("feedback_send");
        // The feedback row opens a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingTheMailServerDialogTurnsTakePhotosOffAgain() {
        start(AntiTheftSettingActivity.class);
        View dialog = tap("take_photoes");
        // The tap turns the setting on at once and opens the mail-server dialog, and cancelling
        // that dialog turns it back off.
        assertTrue(prefs.getBoolean("antitheft_take_photoes", false));
        click(dialog, R.id.btn_dialog_cancel);
        assertFalse(prefs.getBoolean("antitheft_take_photoes", true));
    }

    @Test
    public void theMailServerIsStoredOnlyOnceItAnswers() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        try {
            // Creates an SMTP account on the local server, so a login with the wrong password is
            // refused.
            mail.setUser("ann@example.org", "ann", "mailpw");
            prefs.edit().putBoolean("antitheft_take_photoes", true).commit();
            start(AntiTheftSettingActivity.class);
            View dialog = tap("take_photoes_setting");
            assertEquals(View.GONE, dialog.findViewById(R.id.layout_account).getVisibility());
            // The account fields stay hidden until authentication is checked.
            click(dialog, R.id.chk_authentication);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_account).getVisibility());
            type(dialog, R.id.et_smtp_server, "127.0.0.1");
            type(dialog, R.id.et_smtp_port, String.valueOf(mail.getSmtp().getPort()));
            type(dialog, R.id.et_sendemailaddr, "ann@example.org");
            type(dialog, R.id.et_username, "ann");
            type(dialog, R.id.et_password, "wrong");
            click(dialog, R.id.btn_dialog_ok);
            // The login check ends off the main thread. The error line is awaited, and nothing is
            // stored while it shows.
            until(() -> dialog.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
            assertEquals("", prefs.getString("antitheft_smtp_server", ""));

            type(dialog, R.id.et_password, "mailpw");
            click(dialog, R.id.btn_dialog_ok);
            // Only a successful login closes the dialog and stores the server and its password.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("127.0.0.1", prefs.getString("antitheft_smtp_server", ""));
            assertEquals("mailpw", prefs.getString("antitheft_smtp_password", ""));
        } finally {
            mail.stop();
        }
    }

    /** The alarm level of the demo lock the button starts. */
    private int demoLock(Class<? extends Activity> demo, int button) {
        start(demo);
        click(button);
        Intent started = shadowOf(activity).getNextStartedService();
        // Strips everything up to the last dot from the short class name and joins it with the
        // type and action extras. The returned alarm level is -1 when the extra is missing.
        assertEquals("AntiTheftService AntiTheft demo", started.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + " " + started.getStringExtra("type") + " " + started.getStringExtra("action"));
        return started.getIntExtra("alarm", -1);
    }

    @Test
    public void alarmAndLockDemosStartTheDemoLock() {
        assertEquals(1, demoLock(AntiTheftAlarmDemoActivity.class, R.id.btn_alarm_demo));
        assertEquals(0, demoLock(AntiTheftDeviceLockDemoActivity.class, R.id.btn_lock_demo));
    }

    @Test
    public void locateDemoShowsThePositionItFetches() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the click, and the fix is simulated after it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(AntiTheftRemoteLocateDemoActivity.class);
        click(R.id.btn_locate_demo);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.5);
        location.setLongitude(2.25);
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        // The label is the demo_location string formatted with the latitude and longitude.
        assertEquals(app.getString(R.string.demo_location, 41.5, 2.25), text(R.id.tv_location));
    }

    @Test
    public void wipeAndPhotoDemosLinkToSettingsAndPhotoDemoFollowsItsSetting() {
        start(AntiTheftRemoteWipeDemoActivity.class);
        assertEquals("SettingActivity", clickLink(R.id.tv_remotewipe_text1));
        // The controller is kept so the same screen can be paused and resumed later.
        ActivityController<AntiTheftTakePhotoesDemoActivity> photos =
                Robolectric.buildActivity(AntiTheftTakePhotoesDemoActivity.class).setup();
        activity = photos.get();
        assertFalse(shown(R.id.layout_seedemo));
        assertEquals("SettingActivity", clickLink(R.id.tv_takephotoes_text1));
        prefs.edit().putBoolean("antitheft_take_photoes", true).commit();
        // The demo section appears after resume once take_photoes is set, so the screen checks the
        // setting each time it resumes.
        photos.pause().resume();
        assertTrue(shown(R.id.layout_seedemo));
    }

    @Test
    public void simChangeDemoAndHelpShowTheirPages() {
        start(AntiTheftSimChangeDemoActivity.class);
        // innerText gathers the text of every view under the layout, so the page text may sit in
        // any child view.
        assertTrue(shadowOf((View) activity.findViewById(R.id.layout_main)).innerText().contains(app.getString(R.string.demo_simchange_text)));
        start(AntiTheftHelpActivity.class);
        assertEquals(app.getString(R.string.antitheft_helpbody), text(R.id.tv_help));
    }
}
