package com.alvinix.cisme.antitheft.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.service.ActionCallback;
import com.alvinix.cisme.antitheft.utils.FlashlightHelper;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.view.ButtonView;

/**
 * Full-screen lock view drawn over other apps. It goes away when the logged-in password is typed,
 * and then tells its callback, which undoes what the caller changed (the alarm, the volumes).
 */
public class AntitheftLockViewController {

    private static final long WATCH_INTERVAL = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AppPreferences settings;
    public WindowManager windowManager;
    public View lockView;
    public WindowManager.LayoutParams layoutParams;
    public TextView messageView;
    public EditText passwordInput;
    public ButtonView unlockButton;
    public ActionCallback actionCallback;
    public LockWatcher lockWatcher;

    public View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String typed = PasswordHasher.hash(passwordInput.getText().toString(), "antitheft");
            if (typed.equals(settings.getLoginnedPassword())) {
                dismissLock();
            } else {
                Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public AntitheftLockViewController(Context context) {
        this.context = context;
        settings = AppPreferences.getInstance(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lockView = LayoutInflater.from(context).inflate(R.layout.layout_antitheft_lock, null);
        messageView = (TextView) lockView.findViewById(R.id.tv_lock_message);
        passwordInput = (EditText) lockView.findViewById(R.id.et_lockpwd);
        unlockButton = (ButtonView) lockView.findViewById(R.id.btn_unlock);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /**
     * Shows the lock with a message: null shows the default locked text, an empty one the stored
     * lock message and the logged-in email. The callback, which may be null, runs on unlock.
     */
    public void show(String message, ActionCallback callback) {
        actionCallback = callback;
        lockWatcher = new LockWatcher();
        FlashlightHelper.getInstance().turnOff();
        if (message != null) {
            messageView.setText(message);
            if (message.equals("")) {
                messageView.setText(settings.getLockMessage() + " " + settings.getLoginnedEmail());
            }
        } else {
            messageView.setText(R.string.antitheft_device_locked);
        }
        unlockButton.setOnClickListener(unlockClickListener);
        mainHandler.post(new AlarmLockRunnable(this));
        addLockView();
    }

    /** Attaches the lock view on the main thread, unless it is attached already. */
    public void addLockView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lockView.getParent() == null) {
                    windowManager.addView(lockView, layoutParams);
                }
            }
        });
    }

    /** Ends the lock: clears the locked state, removes the view and tells the callback. */
    public void dismissLock() {
        settings.setLocked(false);
        if (lockWatcher != null) {
            lockWatcher.stop();
        }
        if (lockView.getParent() != null) {
            windowManager.removeView(lockView);
        }
        if (actionCallback != null) {
            actionCallback.onComplete();
        }
    }

    /** Puts the lock view back whenever it is gone while the device is still locked. */
    public class LockWatcher implements Runnable {
        private boolean watching;

        public void start() {
            watching = true;
            mainHandler.postDelayed(this, WATCH_INTERVAL);
        }

        public void stop() {
            watching = false;
            mainHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!watching || !settings.isLocked()) {
                return;
            }
            if (lockView.getParent() == null) {
                windowManager.addView(lockView, layoutParams);
            }
            mainHandler.postDelayed(this, WATCH_INTERVAL);
        }
    }

    /** Starts the lock watcher of the alarm lock; posted to the main looper. */
    public static class AlarmLockRunnable implements Runnable {
        private final AntitheftLockViewController controller;

        public AlarmLockRunnable(AntitheftLockViewController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.lockWatcher.start();
        }
    }

    /** Starts the lock watcher of the background lock; posted to the main looper. */
    public static class BackgroundLockRunnable implements Runnable {
        private final AntitheftLockViewController controller;

        public BackgroundLockRunnable(AntitheftLockViewController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.lockWatcher.start();
        }
    }

    /** Removes the lock view without asking for a password. */
    public static class LockDismissListener implements View.OnClickListener {
        private final AntitheftLockViewController controller;

        public LockDismissListener(AntitheftLockViewController controller) {
            this.controller = controller;
        }

        @Override
        public void onClick(View v) {
            controller.windowManager.removeView(controller.lockView);
        }
    }
}
