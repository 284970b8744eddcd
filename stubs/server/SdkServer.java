/* Stand-in for the SDK's own server (a game server), on the JDK's HTTP server. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * verifytoken: the UC sid ("account:nonce") to this SDK's account, a new token each login; a sid
 * that carries no account is refused. order: a new moid and the signed UC pay data, for a token
 * that it issued.
 */
public class SdkServer {
    private final Map<String, String> uids = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final HttpServer http;
    private int orders;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[kv.length - 1], UTF_8));
        }
        byte[] body;
        try {
            JSONObject data = ex.getRequestURI().getPath().endsWith("/order") ? order(form) : verifyToken(form);
            body = (data == null ? new JSONObject().put("state", 0).put("code", 101).put("msg", "unknown ptoken or token")
                    : new JSONObject().put("state", 1).put("data", data.toString())).toString().getBytes(UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject verifyToken(Map<String, String> form) throws Exception {
        String puid = form.getOrDefault("ptoken", "").split(":")[0];
        if (puid.isEmpty()) {
            return null;
        }
        String uid = uids.computeIfAbsent(puid, k -> String.valueOf(10001 + uids.size()));
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("uid", uid).put("uname", "uc_" + puid).put("token", token).put("puid", puid);
    }

    private JSONObject order(Map<String, String> form) throws Exception {
        if (!tokens.contains(form.get("token"))) {
            return null;
        }
        Map<String, String> pay = new TreeMap<>();
        if (form.containsKey("extra")) {
            pay.put("callback_info", form.get("extra"));
        }
        pay.put("amount", form.get("money"));
        pay.put("notify_url", "http:/" + http.getAddress() + "/notify");
        pay.put("account_id", new JSONObject(form.get("pdata")).getString("accountid"));
        StringBuilder signed = new StringBuilder();
        pay.forEach((k, v) -> signed.append(k).append('=').append(v));
        pay.put("sign_type", "MD5");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(UTF_8));
        pay.put("ucsign", String.format("%032x", new BigInteger(1, md5)));
        return new JSONObject().put("moid", "mo" + (++orders)).put("pdata", new JSONObject(pay).toString());
    }
}
