// Stands in for the app's backend server, which can't be had.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's backend server, which can't be had: one local HTTP server that answers
 * both of the app's API families on one port. `/freesheeps/` and `/api/` are dispatched on the
 * query parameter `service` (e.g. `User.Login`) and answer `{"ret":200,"data":{..},"msg":""}`;
 * `/app/...`, `/web/...` (and the shop's own `/admin/...`) are dispatched on the path and answer
 * `{"result":"1","message":"","data":{..}}`; `/img/...` answers a tiny generated PNG and
 * `/download/...` the update package that an app_version row names. Every answer is HTTP 200;
 * a refusal is another ret/result with a Chinese message. State lives in memory in a {@link Store}
 * seeded from the class-path resource `/seed.json` at each start. The endpoints are registered by
 * one class per area (Accounts, Home, Shop, Sheep, Moments, Me, Food), each with
 * {@link #service} or {@link #path} and a {@link Handler}.
 */
public final class ReplacementServer {

    private final HttpServer http;
    private final String baseUrl;
    private final Store store;
    private final Map<String, Handler> services = new HashMap<String, Handler>();
    private final Map<String, Handler> paths = new HashMap<String, Handler>();

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = Store.load(baseUrl);
        Accounts.register(this);
        Home.register(this);
        Shop.register(this);
        Sheep.register(this);
        Moments.register(this);
        Me.register(this);
        Food.register(this);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a fresh server on the port (0 = a free one). */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a PhalApi-style endpoint (`/freesheeps/` or `/api/`, `?service=name`). */
    public void service(String name, Handler handler) {
        services.put(name, handler);
    }

    /** Registers a path endpoint (`/app/...`, `/web/...`, `/admin/...`). */
    public void path(String path, Handler handler) {
        paths.put(path, handler);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean phal = path.equals("/freesheeps") || path.startsWith("/freesheeps/")
                || path.equals("/api") || path.startsWith("/api/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/img/")) {
                body = png(path);
                type = "image/png";
            } else if (path.startsWith("/download/")) {
                body = apk(path);
                type = "application/vnd.android.package-archive";
            } else {
                JSONObject params;
                try {
                    params = params(ex);
                } catch (JSONException e) {
                    throw new Refusal("请求格式错误");
                }
                body = reply(phal, path, params);
            }
        } catch (Refusal r) {
            body = envelope(phal, r.ret, r.result, r.getMessage(), new JSONObject());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] reply(boolean phal, String path, JSONObject params) {
        if (!phal && path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Request req = new Request(this, path, params);
        Handler handler = phal ? services.get(req.str("service")) : paths.get(path);
        try {
            if (handler == null) {
                throw new Refusal(404, "0", "未知的接口：" + (phal ? req.str("service") : path));
            }
            JSONObject data;
            synchronized (store) {
                data = handler.handle(req);
            }
            return envelope(phal, 200, "1", "", data == null ? new JSONObject() : data);
        } catch (Refusal r) {
            return envelope(phal, r.ret, r.result, r.getMessage(), new JSONObject());
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            return envelope(phal, 500, "0", "服务器错误", new JSONObject());
        }
    }

    private static byte[] envelope(boolean phal, int ret, String result, String msg, JSONObject data) {
        try {
            JSONObject o = phal
                    ? new JSONObject().put("ret", ret).put("data", clean(data)).put("msg", msg)
                    : new JSONObject().put("result", result).put("message", msg).put("data", clean(data));
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No JSON null goes out (the app reads it as "null"), and whole doubles go out as integers. */
    private static Object clean(Object v) throws JSONException {
        if (v == null || v == JSONObject.NULL) {
            return "";
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            JSONObject c = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, clean(o.opt(k)));
            }
            return c;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            JSONArray c = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                c.put(clean(a.opt(i)));
            }
            return c;
        }
        if ((v instanceof Double || v instanceof Float) && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            return ((Number) v).longValue();
        }
        return v;
    }

    /** Query parameters, then the body (JSON object or form fields) over them. */
    private static JSONObject params(HttpExchange ex) throws IOException, JSONException {
        JSONObject p = new JSONObject();
        form(p, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, json.get(k));
            }
        } else {
            form(p, body);
        }
        return p;
    }

    private static void form(JSONObject p, String s) throws UnsupportedEncodingException, JSONException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            if (!k.isEmpty()) {
                p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** The update package an app_version row's url names: a small zip holding its version. */
    private byte[] apk(String path) throws IOException, Refusal {
        JSONObject v;
        synchronized (store) {
            v = store.table("app_version").first("url", baseUrl + path);
        }
        if (v == null) {
            throw new Refusal("没有这个安装包");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(v.optString("version").getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour taken from the path, so every image URL on this server loads. */
    private static byte[] png(String path) throws IOException {
        int c = path.hashCode() | 0x404040;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % 49;
            raw[i] = x == 0 ? 0 : (byte) (c >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
