/*
 * Runs queued "action.DOWNLOAD_DATA" work that shows the lock screen without an alarm. It first
 * reports code 123 with the request extras to the caller's ResultReceiver, then builds a lock
 * controller with this service as its ActionCallback and adds its view. onComplete restores audio
 * state the same way the other lock services do, guarding each step so it also runs when no player
 * or audio manager has been set up.
 */
package com.alvinix.cisme.antitheft.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.alvinix.cisme.antitheft.control.AntitheftLockViewController;
import com.alvinix.cisme.antitheft.control.AntitheftLockViewController.BackgroundLockRunnable;
import com.alvinix.cisme.antitheft.utils.FlashlightHelper;
import com.alvinix.mobile.comodoantitheft.R;

public class BackgroundService extends JobIntentService implements ActionCallback {

    /**
     * Static, so it keeps the most recent lock controller across service instances.
     */
    private static AntitheftLockViewController lockScreen;
    private String action;
    private String lockMessage;
    private Bundle extras;
    private MediaPlayer mp;
    private int savedRingVolume;
    private int savedMusicVolume;
    private int savedSystemVolume;
    private int savedAudioMode;
    private AudioManager audioManager;
    private int audioFocusResult;
    private ResultReceiver resultReceiver;
    private HeadsetPlugReceiver headsetReceiver = null;
    private boolean speakerphoneByHeadset = false;
    private boolean speakerphoneEnabled = false;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    };

    @Override
    public void onComplete() {
        try {
            if (this.mp != null) {
                this.mp.stop();
                this.mp = null;
            }
            if (this.audioManager != null) {
                if (this.speakerphoneByHeadset || this.speakerphoneEnabled) {
                    this.audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
                this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
                this.audioManager.setMode(savedAudioMode);
            }
            if (this.audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.audioManager.abandonAudioFocus(this.audioFocusListener);
            }
            try {
                if (headsetReceiver != null) {
                    getApplicationContext().unregisterReceiver(headsetReceiver);
                    headsetReceiver = null;
                }
            } catch (Exception e) {
                Log.e("BackgroundService", e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("BackgroundService", e.getMessage(), e);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action.DOWNLOAD_DATA":
                    resultReceiver = intent.getParcelableExtra("receiver");
                    extras = intent.getExtras();
                    action = extras.getString("action");
                    lockMessage = extras.getString("lockMessage");
                    // The result is sent before the lock screen is built, so the caller hears back
                    // even if the steps below fail.
                    resultReceiver.send(123, extras);
                    AntitheftLockViewController lockController = new AntitheftLockViewController(getApplicationContext());
                    lockScreen = lockController;
                    String message = lockMessage;
                    lockController.actionCallback = this;
                    lockController.lockWatcher = lockController.new LockWatcher();
                    FlashlightHelper.getInstance().turnOff();
                    // A null message shows the default locked text. An empty one shows the stored
                    // lock message plus the logged-in email. Anything else is shown as given.
                    if (message != null) {
                        lockController.messageView.setText(message);
                        if (message.equals("")) {
                            lockController.messageView.setText(lockController.settings.getLockMessage() + " " + lockController.settings.getLoginnedEmail());
                        }
                    } else {
                        lockController.messageView.setText(R.string.antitheft_device_locked);
                    }
                    lockController.unlockButton.setOnClickListener(lockController.unlockClickListener);
                    // The runnable goes to the main looper because onHandleWork runs on a worker
                    // thread; the view is then added through the controller.
                    new Handler(Looper.getMainLooper()).post(new BackgroundLockRunnable(lockController));
                    lockController.addLockView();
            }
        }
    }

    /**
     * Acts on the service held in its service field rather than on the enclosing instance, so that
     * field must be set before a plug broadcast arrives.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        BackgroundService service;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // States 0 and 1 both force speakerphone and in-call mode. Only a plug sets
                // speakerphoneByHeadset, which makes onComplete switch the speaker off.
                switch (intent.getIntExtra("state", 0)) {
                    case 0:
                        // Headset is unplugged
                        service.audioManager.setSpeakerphoneOn(true);
                        service.audioManager.setMode(AudioManager.MODE_IN_CALL);
                        break;
                    case 1:
                        // Headset is plugged
                        if (service.audioManager != null) {
                            service.speakerphoneByHeadset = true;
                            service.audioManager.setSpeakerphoneOn(true);
                            service.audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
