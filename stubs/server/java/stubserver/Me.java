// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Me and settings: the profile (User.GetUser; User.EditUser saves it, the avatar coming through
 * the shared picture upload in Moments), addresses (User.AddAddr, User.EditAddr, User.DelAddr;
 * User.GetAddr is the shop's), favourites (User.GetFavorite, User.DelFavorite) and feedback
 * (/app/feedback/send_msg). Tables: users, addresses, favorites, products, feedback.
 */
final class Me {

    /** The address book holds at most this many rows (the app stops adding there too). */
    static final int MAX_ADDRESSES = 6;

    private static final String[] ADDRESS_KEYS = {"recipients", "mobile", "province", "city", "county", "detail", "zipcode"};

    private Me() {
    }

    static void register(ReplacementServer s) {
        s.service("User.GetUser", Me::getUser);
        s.service("User.EditUser", Me::editUser);
        s.service("User.AddAddr", Me::addAddr);
        s.service("User.EditAddr", Me::editAddr);
        s.service("User.DelAddr", Me::delAddr);
        s.service("User.GetFavorite", Me::getFavorite);
        s.service("User.DelFavorite", Me::delFavorite);
        s.path("/app/feedback/send_msg", Me::feedback);
    }

    /** {"uid","token"} → userinfo{score, gender, nickname, created, mobile, avator}. */
    private static JSONObject getUser(Request req) throws Refusal, JSONException {
        return new JSONObject().put("userinfo",
                Table.pick(req.user(), "score", "gender", "nickname", "created", "mobile", "avator"));
    }

    /** {"uid","token","nickname","mobile","gender","avator"?} → userinfo as saved; the mobile stays one account's. */
    private static JSONObject editUser(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        String nickname = req.str("nickname").trim();
        String mobile = req.str("mobile").trim();
        if (nickname.isEmpty()) {
            throw new Refusal("昵称不能为空");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        JSONObject owner = req.store().table("users").first("mobile", mobile);
        if (owner != null && owner != user) {
            throw new Refusal("该手机号已被使用");
        }
        user.put("nickname", nickname).put("mobile", mobile).put("gender", "1".equals(req.str("gender")) ? "1" : "0");
        if (req.has("avator")) {
            user.put("avator", req.str("avator"));
        }
        return new JSONObject().put("userinfo",
                Table.pick(user, "score", "gender", "nickname", "created", "mobile", "avator"));
    }

    /** {"uid","token",recipients,mobile,province,city,county,detail,zipcode,isDefault} → {"id"}. */
    private static JSONObject addAddr(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        Table addresses = req.store().table("addresses");
        if (addresses.where("uid", user.opt("id")).size() >= MAX_ADDRESSES) {
            throw new Refusal("最多可添加" + MAX_ADDRESSES + "个收货地址");
        }
        JSONObject row = new JSONObject().put("uid", user.opt("id")).put("country", "中国").put("isDefault", "0")
                .put("created", Clock.time(Clock.now()));
        fillAddress(req, row);
        addresses.insert(row);
        setDefault(req, row, "1".equals(req.str("isDefault")));
        return new JSONObject().put("id", row.optString("id"));
    }

    /** As AddAddr with "aid"; a field left out keeps its value. */
    private static JSONObject editAddr(Request req) throws Refusal, JSONException {
        JSONObject row = ownAddress(req);
        fillAddress(req, row);
        setDefault(req, row, "1".equals(req.str("isDefault")));
        return new JSONObject().put("id", row.optString("id"));
    }

    /** {"uid","token","aid"} → {}; when the default goes, the user's first other address becomes the default. */
    private static JSONObject delAddr(Request req) throws Refusal, JSONException {
        JSONObject row = ownAddress(req);
        req.store().table("addresses").remove(row);
        setDefault(req, row, false);
        return new JSONObject();
    }

    private static JSONObject ownAddress(Request req) throws Refusal {
        JSONObject user = req.user();
        JSONObject row = req.store().table("addresses").get(req.str("aid"));
        if (row == null || !row.optString("uid").equals(user.optString("id"))) {
            throw new Refusal("地址不存在");
        }
        return row;
    }

    /** Takes the sent fields over the row's, then checks the whole address. */
    private static void fillAddress(Request req, JSONObject row) throws Refusal, JSONException {
        JSONObject next = new JSONObject(row.toString());
        for (String k : ADDRESS_KEYS) {
            if (req.params().has(k)) {
                next.put(k, req.str(k).trim());
            }
        }
        if (next.optString("recipients").isEmpty()) {
            throw new Refusal("收货人不能为空");
        }
        if (!next.optString("mobile").matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        if (next.optString("province").isEmpty() || next.optString("city").isEmpty() || next.optString("county").isEmpty()) {
            throw new Refusal("请选择所在地区");
        }
        if (next.optString("detail").isEmpty()) {
            throw new Refusal("详细地址不能为空");
        }
        for (String k : ADDRESS_KEYS) {
            row.put(k, next.optString(k));
        }
        row.put("modified", Clock.time(Clock.now()));
    }

    /**
     * The default rule: a user with addresses has exactly one default. Making `row` the default clears
     * the flag on the user's others; if none is left with it, the first one takes it.
     */
    private static void setDefault(Request req, JSONObject row, boolean makeDefault) throws JSONException {
        List<JSONObject> mine = req.store().table("addresses").where("uid", row.opt("uid"));
        JSONObject first = null;
        boolean any = false;
        for (JSONObject a : mine) {
            if (makeDefault) {
                a.put("isDefault", a == row ? "1" : "0");
            }
            any |= "1".equals(a.optString("isDefault"));
            first = first == null ? a : first;
        }
        if (!any && first != null) {
            first.put("isDefault", "1");
        }
    }

    /** {"uid","token"} → favorite: the user's favourites, newest first, with the product's fields ("id" = the product's). */
    private static JSONObject getFavorite(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        List<JSONObject> mine = new ArrayList<JSONObject>(req.store().table("favorites").where("uid", user.opt("id")));
        JSONArray list = new JSONArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject fav = mine.get(i);
            JSONObject product = req.store().table("products").get(fav.opt("pid"));
            if (product != null) {
                list.put(Table.pick(product, "id", "products", "intro", "sale", "image")
                        .put("pr_id", product.optString("id")).put("fid", fav.optString("id"))
                        .put("created", fav.optString("created")).put("modified", fav.optString("modified")));
            }
        }
        return new JSONObject().put("favorite", list);
    }

    /** {"uid","token","fid":[...]} → {"deleted": n}: drops those of the user's favourites. */
    private static JSONObject delFavorite(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONArray fids = req.list("fid");
        if (fids.length() == 0) {
            throw new Refusal("请选择要删除的收藏");
        }
        Table favorites = req.store().table("favorites");
        int deleted = 0;
        for (int i = 0; i < fids.length(); i++) {
            JSONObject fav = favorites.get(fids.optString(i));
            if (fav != null && fav.optString("uid").equals(user.optString("id")) && favorites.remove(fav)) {
                deleted++;
            }
        }
        if (deleted == 0) {
            throw new Refusal("收藏不存在");
        }
        return new JSONObject().put("deleted", deleted);
    }

    /** {"user_id","token","content","type"} → {"id"} of the stored feedback. */
    private static JSONObject feedback(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        String content = req.str("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("反馈内容不能为空");
        }
        JSONObject row = req.store().table("feedback").insert(new JSONObject().put("user_id", user.opt("id"))
                .put("content", content).put("type", req.has("type") ? req.str("type") : "1")
                .put("created", Clock.time(Clock.now())));
        return new JSONObject().put("id", row.optString("id"));
    }
}
