package com.alvinix.cisme.antitheft.service;

import android.annotation.SuppressLint;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.aa;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{

    @SuppressLint("LongLogTag")
    @Override
    public final void onTokenRefresh()
    {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        aa storedToken = instanceId.d();
        if (storedToken == null || storedToken.b(instanceId.c.b())) {
            instanceId.b();
        }
        // Read the stored InstanceID token.
        if (storedToken != null)
        {
            String refreshedToken = storedToken.a;
        }
    }

}
