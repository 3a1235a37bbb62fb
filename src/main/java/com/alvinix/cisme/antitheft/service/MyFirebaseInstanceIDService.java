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
        // Read the stored InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    }

}
