package com.alvinix.cisme.antitheft.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.network.AccountService;
import com.alvinix.cisme.antitheft.application.ComodoApplication;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.data.DeviceRecord;
import com.alvinix.cisme.antitheft.utils.CommandHandler;
import com.alvinix.cisme.antitheft.utils.PhotoDownloadTask;
import com.alvinix.mobile.comodoantitheft.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    String message;
    AppPreferences session;

    private CommandHandler commandExecutor;

    @SuppressLint("LongLogTag")
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage)
    {
        if (remoteMessage.getData().size() == 0)
        {
            return;
        }
        remoteMessage.getData().toString();
        message = remoteMessage.getData().get("message");
        try
        {
            final Context applicationContext = getApplicationContext();

            final String action = message;
            if (action != null)
            {
                if (action.equalsIgnoreCase("forceLogout") && session.isLoggedIn())
                {
                    try
                    {
                        if (AntitheftService.getLockScreen() != null)
                        {
                            AntitheftService.getLockScreen().dismissLock();
                        }
                        stopService(new Intent(this, AntitheftService.class));
                        AccountManager.getInstance();
                        AccountManager.clearCredentials(ComodoApplication.getAppContext());

                        final Intent intent = new Intent();
                        intent.setAction("com.alvinix.cisme.COMMAND_RESPONSE_RECEIVED");
                        intent.putExtra("action", message);
                        sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                        Log.e("MyFirebase", e.getMessage(), e);
                    }

                }
                if (action.equalsIgnoreCase("updatePassword") && session.isLoggedIn())
                {
                    try
                    {
                        AccountManager.getInstance();
                        Context appContext = getApplicationContext();
                        String currentPassword = remoteMessage.getData().get("password");
                        String newPassword = remoteMessage.getData().get("newPassword");

                        AppPreferences preferences = AppPreferences.getInstance(appContext);
                        String currentUserPassword = preferences.getLoginnedPassword();
                        if (currentUserPassword.equals(currentPassword))
                        {
                            preferences.setLoginnedPassword(newPassword);
                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("MyFirebase", e.getMessage(), e);
                    }


                }
                else
                {
                    if (!session.isRunning()
                            || !session.isLoggedIn())
                    {
                        return;
                    }

                    String taskId = remoteMessage.getData().get("taskId");
                    if (taskId == null)
                    {
                        taskId = "";
                    }
                    if (!taskId.equals("")
                            && !action.equalsIgnoreCase("locate")
                            && !action.equalsIgnoreCase("takephoto"))
                    {
                        AccountService.acknowledgeTask(applicationContext, remoteMessage.getData().get("taskId"));
                    }
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run()
                        {
                            if (action.equalsIgnoreCase("locate"))
                            {
                                CommandHandler.reportLocation(applicationContext, remoteMessage.getData().get("taskId"));
                            }
                            else if (action.equalsIgnoreCase("lock")
                                    && !session.isLocked())
                            {
                                CommandHandler.lockWithMessage(applicationContext, remoteMessage.getData().get("lockMessage"));
                            }
                            else if (action.equalsIgnoreCase("takephoto"))
                            {
                                CommandHandler.captureImage(applicationContext, remoteMessage.getData().get("taskId"));
                            }
                            else if (action.equalsIgnoreCase("wipe"))
                            {
                                DeviceRecord deviceRecord = new DeviceRecord();
                                deviceRecord.option1 = remoteMessage.getData().get("option1");
                                deviceRecord.option2 = remoteMessage.getData().get("option2");
                                deviceRecord.option3 = remoteMessage.getData().get("option3");
                                CommandHandler.startRemoteWipe(applicationContext, deviceRecord);
                            }
                            else if (action.equalsIgnoreCase("alarm")
                                    && !session.isLocked())
                            {
                                CommandHandler.lockWithAlarm(applicationContext);
                            }
                            else if (action.equalsIgnoreCase("isOnline"))
                            {
                                CommandHandler.reportOnline(applicationContext);
                            }
                            else if (action.equalsIgnoreCase("locationCoords"))
                            {
                                try
                                {
                                    Intent intent = new Intent();
                                    intent.setAction("com.alvinix.cisme.COMMAND_RESPONSE_RECEIVED");
                                    intent.putExtra("action", action);

                                    intent.putExtra("latitude", remoteMessage.getData().get("latitude"));
                                    intent.putExtra("longitude", remoteMessage.getData().get("longitude"));
                                    intent.putExtra("deviceId", remoteMessage.getData().get("deviceId"));

                                    sendBroadcast(intent);
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyFirebase", e.getMessage(), e);
                                }
                            }
                            else if (action.equalsIgnoreCase("photoTaken"))
                            {
                                broadcastPhotoTaken(remoteMessage);
                            }
                            else if (action.equalsIgnoreCase("commandReceived"))
                            {
                                Toast.makeText(applicationContext, applicationContext.getString(R.string.command_received_info,
                                        remoteMessage.getData().get("commandType").toUpperCase(),
                                        remoteMessage.getData().get("deviceName"),
                                        remoteMessage.getData().get("time"))
                                        , Toast.LENGTH_LONG).show();
                            }
                            else if (action.equalsIgnoreCase("cancelLockAlarm"))
                            {
                                try
                                {
                                    (AntitheftService.getLockScreen()).dismissLock();
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyFirebase", e.getMessage(), e);
                                }
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MyFirebase", e.getMessage(), e);
        }

    }

    public final void broadcastPhotoTaken(RemoteMessage remoteMessage)
    {
        try
        {
            String photoUrl = remoteMessage.getData().get("photoUrl");
            Calendar calender = Calendar.getInstance();
            long timeInMilliseconds = calender.getTimeInMillis();
            String photoTime = new SimpleDateFormat("ddMMyyyyhhmmssa").format(new Date(timeInMilliseconds));
            new PhotoDownloadTask(photoTime).execute(new String[]{StoragePaths.getServerUrl("https://photos.example/" + photoUrl, "/photos/" + photoUrl)});

            Intent intent = new Intent();
            intent.setAction("com.alvinix.cisme.COMMAND_RESPONSE_RECEIVED");
            intent.putExtra("action", remoteMessage.getData().get("message"));

            intent.putExtra("deviceId", remoteMessage.getData().get("deviceId"));
            intent.putExtra("photoUrl", remoteMessage.getData().get("photoUrl"));
            intent.putExtra("time", remoteMessage.getData().get("time"));

            sendBroadcast(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), R.string.error_retrieving_photo, Toast.LENGTH_SHORT).show();
            Log.e("MyFirebase", e.getMessage(), e);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        session = AppPreferences.getInstance(getApplicationContext());
        getApplicationContext();
        commandExecutor = new CommandHandler((byte) 0);
    }


}
