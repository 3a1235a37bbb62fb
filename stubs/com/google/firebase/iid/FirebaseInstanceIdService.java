/*
 * Stand-in for the cloud messaging token service (an outside service; firebase-iid 19 and newer
 * dropped it). The stand-in token never changes, so onTokenRefresh is never called.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
