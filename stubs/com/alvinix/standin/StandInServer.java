/*
 * Stand-in for the app's server (it relays commands between an account's devices and can't be
 * had): a plain HTTP server on 127.0.0.1 keeping accounts, devices, tasks, messages and photos in
 * memory. POST /ws.php?op=... takes and answers JSON ({"status": "ok"|"exists"|"error",
 * "payload": ...}); a command for a device becomes a data message queued under the device's
 * messaging token, which GET /messages?token=... hands out (see the messaging stand-in);
 * GET /photos/NAME serves an uploaded photo.
 */
package com.alvinix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final class Account {
        String password;
        final List<Device> devices = new ArrayList<Device>();
    }

    private static final class Device {
        int id;
        String token;
        String name;
        String lastLogin;
        String lastSeen = "";
        boolean active;
    }

    private static final class Task {
        Device sender;
        Device target;
        String command;
    }

    /** Answers "exists"; JSONObject.NULL answers "ok" with no payload, null "error". */
    private static final Object USER_EXISTS = new Object();

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();
    private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private int lastId;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Serves on the port (0: any free one) until stop. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The address to give the app as the system property antitheft.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        byte[] answer;
        String type = "application/json";
        synchronized (this) {
            if (path.endsWith("/ws.php")) {
                String reply;
                try {
                    Object payload = operate(query.get("op"), new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")));
                    reply = new JSONObject().put("status", payload == null ? "error" : payload == USER_EXISTS ? "exists" : "ok")
                            .put("payload", payload == USER_EXISTS ? null : payload).toString();
                } catch (JSONException e) {
                    reply = "{\"status\": \"error\"}";
                }
                answer = reply.getBytes("UTF-8");
            } else if (path.endsWith("/messages")) {
                List<JSONObject> queued = messages.remove(query.get("token"));
                answer = new JSONArray(queued == null ? new ArrayList<JSONObject>() : queued).toString().getBytes("UTF-8");
            } else if (path.contains("/photos/") && photos.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                answer = photos.get(path.substring(path.lastIndexOf('/') + 1));
                type = "image/jpeg";
            } else {
                answer = null;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        if (answer != null) {
            out.write(answer);
        }
        out.close();
    }

    /** The payload to answer with (see USER_EXISTS). */
    private Object operate(String op, JSONObject request) throws JSONException {
        String email = request.optString("email");
        Account account = accounts.get(email);
        if ("signUp".equals(op)) {
            if (account != null) {
                return USER_EXISTS;
            }
            account = new Account();
            account.password = request.getString("password");
            accounts.put(email, account);
            return JSONObject.NULL;
        }
        if ("emailCheck".equals(op)) {
            return account == null ? null : account.password;
        }
        if (account == null || !account.password.equals(request.optString("password"))) {
            return null;
        }
        if ("login".equals(op)) {
            Device device = null;
            for (Device known : account.devices) {
                if (known.token.equals(request.getString("token"))) {
                    device = known;
                }
            }
            if (device == null) {
                device = new Device();
                device.id = ++lastId;
                device.token = request.getString("token");
                account.devices.add(device);
            }
            device.name = request.optString("deviceName");
            device.lastLogin = now();
            device.active = true;
            return new JSONObject().put("deviceId", device.id);
        }
        if ("changePassword".equals(op)) {
            account.password = request.getString("newPassword");
            tell(account, request.optInt("deviceId"), message("updatePassword")
                    .put("password", request.getString("password")).put("newPassword", account.password));
            return JSONObject.NULL;
        }
        if ("deviceList".equals(op)) {
            JSONArray list = new JSONArray();
            for (Device device : account.devices) {
                list.put(new JSONObject().put("deviceId", device.id).put("displayName", device.name)
                        .put("lastLogin", device.lastLogin).put("lastSeen", device.lastSeen).put("active", device.active));
            }
            return new JSONObject().put("devices", list);
        }
        Device device = device(account, request.optInt("deviceId"));
        if (device == null) {
            return null;
        }
        if ("sendCommand".equals(op)) {
            Task task = new Task();
            task.sender = device;
            task.target = device(account, request.optInt("targetDeviceId"));
            task.command = request.getString("command");
            if (task.target == null) {
                return null;
            }
            int taskId = ++lastId;
            tasks.put(taskId, task);
            JSONObject message = message(task.command).put("taskId", String.valueOf(taskId));
            for (String option : new String[] {"option1", "option2", "option3"}) {
                message.put(option, request.optString(option));
            }
            if (task.command.equals("lock")) {
                message.put("lockMessage", request.optString("option1"));
            }
            if (task.command.equals("forceLogout")) {
                task.target.active = false;
            }
            queue(task.target, message);
            return new JSONObject().put("taskId", taskId);
        }
        if ("acknowledgeTask".equals(op)) {
            Task task = tasks.get(request.optInt("taskId"));
            if (task == null || task.target != device) {
                return null;
            }
            queue(task.sender, message("commandReceived").put("commandType", task.command)
                    .put("deviceName", device.name).put("time", now()));
            return JSONObject.NULL;
        }
        if ("location".equals(op)) {
            tell(account, device.id, message("locationCoords").put("deviceId", String.valueOf(device.id))
                    .put("latitude", request.getString("latitude")).put("longitude", request.getString("longitude")));
            return JSONObject.NULL;
        }
        if ("photo".equals(op)) {
            String name = device.id + "_" + (++lastId) + ".jpg";
            photos.put(name, Base64.getDecoder().decode(request.getString("photo")));
            tell(account, device.id, message("photoTaken").put("deviceId", String.valueOf(device.id))
                    .put("photoUrl", name).put("time", now()));
            return new JSONObject().put("photoUrl", name);
        }
        if ("isOnline".equals(op)) {
            device.lastSeen = now();
            return JSONObject.NULL;
        }
        return null;
    }

    private static Device device(Account account, int id) {
        for (Device device : account.devices) {
            if (device.id == id) {
                return device;
            }
        }
        return null;
    }

    private static JSONObject message(String action) throws JSONException {
        return new JSONObject().put("message", action);
    }

    /** Queues the message for the account's devices other than the one with that id. */
    private void tell(Account account, int fromId, JSONObject message) {
        for (Device device : account.devices) {
            if (device.id != fromId) {
                queue(device, message);
            }
        }
    }

    private void queue(Device device, JSONObject message) {
        if (!messages.containsKey(device.token)) {
            messages.put(device.token, new ArrayList<JSONObject>());
        }
        messages.get(device.token).add(message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }
}
