// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Food articles: /app/food/list (paged: list and totalPages; only is_show "1" rows are shown).
 * Tables: foods, users.
 */
final class Food {

    static final int PAGE_SIZE = 2;

    private Food() {
    }

    static void register(ReplacementServer s) {
        s.path("/app/food/list", Food::list);
    }

    /** {"page"} → {"list":[{id,nickname,gender,isShow,userId,firstImg,description,title}],"totalPages"}. */
    private static JSONObject list(Request req) throws JSONException {
        List<JSONObject> shown = req.store().table("foods").where("is_show", "1");
        JSONArray list = new JSONArray();
        for (JSONObject food : req.page(shown, PAGE_SIZE)) {
            JSONObject author = req.store().table("users").get(food.opt("user_id"));
            list.put(new JSONObject()
                    .put("id", food.optString("id"))
                    .put("title", food.optString("title"))
                    .put("description", food.optString("description"))
                    .put("firstImg", food.optString("first_img"))
                    .put("isShow", food.optString("is_show"))
                    .put("userId", food.optString("user_id"))
                    .put("nickname", author == null ? "" : author.optString("nickname"))
                    .put("gender", author == null ? "" : author.optString("gender")));
        }
        return new JSONObject().put("list", list).put("totalPages", Request.totalPages(shown.size(), PAGE_SIZE));
    }
}
