/*
 * Runs queued alarm-lock work. For an "action.ACTION_ALARM" intent it can start a looping alarm at
 * full volume through the loudspeaker and mark the device locked; it then builds the lock screen
 * and reports back through the ResultReceiver with code 321. Before changing the audio it saves
 * the ring, music and system volumes and the audio mode. onComplete, reached through
 * ActionCallback, stops the player and restores those values. While the sound plays, a watcher
 * thread and a headset receiver keep it loud and on the speaker, sharing the player and audio
 * fields with onComplete.
 */
package com.alvinix.cisme.antitheft.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.control.AntitheftLockViewController;
import com.alvinix.cisme.antitheft.control.AntitheftLockViewController.AlarmLockRunnable;
import com.alvinix.cisme.antitheft.utils.FlashlightHelper;
import com.alvinix.mobile.comodoantitheft.R;

import java.io.IOException;

public class AlarmService extends JobIntentService implements ActionCallback {

    /**
     * Static, so it holds the most recently built lock controller across instances of the service.
     */
    private static AntitheftLockViewController lockScreen;
    private String action;
    private String lockMessage;
    private AppPreferences settings;
    private Bundle extras;
    /**
     * Alarm flag read from the extras; any value above 0 plays the alarm.
     */
    private int alarmValue;
    private MediaPlayer mp;
    /**
     * Maximum of the music stream, also used as the target level for the ring stream.
     */
    private int maxMusicVolume;
    private int savedRingVolume;
    private int savedMusicVolume;
    private int savedSystemVolume;
    private int savedAudioMode;
    private AudioManager audioManager;
    private int audioFocusResult;
    private ResultReceiver resultReceiver;
    private HeadsetPlugReceiver headsetReceiver = null;
    /**
     * Set when the headset receiver forced the speaker on. speakerphoneEnabled is set when the
     * alarm set-up turned it on. Either flag makes onComplete switch the speaker off.
     */
    private boolean speakerphoneByHeadset = false;
    private boolean speakerphoneEnabled = false;

    /**
     * Focus changes are ignored; the listener serves as the handle that focus is requested and
     * abandoned with.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    };

    @Override
    public synchronized void onComplete() {
        try {
            if (this.mp != null) {
                this.mp.stop();
                this.mp.release();
                this.mp = null;
            }
            if (this.audioManager != null) {
                if (this.speakerphoneByHeadset || this.speakerphoneEnabled) {
                    this.audioManager.setSpeakerphoneOn(false);
                }
                this.audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
                this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
                this.audioManager.setMode(savedAudioMode);
            }
            // Focus is abandoned only if the request was granted.
            if (this.audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.audioManager.abandonAudioFocus(this.audioFocusListener);
            }
            try {
                if (headsetReceiver != null) {
                    // Unregistering a receiver that is not registered throws, so the field is
                    // cleared after removal, and errors here are logged without stopping the rest.
                    getApplicationContext().unregisterReceiver(headsetReceiver);
                    headsetReceiver = null;
                }
            } catch (Exception e) {
                Log.e("AlarmService", e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("AlarmService", e.getMessage(), e);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onHandleWork(@NonNull Intent intent) {
        Log.e("AlarmService", "onHandleWork() called with: intent = [" + intent + "]");
        if (intent.getAction() != null) {
            Log.e("AlarmService", "getAction");
            switch (intent.getAction()) {
                case "action.ACTION_ALARM":
                    // The caller's ResultReceiver, which is sent code 321 with the same extras
                    // once the lock view is added.
                    resultReceiver = intent.getParcelableExtra("receiver");

                    extras = intent.getExtras();
                    action = extras.getString("action");
                    lockMessage = extras.getString("lockMessage");
                    settings = AppPreferences.getInstance(this);
                    alarmValue = extras.getInt("alarm");
                    // A missing "alarm" extra reads as 0, so no sound is played.
                    if (alarmValue > 0) {
                        settings.enableAlarm();
                        Log.d("AlarmService", "playAlarm:" + alarmValue);
                        try {
                            // Set-up runs only while no player exists, so a second request does
                            // not save the already raised volumes as the ones to restore.
                            if (mp == null) {
                                speakerphoneEnabled = false;
                                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                savedSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                                maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                savedAudioMode = audioManager.getMode();

                                // The ring stream is raised to the music stream's maximum, the
                                // same target the watcher enforces.
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxMusicVolume, 0);
                                // If the speaker was already on, it is left alone, and this flag
                                // stays false so onComplete leaves it on.
                                if (!audioManager.isSpeakerphoneOn()) {
                                    speakerphoneEnabled = true;
                                    audioManager.setSpeakerphoneOn(true);
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                                }
                                // The resource URI is built from the package name and ID of
                                // R.raw.alarm.
                                Uri alarmUri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.raw.alarm) + "/" + R.raw.alarm);
                                audioFocusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                mp = new MediaPlayer();
                                mp.setDataSource(AlarmService.this, alarmUri);
                                mp.setLooping(true);
                                // The stream type must be set before prepare. On older versions
                                // the player keeps its default music stream, and the watcher then
                                // guards that stream instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mp.setAudioStreamType(AudioManager.STREAM_RING);
                                }
                                mp.prepare();
                                mp.start();
                            }
                        } catch (IOException e) {
                            Log.e("AlarmService", e.getMessage(), e);
                            // A player that failed to load is dropped, so onComplete still
                            // restores the audio and a later request tries again.
                            if (mp != null) {
                                mp.release();
                                mp = null;
                            }
                        }

                        // Registered once until onComplete unregisters it. Reset before
                        // registering, so only plug events after this start are counted.
                        if (this.headsetReceiver == null) {
                            this.speakerphoneByHeadset = false;
                            // подписываем ресивер на событие подключения/отключения наушников
                            this.headsetReceiver = new HeadsetPlugReceiver();
                            IntentFilter headsetFilter = new IntentFilter(
                                    Intent.ACTION_HEADSET_PLUG);
                            getApplicationContext().registerReceiver(headsetReceiver,
                                    headsetFilter);
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The stream watched matches the one the player uses: ring
                                    // from Lollipop on, music before that.
                                    int type = AudioManager.STREAM_MUSIC;
                                    if (mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        type = AudioManager.STREAM_RING;
                                    }
                                    // Polls every 200 ms and exits once onComplete clears the
                                    // player or playback stops.
                                    while (mp != null && mp.isPlaying()) {
                                        // if the volume has been turned down, turn it back up;
                                        // checked under the lock onComplete holds, so no raise
                                        // follows its restore
                                        synchronized (AlarmService.this) {
                                            if (mp != null && audioManager.getStreamVolume(type) < maxMusicVolume) {
                                                audioManager.setStreamVolume(type, maxMusicVolume, 0);
                                            }
                                        }
                                        Thread.sleep(200);
                                    }
                                } catch (Exception e) {
                                    Log.e("AlarmService", e.getMessage(), e);
                                }
                            }
                        }).start();
                    }
                    // Only "lock" persists the locked state; other actions show the lock screen
                    // without it.
                    if (action.equals("lock")) {
                        settings.setLocked(true);
                    }
                    AntitheftLockViewController lockController = new AntitheftLockViewController(getApplicationContext());
                    lockScreen = lockController;
                    String message = lockMessage;
                    // This service becomes the controller's ActionCallback, so the controller can
                    // call onComplete to undo the alarm.
                    lockController.actionCallback = this;
                    lockController.lockWatcher = lockController.new LockWatcher();
                    FlashlightHelper.getInstance().turnOff();
                    // A null message shows the default locked text. An empty one shows the stored
                    // lock message followed by the logged-in email. Any other text is shown as
                    // given.
                    if (message != null) {
                        lockController.messageView.setText(message);
                        if (message.equals("")) {
                            lockController.messageView.setText(lockController.settings.getLockMessage() + " " + lockController.settings.getLoginnedEmail());
                        }
                    } else {
                        lockController.messageView.setText(R.string.antitheft_device_locked);
                    }
                    lockController.unlockButton.setOnClickListener(lockController.unlockClickListener);
                    // The runnable is posted to the main looper because onHandleWork runs on a
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(new AlarmLockRunnable(lockController));
                    lockController.addLockView();
                    resultReceiver.send(321, extras);
            }
        }
    }

    /**
     * Keeps the alarm on the loudspeaker by forcing speakerphone and in-call mode again on every
     * plug or unplug. A plug also sets speakerphoneByHeadset, so onComplete switches the speaker
     * off.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                switch (intent.getIntExtra("state", 0)) {
                    case 0:
                        // Headset is unplugged
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        break;
                    case 1:
                        // Headset is plugged
                        if (audioManager != null) {
                            speakerphoneByHeadset = true;
                            audioManager.setSpeakerphoneOn(true);
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
