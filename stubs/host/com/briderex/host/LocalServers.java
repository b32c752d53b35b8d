// Stand-ins for the game's purchase verification server and the Appang server, and a picture
// server for the lists' photos: one JDK HTTP server on loopback.
//  While down is set it closes each connection unanswered.
//  - /svs/...: refuses (answers "error") unless a test sets approve; approving, it answers the MD5
//    hex of the posted signedData's nonce (when present) and productId.
//  - /appJson/Renewal/AppRun.asp: result 1 with a message; result -1 and msgError when aidkey is
//    empty; a test may add a notice (AppInfoUrl, AppInfoMsg).
//  - /img/NAME: the app's drawable NAME.png.
package com.briderex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServers {
    private static HttpServer sServer;
    /** Tests only: whether the verification server approves, or is down and answers nothing. */
    public static boolean approve, down;
    /** A notice the Appang server adds to its answer; none while null. */
    public static String appInfoUrl, appInfoMsg;
    /** The forms posted to the Appang server. */
    public static final List<Map<String, String>> appangRequests = new ArrayList<Map<String, String>>();

    /** Starts the server once and points the settings at it; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sServer.createContext("/svs/", handler(new Answer() { public byte[] answer(HttpExchange ex) throws Exception {
                return verify(form(ex)).getBytes("UTF-8");
            }}));
            sServer.createContext("/appJson/Renewal/AppRun.asp", handler(new Answer() { public byte[] answer(HttpExchange ex) throws Exception {
                return appRun(form(ex)).getBytes("UTF-8");
            }}));
            sServer.createContext("/img/", handler(new Answer() { public byte[] answer(HttpExchange ex) throws Exception {
                String name = ex.getRequestURI().getPath().substring("/img/".length());
                return Files.readAllBytes(Paths.get("src/main/res/drawable", name + ".png"));
            }}));
            sServer.start();
        }
        approve = down = false;
        appInfoUrl = appInfoMsg = null;
        appangRequests.clear();
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty("orderup.svs", base);
        System.setProperty("appang.server", base + "/");
        return base;
    }

    interface Answer {
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    if (down) return;
                    byte[] body = answer.answer(exchange);
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    try {
                        exchange.sendResponseHeaders(404, -1);
                    } catch (Exception ignored) {
                    }
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String verify(Map<String, String> form) throws Exception {
        if (!approve) return "{\"error\":\"refused\"}";
        JSONObject signed = new JSONObject(form.get("signedData"));
        String message = signed.optString("nonce", "") + signed.getString("productId");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(message.getBytes("UTF-8"));
        return new JSONObject().put("response", String.format("%032x", new BigInteger(1, md5))).toString();
    }

    private static String appRun(Map<String, String> form) throws Exception {
        appangRequests.add(form);
        JSONObject answer = new JSONObject();
        if (form.get("aidkey") == null || form.get("aidkey").isEmpty()) {
            answer.put("result", -1).put("msgError", "No app key was sent.");
        } else {
            answer.put("result", 1).put("msg", "Welcome! Your Appang points are saved.");
        }
        if (appInfoUrl != null) answer.put("AppInfoUrl", appInfoUrl).put("AppInfoMsg", appInfoMsg);
        return answer.toString();
    }
}
