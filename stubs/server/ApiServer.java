// Replacement for the app's REST server (the paths of app/api/ApiService.kt and the captcha image), in memory,
// for runs and tests on this machine: ApiServer.start(0) listens on 127.0.0.1; the rules live in Backend.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on com.sun.net.httpserver. Every API answer is the envelope the app's
 * BaseObjectBean reads: {"result": ..., "retcode": 0, "retmsg": ""}; retcode 0 is success. The
 * static hooks (lastCode, captchaAnswer, forceLogout, credit, ...) act on the server started last.
 */
public final class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static volatile ApiServer current;

    private final HttpServer http;
    private final ExecutorService executor;
    final Backend backend;

    private ApiServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.backend = new Backend(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        ApiServer server = new ApiServer(http, executor);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        current = server;
        log("listening on " + server.baseUrl());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's ApiClient takes (ends with a slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        backend.shutdown();
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** The server started last (null when none runs). */
    public static ApiServer current() {
        return current;
    }

    private static Backend live() {
        ApiServer s = current;
        if (s == null) {
            throw new IllegalStateException("ApiServer is not running");
        }
        return s.backend;
    }

    // ---- hooks for tests ----

    /** The last code "sent" to an email address or phone number (by email or SMS), or null. */
    public static String lastCode(String emailOrPhone) {
        return live().lastCode(emailOrPhone);
    }

    /** The pending captcha answer for this captcha id (the device id): set when a captcha is demanded, renewed by each image served. */
    public static String captchaAnswer(String captchaId) {
        return live().captchaAnswer(captchaId);
    }

    /** Makes the next requests of this device answer 100010 until a captcha is confirmed. */
    public static void requireCaptcha(String deviceId) {
        live().requireCaptcha(deviceId);
    }

    /** Ends the account's session: its next request answers 100014 (the handshake needforcelogout "yes"). */
    public static void forceLogout(String email) {
        live().forceLogout(email);
    }

    /** Disables the account: its requests answer 100008. */
    public static void disableAccount(String email) {
        live().disableAccount(email);
    }

    /** Closes the account: its requests answer 200017. */
    public static void closeAccount(String email) {
        live().closeAccount(email);
    }

    /** Adds money to the balance of the account's current team (a bonus bill); returns the new balance. */
    public static String credit(String email, String amount) {
        return live().credit(email, amount);
    }

    /** Ends the free trial of this number now (its trial end moves to the past). */
    public static void expireTrial(String fullNumber) {
        live().expireTrial(fullNumber);
    }

    /** The callPin the server gave the account, or null. */
    public static String callPin(String email) {
        return live().callPinOf(email);
    }

    /** The Firebase push token the account's app last sent (updateToken), or null. */
    public static String firebaseToken(String email) {
        return live().firebaseTokenOf(email);
    }

    /** Shows a notice in the account's next handshakes (newMsg, with a new msgId and the server's img/notice.png). */
    public static void postNotice(String email, int type, String title, String content, String link, int linkType) {
        live().postNotice(email, type, title, content, link, linkType);
    }

    /** Makes every handshake ask for an upgrade (needforceupgrade "yes") with this link; null lifts it. */
    public static void requireUpgrade(String link) {
        live().requireUpgrade(link);
    }

    /** The SIP server the handshake hands out (default 127.0.0.1:5060). */
    public static void setSipServer(String hostAndPort) {
        live().setSipServer(hostAndPort);
    }

    /** Delivers a text from any outside number to a number held on this server; returns the smsId. */
    public static String receiveSms(String fromFullNumber, String toFullNumber, String text) {
        return live().receiveSms(fromFullNumber, toFullNumber, text);
    }

    /** Delivers an MMS with one file (e.g. a voice clip, "voice.wav") from any outside number to a number held on this server; returns the smsId. */
    public static String receiveMms(String fromFullNumber, String toFullNumber, String fileName, byte[] data) {
        return live().receiveMms(fromFullNumber, toFullNumber, fileName, data);
    }

    /** Runs every sending campaign to its end at once (they otherwise send one message per tick). */
    public static void flushTasks() {
        live().flushTasks();
    }

    /** Crash reports received through addCrashReport. */
    public static List<String> crashReports() {
        return live().crashReports();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = Req.read(ex);
            Backend.Reply reply = backend.dispatch(req);
            byte[] body;
            if (reply.bytes != null) {
                body = reply.bytes;
            } else {
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("result", reply.result == null ? new LinkedHashMap<>() : reply.result);
                envelope.put("retcode", reply.retcode);
                envelope.put("retmsg", reply.retmsg == null ? "" : reply.retmsg);
                body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            }
            if (reply.retcode != 0) {
                log(req.method + " " + req.path + " -> " + reply.retcode + " " + reply.retmsg);
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (Throwable t) {
            log("error on " + ex.getRequestURI() + ": " + t);
            byte[] body = GSON.toJson(Map.of("result", Map.of(), "retcode", 100500, "retmsg", "Server error"))
                .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    static void log(String line) {
        System.out.println("[ApiServer] " + line);
    }

    /** One request: the path without the leading slash, query and form fields together, uploaded parts, headers. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        String callPin = "";
        String deviceId = "";
        String language = "";
        String country = "";

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath();
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            r.path = URLDecoder.decode(p, StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.callPin = header(ex, "callPin");
            r.deviceId = header(ex, "deviceId");
            r.language = header(ex, "language");
            r.country = header(ex, "country");
            byte[] body = readAll(ex.getRequestBody());
            String type = header(ex, "Content-Type");
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        private static String header(HttpExchange ex, String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static void parseMultipart(byte[] body, String contentType, Req r) {
            String boundary = null;
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = piece.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.data = data;
                if (part.filename == null) {
                    r.params.put(part.name, new String(data, StandardCharsets.UTF_8));
                } else {
                    r.parts.add(part);
                }
                pos = next;
            }
        }

        private static String attr(String line, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(line);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** An uploaded file of a multipart request. */
    static final class Part {
        String name;
        String filename;
        String contentType = "application/octet-stream";
        byte[] data;
    }

    /** Starts the server on the port given (default 8080) and keeps running. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        Thread.currentThread().join();
    }
}
