package com.alvinix.testing;

import com.alvinix.standin.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the stand-in server for the app, and talks to it as another device of the account. */
public final class StandIn {
    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("antitheft.server", server.url());
        return server;
    }

    /** Posts op with the key/value pairs; the server's answer. */
    public static JSONObject call(String op, Object... pairs) throws Exception {
        JSONObject request = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            request.put((String) pairs[i], pairs[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url("/ws.php?op=" + op)).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(request.toString().getBytes("UTF-8"));
        return new JSONObject(read(connection.getInputStream()));
    }

    /** Signs the account up where needed and logs the device with that token in: its id. */
    public static String register(String email, String password, String token) throws Exception {
        call("signUp", "email", email, "password", password);
        return call("login", "email", email, "password", password, "token", token, "deviceName", token)
                .getJSONObject("payload").getString("deviceId");
    }

    /** The messages the server has for the device with that token (it forgets them). */
    public static JSONArray messages(String token) throws Exception {
        return new JSONArray(read(new URL(url("/messages?token=" + token)).openStream()));
    }

    private static String url(String path) {
        return System.getProperty("antitheft.server") + path;
    }

    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
