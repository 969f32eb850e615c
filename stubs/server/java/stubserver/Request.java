// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * One call: its parameters (query, then the JSON or form body over them) and helpers to read them,
 * to tell who is asking and to page lists. Values may come as numbers or as text; both are taken.
 */
public final class Request {

    private final ReplacementServer server;
    private final String path;
    private final JSONObject params;

    Request(ReplacementServer server, String path, JSONObject params) {
        this.server = server;
        this.path = path;
        this.params = params;
    }

    public String path() {
        return path;
    }

    public JSONObject params() {
        return params;
    }

    public Store store() {
        return server.store();
    }

    /** An absolute URL on this server for a path such as "/img/m1.png". */
    public String url(String path) {
        return server.baseUrl() + path;
    }

    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    /** The value as text; "" when absent. */
    public String str(String key) {
        Object v = params.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    /** The value as text; refused with a message when absent. */
    public String need(String key) throws Refusal {
        String v = str(key);
        if (v.isEmpty()) {
            throw new Refusal("缺少参数" + key);
        }
        return v;
    }

    /** The value as a whole number (JSON number or text such as "3" or "3.0"); def when absent or not a number. */
    public long num(String key, long def) {
        try {
            return (long) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A list value: a JSON array, the text of one, or "a,b,c". */
    public JSONArray list(String key) throws JSONException {
        Object v = params.opt(key);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        String s = str(key).trim();
        if (s.startsWith("[")) {
            return new JSONArray(s);
        }
        JSONArray a = new JSONArray();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                a.put(part.trim());
            }
        }
        return a;
    }

    /** The asking user's id as sent, under "uid" or "user_id" (unchecked; for calls without a token). */
    public String uid() {
        return has("uid") ? str("uid") : str("user_id");
    }

    /** The asking user's row, after checking uid/user_id and token; refused otherwise. */
    public JSONObject user() throws Refusal {
        JSONObject u = userIfAny();
        if (u == null) {
            throw Refusal.login();
        }
        return u;
    }

    /** The asking user's row if uid/user_id and token match one, else null (calls where signing in is optional). */
    public JSONObject userIfAny() {
        JSONObject u = store().table("users").get(uid());
        return u != null && has("token") && str("token").equals(u.optString("token")) ? u : null;
    }

    /** The page asked for ("page", from 1). */
    public int page() {
        return (int) Math.max(1, num("page", 1));
    }

    /** The rows of the asked page; empty past the end. */
    public <T> List<T> page(List<T> rows, int size) {
        int from = (page() - 1) * size;
        return from >= rows.size() ? Collections.<T>emptyList() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    public static int totalPages(int count, int size) {
        return (count + size - 1) / size;
    }
}
