/*
 * Registers a dynamic-proxy ISms under "isms" with Robolectric's service manager. The proxy
 * answers asBinder with one shared Binder, int methods with 1, boolean methods with false and
 * every other method with null.
 */
package com.alvinix.testing;

import android.os.Binder;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

/** Robolectric has no "isms" system service, which SmsManager.divideMessage asks for on SDK 35. */
public final class SmsService {
    private SmsService() {
    }

    public static void install() {
        Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }
}
