package apiserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the API replacement: the Qiniu storage that UpPicManager uploads to through the served
 * Qiniu SDK. qiniu/token hands out upload tokens signed with this server's secret (access key,
 * signature, encoded policy with its deadline); /qiniu takes Qiniu's form upload (token, key,
 * file), refusing a bad or expired token (401) and a key that is taken (614); /files/KEY serves
 * the stored file again (the setting download.base.url points there). Files live in memory.
 */
public class QiniuRoutes {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final byte[] secret = new byte[20];

    QiniuRoutes(final ApiServer s) {
        new SecureRandom().nextBytes(secret);
        s.route("qiniu/token", false, call -> {
            int deadline = (int) (System.currentTimeMillis() / 1000) + 3600;
            String policy = base64(("{\"scope\":\"uploads\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
            JsonObject o = ApiServer.ok();
            o.addProperty("token", "local:" + sign(policy) + ":" + policy);
            o.addProperty("deadline", deadline);
            return o;
        });
        s.context("/qiniu", ex -> {
            Map<String, byte[]> form = multipart(ApiServer.readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
            String token = text(form.get("token")), key = text(form.get("key"));
            String[] parts = token.split(":");
            JsonObject answer = new JsonObject();
            int status = 200;
            // Only the signature and the deadline are checked here. Qiniu also rejects a token
            // whose access key it does not know, and holds the upload to the policy's scope (a
            // bucket, or bucket:key). This stub ignores the first token field and accepts any key
            // under any scope.
            if (parts.length != 3 || !sign(parts[2]).equals(parts[1])) {
                status = 401;
                answer.addProperty("error", "bad token");
            } else if (deadline(parts[2]) < System.currentTimeMillis() / 1000) {
                status = 401;
                answer.addProperty("error", "expired token");
            } else if (key.isEmpty() || form.get("file") == null) {
                status = 400;
                answer.addProperty("error", "key and file are required");
            } else if (files.putIfAbsent(key, form.get("file")) != null) {
                status = 614;
                answer.addProperty("error", "file exists");
            } else {
                answer.addProperty("key", key);
                answer.addProperty("hash", hash(form.get("file")));
            }
            s.log("POST qiniu " + key + " -> " + status);
            ex.getResponseHeaders().set("X-Reqid", s.newToken());
            ApiServer.send(ex, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        s.context("/files/", ex -> {
            byte[] data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            if (data == null) ApiServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ApiServer.send(ex, 200, "application/octet-stream", data);
        });
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long deadline(String policy) {
        Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(policy), StandardCharsets.UTF_8));
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /**
     * Qiniu answers its etag as the hash: a prefix byte before the SHA-1, with large files hashed
     * in blocks. Here the hash is the bare SHA-1 of the whole file in URL-safe Base64, so it
     * differs from Qiniu's hash for the same file.
     */
    private static String hash(byte[] data) {
        try {
            return base64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(body, boundary, 0), next; i >= 0; i = next) {
            next = indexOf(body, boundary, i + boundary.length);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i);
            if (next < 0 || head < 0 || head > next) break;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, i, head - i, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
