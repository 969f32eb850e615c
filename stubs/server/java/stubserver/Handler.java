// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** One endpoint: the request's parameters in, the reply's `data` object out, or a {@link Refusal}. */
public interface Handler {
    JSONObject handle(Request req) throws Refusal, JSONException;
}
