// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One table of the {@link Store}: rows are JSON objects keyed by "id"; values compare as text. */
public final class Table {

    private final List<JSONObject> rows = new ArrayList<JSONObject>();

    /** The live rows, in insertion order. */
    public List<JSONObject> rows() {
        return rows;
    }

    public JSONObject get(Object id) {
        return first("id", id);
    }

    public JSONObject first(String key, Object value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> where(String key, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.optString(key).equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    /** Adds the row, giving it the next integer "id" unless it has one; returns it. */
    public JSONObject insert(JSONObject row) throws JSONException {
        if (!row.has("id")) {
            long max = 0;
            for (JSONObject r : rows) {
                max = Math.max(max, r.optLong("id"));
            }
            row.put("id", max + 1);
        }
        rows.add(row);
        return row;
    }

    public boolean remove(JSONObject row) {
        return rows.remove(row);
    }

    /** A copy of the row with only these keys; a missing key becomes "". */
    public static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = row.opt(k);
            o.put(k, v == null || v == JSONObject.NULL ? "" : v);
        }
        return o;
    }
}
