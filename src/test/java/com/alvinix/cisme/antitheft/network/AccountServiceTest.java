package com.alvinix.cisme.antitheft.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.data.DeviceRecord;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private StandInServer server;
    private Application app;
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            answers.add(Message.obtain(message));
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Message answer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answers.remove(0);
    }

    @Test
    public void signUpLogInListDevicesAndRelayACommand() throws Exception {
        AccountService.signUp(app, "owner@example.com", "hash", handler);
        assertEquals(1, answer().what);
        AccountService.signUp(app, "owner@example.com", "other", handler);
        assertEquals(2, answer().what);
        AccountService.login(app, "owner@example.com", "wrong", handler);
        assertEquals(0, answer().what);
        String otherId = StandIn.register("owner@example.com", "hash", "other-token");

        AccountService.login(app, "owner@example.com", "hash", handler);
        assertEquals(1, answer().what);
        AppPreferences preferences = AppPreferences.getInstance(app);
        assertEquals("2", preferences.getDeviceIdNumber());
        AccountManager.getInstance().saveCredentials(app, "owner@example.com", "hash");

        DeviceRecord command = new DeviceRecord();
        command.lockPassword = otherId;
        command.deviceId = "lock";
        command.phoneNumber = "Call me";
        AccountService.sendCommand(app, command, handler);
        assertEquals(1, answer().what);
        JSONObject relayed = StandIn.messages("other-token").getJSONObject(0);
        assertEquals("lock", relayed.getString("message"));
        assertEquals("Call me", relayed.getString("lockMessage"));

        command.deviceId = "forceLogout";
        AccountService.sendCommand(app, command, handler);
        answer();
        AccountService.fetchDeviceList(app, handler, null);
        Message list = answer();
        assertEquals(1, list.what);
        JSONArray devices = new JSONObject(list.getData().getString("device_list")).getJSONArray("devices");
        assertEquals(2, devices.length());
        List<RegisteredDevice> active = RegisteredDevice.parseActiveDevices(devices);
        assertEquals(1, active.size());
        assertEquals(2, active.get(0).deviceId);

        AccountManager.clearCredentials(app);
        assertFalse(preferences.isLoggedIn());
        assertEquals("-1", preferences.getDeviceIdNumber());
        AccountService.fetchDeviceList(app, handler, null);
        assertEquals(0, answer().what);
    }

    @Test
    public void passwordsNeedSixCharactersAndEmailsAnAddress() {
        assertFalse(AccountManager.isValidPassword("12345"));
        assertTrue(AccountManager.isValidPassword("123456"));
        assertTrue(AccountManager.isValidEmail("owner@example.com"));
        assertFalse(AccountManager.isValidEmail("owner.example.com"));
    }
}
