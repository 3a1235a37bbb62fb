/*
 * Foreground service that shows the lock screen for "lock" and "demo" requests, optionally with a
 * looping alarm played at full volume through the loudspeaker. onCreate posts the notification
 * that running in the foreground requires. Each onStartCommand with a handled action sets up the
 * alarm once, marks the device locked for "lock", and shows a new lock screen with this service as
 * its ActionCallback. onComplete undoes the audio changes using values saved before the alarm,
 * while a watcher thread and a headset receiver share those fields during playback.
 */
package com.alvinix.cisme.antitheft.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.control.AntitheftLockViewController;
import com.alvinix.mobile.comodoantitheft.R;

import java.io.IOException;

public class AntitheftService extends Service implements ActionCallback {

    /**
     * Static so that getLockScreen can hand the newest controller to other code; it is null until
     * a handled start command runs.
     */
    private static AntitheftLockViewController lockScreen;
    private String action;
    private String lockMessage;
    private AppPreferences settings;
    private Bundle extras;
    /**
     * Taken from the "alarm" extra. It is 0 when absent, and only values above 0 start the sound.
     */
    private int alarmValue;
    private MediaPlayer mp;
    private int maxMusicVolume;
    private int savedRingVolume;
    private int savedMusicVolume;
    private int savedSystemVolume;
    private int savedAudioMode;
    private AudioManager audioManager;
    private int audioFocusResult;
    private NotificationManagerCompat notificationManager;
    private HeadsetPlugReceiver headsetReceiver = null;
    /**
     * Records that the headset receiver turned the speaker on. Together with speakerphoneEnabled,
     * which marks that the alarm set-up did, it tells onComplete to switch the speaker off.
     */
    private boolean speakerphoneByHeadset = false;
    private boolean speakerphoneEnabled = false;

    /**
     * No focus change is handled; the listener is only the handle used to request and abandon
     * focus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {}
    };

    public static AntitheftLockViewController getLockScreen() {
        return lockScreen;
    }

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
            // Focus is released only if it was granted.
            if (this.audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.audioManager.abandonAudioFocus(this.audioFocusListener);
            }
            try {
                if (headsetReceiver != null) {
                    // The field is cleared after removal, so a second onComplete does not
                    // unregister the receiver again.
                    getApplicationContext().unregisterReceiver(headsetReceiver);
                    headsetReceiver = null;
                }
            } catch (Exception e) {
                Log.e("AntitheftService", e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("AntitheftService", e.getMessage(), e);
        }
    }

    /**
     * Re-applies speakerphone and in-call mode on every plug or unplug, so the alarm stays on the
     * loudspeaker even with a headset attached.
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
                            // Marks that the speaker was forced on, so onComplete turns it off.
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


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
        // The notification goes to the "lock" channel and shows the stored lock summary text
        // followed by the logged-in email.
        Notification notification = new NotificationCompat.Builder(this, "lock")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.lock_settings_lock_message_summary) + AppPreferences.getInstance(this).getLoginnedEmail())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getResources().getString(R.string.lock_settings_lock_message_summary) + AppPreferences.getInstance(this).getLoginnedEmail()))
                .build();
        // Entering the foreground in onCreate meets the requirement on services started with
        // startForegroundService, as the boot receiver starts this one.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Without extras, nothing is shown and the default start result is returned.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.extras = extras;
                action = extras.getString("action");
                lockMessage = extras.getString("lockMessage");
                // Only "demo" and "lock" are handled. Any other action returns START_NOT_STICKY
                // without showing anything.
                if (action != null && (action.equals("demo") || action.equals("lock"))) {
                    settings = AppPreferences.getInstance(this);
                    alarmValue = extras.getInt("alarm");
                    if (alarmValue > 0) {
                        settings.enableAlarm();
                        Log.d("AntitheftService", "playAlarm:" + alarmValue);
                        try {
                            // Audio is saved and the player built only when none exists, so a
                            // repeated start keeps the original volumes for restoring.
                            if (mp == null) {
                                speakerphoneEnabled = false;
                                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                savedSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                                maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                savedAudioMode = audioManager.getMode();

                                // The ring stream is raised to the music maximum, the level the
                                // watcher holds it to.
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxMusicVolume, 0);
                                // A speaker that was already on stays on after onComplete, since
                                // speakerphoneEnabled stays false.
                                if (!audioManager.isSpeakerphoneOn()) {
                                    speakerphoneEnabled = true;
                                    audioManager.setSpeakerphoneOn(true);
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                                }
                                Uri alarmUri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.raw.alarm) + "/" + R.raw.alarm);
                                audioFocusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                mp = new MediaPlayer();
                                mp.setDataSource(AntitheftService.this, alarmUri);
                                mp.setLooping(true);
                                // The stream type takes effect only before prepare. Below Lollipop
                                // the default music stream is used, and the watcher guards that
                                // stream to match.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mp.setAudioStreamType(AudioManager.STREAM_RING);
                                }
                                mp.prepare();
                                mp.start();
                            }
                        } catch (IOException e) {
                            Log.e("AntitheftService", e.getMessage(), e);
                            // A player that failed to load is dropped, so onComplete still
                            // restores the audio and a later start tries again.
                            if (mp != null) {
                                mp.release();
                                mp = null;
                            }
                        }

                        // Registered once until onComplete unregisters it.
                        if (this.headsetReceiver == null) {
                            // Cleared before the new receiver can report, so only a plug during
                            // this alarm makes onComplete turn the speaker off.
                            this.speakerphoneByHeadset = false;
                            // подписываем ресивер на событие подключения/отключения наушников
                            this.headsetReceiver = new HeadsetPlugReceiver();
                            IntentFilter headsetFilter = new IntentFilter(
                                    Intent.ACTION_HEADSET_PLUG);
                            getApplicationContext().registerReceiver(headsetReceiver,
                                    headsetFilter);
                        }

                        // Watcher thread: every 200 ms it puts a lowered alarm stream back to
                        // maximum, and it exits once the player is gone or stopped.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int type = AudioManager.STREAM_MUSIC;
                                    if (mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        type = AudioManager.STREAM_RING;
                                    }
                                    while (mp != null && mp.isPlaying()) {
                                        // if the volume has been turned down, turn it back up;
                                        // checked under the lock onComplete holds, so no raise
                                        // follows its restore
                                        synchronized (AntitheftService.this) {
                                            if (mp != null && audioManager.getStreamVolume(type) < maxMusicVolume) {
                                                audioManager.setStreamVolume(type, maxMusicVolume, 0);
                                            }
                                        }
                                        Thread.sleep(200);
                                    }
                                } catch (Exception e) {
                                    Log.e("AntitheftService", e.getMessage(), e);
                                }
                            }
                        }).start();
                    }
                    // Only "lock" sets the persisted locked flag that the boot receiver checks;
                    // "demo" shows the same screen without it.
                    if (action.equals("lock")) {
                        settings.setLocked(true);
                    }
                    // Each handled start builds a new controller and replaces the static one. This
                    // service is passed in as the callback whose onComplete undoes the alarm.
                    lockScreen = new AntitheftLockViewController(getApplicationContext());
                    lockScreen.show(lockMessage, this);
                } else {
                    return START_NOT_STICKY;
                }
            }
        }
        // Handled starts and intents without extras return the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
