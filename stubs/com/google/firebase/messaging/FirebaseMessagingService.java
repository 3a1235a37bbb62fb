/*
 * Stand-in for the cloud messaging service (an outside service that commands devices; the served
 * builds are AndroidX ones). deliverPending fetches the messages the stand-in server
 * (com.alvinix.standin.StandInServer) keeps for this device's token and starts the app's
 * service registered for MESSAGING_EVENT with each; a start hands the intent's extras to
 * onMessageReceived as the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.alvinix.cisme.antitheft.StoragePaths;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends Service {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
            onMessageReceived(new RemoteMessage(data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Blocks on the network: call it off the main thread. */
    public static void deliverPending(Context context) throws IOException, JSONException {
        String token = FirebaseInstanceId.getInstance().getToken();
        InputStream in = new URL(StoragePaths.getServerUrl("/messages?token=" + token)).openStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        in.close();

        Intent event = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        JSONArray messages = new JSONArray(body.toString("UTF-8"));
        for (int i = 0; i < messages.length() && !services.isEmpty(); i++) {
            JSONObject message = messages.getJSONObject(i);
            Intent intent = new Intent(event).setClassName(context, services.get(0).serviceInfo.name);
            for (Iterator<String> keys = message.keys(); keys.hasNext();) {
                String key = keys.next();
                intent.putExtra(key, message.getString(key));
            }
            context.startService(intent);
        }
    }
}
