package com.alvinix.cisme.antitheft.service;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

public final class ReplyReceiver extends ResultReceiver
{

    public CallbackReceiver.ResultCallback callback;

    public ReplyReceiver(Handler handler)
    {
        super(handler);
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData)
    {
    }

}
