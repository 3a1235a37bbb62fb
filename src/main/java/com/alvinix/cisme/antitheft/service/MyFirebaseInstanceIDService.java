package com.alvinix.cisme.antitheft.service;

import android.annotation.SuppressLint;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{

    @SuppressLint("LongLogTag")
    @Override
    public final void onTokenRefresh()
    {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // Read the stored InstanceID token.
        String refreshedToken = instanceId.getToken();
    }

}
