// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Home: /app/hm/home_info (hot products, the latest moments with their media, likes and comments
 * counted, banners, page images, and whether the user has a free sheep) and /app/sheep/is_claim
 * (whether the user owns a paid sheep). Tables: products, moments, moment_media, moment_likes,
 * moment_comments, banners, page_imgs, fic_sheep, sheep, users.
 */
final class Home {

    static final int HOT_PRODUCTS = 4;
    static final int LATEST_MOMENTS = 3;

    private Home() {
    }

    static void register(ReplacementServer s) {
        s.path("/app/hm/home_info", Home::homeInfo);
        s.path("/app/sheep/is_claim", Home::isClaim);
    }

    /** {"user_id","token"} → page_img, is_claim (a free sheep), show_info{productsList, momentsList}, activity_img. */
    private static JSONObject homeInfo(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        Store store = req.store();
        List<JSONObject> hot = new ArrayList<JSONObject>(store.table("products").where("is_show", "1"));
        hot.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("count")).reversed());
        JSONArray products = new JSONArray();
        for (JSONObject p : hot.subList(0, Math.min(HOT_PRODUCTS, hot.size()))) {
            products.put(Table.pick(p, "id", "image", "unit", "number", "count", "products", "sale"));
        }
        List<JSONObject> latest = new ArrayList<JSONObject>(store.table("moments").rows());
        latest.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("created_ms")).reversed());
        JSONArray moments = new JSONArray();
        for (JSONObject m : latest.subList(0, Math.min(LATEST_MOMENTS, latest.size()))) {
            JSONObject author = store.table("users").get(m.opt("user_id"));
            List<JSONObject> media = new ArrayList<JSONObject>(store.table("moment_media").where("mid", m.opt("id")));
            media.sort(Comparator.comparingLong((JSONObject x) -> x.optLong("sort")));
            JSONArray urls = new JSONArray();
            for (JSONObject x : media) {
                urls.put(Table.pick(x, "url"));
            }
            moments.put(new JSONObject()
                    .put("id", m.optString("id"))
                    .put("content", m.optString("content"))
                    .put("created", String.valueOf(m.optLong("created_ms")))
                    .put("nickname", author == null ? "" : author.optString("nickname"))
                    .put("avator", author == null ? "" : author.optString("avator"))
                    .put("dis", String.valueOf(store.table("moment_comments").where("mid", m.opt("id")).size()))
                    .put("dig", String.valueOf(store.table("moment_likes").where("mid", m.opt("id")).size()))
                    .put("shareCount", String.valueOf(m.optInt("share_count")))
                    .put("media", urls));
        }
        JSONArray pageImg = new JSONArray();
        for (JSONObject p : store.table("page_imgs").rows()) {
            pageImg.put(Table.pick(p, "id", "pageType", "url"));
        }
        JSONArray banners = new JSONArray();
        for (JSONObject b : store.table("banners").rows()) {
            banners.put(Table.pick(b, "id", "activityId", "url", "activityUrl", "activityType"));
        }
        boolean free = store.table("fic_sheep").first("owner_user_id", user.opt("id")) != null;
        return new JSONObject().put("page_img", pageImg).put("is_claim", free ? "1" : "0")
                .put("show_info", new JSONObject().put("productsList", products).put("momentsList", moments))
                .put("activity_img", banners);
    }

    /** {"user_id","token"} → is_claim "1" when the user owns a paid sheep. */
    private static JSONObject isClaim(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        boolean owns = req.store().table("sheep").first("owner_user_id", user.opt("id")) != null;
        return new JSONObject().put("is_claim", owns ? "1" : "0");
    }
}
