// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's state: named {@link Table}s, seeded from `/seed.json` (one array of rows per table;
 * keys starting with "_" are notes). A table not in the seed is made empty on first use. In the
 * seed a text starting with "/" is a path on this server and becomes an absolute URL, and
 * "@date N", "@time N HH:mm[:ss]", "@ms N [HH:mm[:ss]]" are N days from today (negative = past),
 * as "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or epoch ms.
 */
public final class Store {

    private static final Pattern WHEN = Pattern.compile("@(date|time|ms) (-?\\d+)(?: (\\d\\d:\\d\\d(?::\\d\\d)?))?");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final String baseUrl;
    private int serial;

    private Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static Store load(String baseUrl) {
        Store store = new Store(baseUrl);
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            JSONObject seed = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                if (name.startsWith("_")) {
                    continue;
                }
                JSONArray rows = seed.getJSONArray(name);
                Table table = store.table(name);
                for (int i = 0; i < rows.length(); i++) {
                    table.insert((JSONObject) store.resolve(rows.getJSONObject(i)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
        return store;
    }

    public Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            t = new Table();
            tables.put(name, t);
        }
        return t;
    }

    /** A new session token. */
    public static String token() {
        return String.format("%032x", new java.math.BigInteger(128, RANDOM));
    }

    /** A new order number: the time to the second and a running count. */
    public String serial() {
        serial = (serial + 1) % 1000;
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(Clock.now()) + String.format("%03d", serial);
    }

    private Object resolve(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            JSONArray keys = o.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                o.put(keys.getString(i), resolve(o.get(keys.getString(i))));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, resolve(a.get(i)));
            }
        } else if (v instanceof String) {
            String s = (String) v;
            Matcher m = WHEN.matcher(s);
            if (s.startsWith("/")) {
                return baseUrl + s;
            } else if (m.matches()) {
                long ms = Clock.dayOffset(Integer.parseInt(m.group(2)), m.group(3));
                return m.group(1).equals("ms") ? (Object) ms : m.group(1).equals("date") ? Clock.date(ms) : Clock.time(ms);
            }
        }
        return v;
    }
}
