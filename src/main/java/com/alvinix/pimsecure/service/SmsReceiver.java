/*
 * Turns an incoming SMS into a possible remote command. It rebuilds the message from its PDUs,
 * joins the parts into one body, and passes the sender and the trimmed body to
 * SmsCommandProcessor. When the processor returns true, it aborts the broadcast.
 */
package com.alvinix.pimsecure.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.alvinix.lib.core.SmsCommandProcessor;

/**
 * 短信收信处理类
 * 
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SmsReceiver", "onReceive()");
        String action;
        action = intent.getAction();

        if (!action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }

        // A long message arrives as several PDUs, one per part, in order.
        Object msgs[] = (Object[]) bundle.get("pdus");
        SmsMessage messages[] = new SmsMessage[msgs.length];

        for (int n = 0; n < msgs.length; n++) {
            messages[n] = SmsMessage.createFromPdu((byte[]) msgs[n]);
        }

        SmsCommandProcessor commandProcessor = new SmsCommandProcessor(context);

        StringBuffer body = new StringBuffer();
        String from = "";
        long receivedTime = 0;

        // Sender and timestamp come from the first part that supplies them, while all bodies are
        // concatenated; parts "ab " and "cd " give "ab cd ", which is trimmed to "ab cd" before
        // processing.
        for (int n = 0; n < messages.length; n++) {
            SmsMessage message = messages[n];
            if (receivedTime == 0) {
                receivedTime = message.getTimestampMillis();
            }
            if (from.length() == 0) {
                from = message.getOriginatingAddress();
            }

            body.append(message.getDisplayMessageBody());
        }
        if (commandProcessor.process(from, body.toString().trim())) {
            // 该处取消接收消息的广播事件后，短信依旧被接收到，但是不会被分发出去
            abortBroadcast();
        }
    }
}
