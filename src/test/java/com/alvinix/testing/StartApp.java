/*
 * Runs the app as a small activity manager. open resolves each intent and pauses and stops the
 * current head before pushing a newly set-up controller. The loop idles the main looper in 100 ms
 * slices, opens what the app started and lets dropFinished unwind finished screens. The deque's
 * head is the screen that show prints and draws.
 */
package com.alvinix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import com.alvinix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not a test; its name keeps it out of `mvn test`):
 * {@code mvn -q -B test -Dtest=StartApp [-Dactivity=<class>] [-Dseconds=<n>]}. With the stand-in
 * server on 127.0.0.1, starts the launcher activity (or the one named) as Android would, starts
 * the app's own activities it opens and drops finished ones for n seconds (default 5), then prints
 * the visible texts of the screen reached (and of a dialog on it) and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of controllers, newest at the head through push and peek.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        String name = System.getProperty("activity");
        open(name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name));
        // Deadline on the simulated uptime clock: -Dseconds=3 gives now + 3000 ms. A missing or
        // non-numeric property falls back to 5.
        long end = SystemClock.uptimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (SystemClock.uptimeMillis() < end) {
            // Each idle moves Robolectric's clock 100 ms ahead and runs what fell due, so the
            // default 5 s takes about 50 passes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10); // lets the app's background tasks (network) go on in real time
            // Drains every start recorded since the last pass, so a screen that opens another at
            // once is stacked in the same pass.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                open(intent);
            }
            dropFinished();
        }
        // Runs tasks posted by the last drop or restart before the screen is read.
        ShadowLooper.idleMainLooper();
        show(activities.peek().get());
        server.stop();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // A null resolve or another package's activity gets no controller and is only printed.
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("(the app asks the system for: " + intent + ")");
            return;
        }
        // A finishing head is left resumed; dropFinished pauses and stops it before destroying it.
        if (!activities.isEmpty() && !activities.peek().get().isFinishing()) {
            activities.peek().pause().stop();
        }
        // The class comes from the resolved manifest entry, so implicit intents work too.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void dropFinished() {
        ActivityController<? extends Activity> top = activities.peek();
        // The size check is live, so when all entries are finishing, the bottom one survives: with
        // three finishing, the head and the middle go and the bottom stays.
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing() && activities.size() > 1) {
                (controller == top ? controller.pause().stop() : controller).destroy();
                it.remove();
            }
        }
        // The head was removed, so the one now on top returns through restart and resume, as after
        // a back press.
        if (activities.peek() != top) {
            activities.peek().restart().resume();
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            printTexts(dialogView);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // xhdpi is density 2, so a full-window decor view gives about a 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            // Dims with 0x99 (153 of 255) black, then centres the dialog: a 600-pixel-wide dialog
            // on 720 pixels is shifted right by 60.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void printTexts(View view) {
        // Depth-first in child order; a hidden subtree is skipped whole.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or out of the window (like a pager's next page)
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView prints its hint instead, which covers empty input fields.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
