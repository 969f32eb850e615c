// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Sheep circle (moments): /app/sheep_circle/list, /app/sheep_circle/show_user_circle,
 * /web/circle/single, /app/comment, /app/share_circle, User.DigMoment, publishing a moment
 * (/app/sheep_circle/publish) and the picture upload that the app's screens share
 * (/app/upload/image: moment pictures, avatars, sheep heads).
 * Tables: moments, moment_media, moment_likes, moment_comments, uploads, users.
 */
final class Moments {

    static final int PAGE_SIZE = 3;
    /** Comments sent with a feed row; the app adds a summary row from the count. */
    static final int FEED_COMMENTS = 10;
    static final int MAX_PICTURES = 9;

    private Moments() {
    }

    static void register(ReplacementServer s) {
        s.path("/app/sheep_circle/list", Moments::list);
        s.path("/app/sheep_circle/show_user_circle", Moments::userCircle);
        s.path("/web/circle/single", Moments::single);
        s.path("/app/comment", Moments::comment);
        s.path("/app/share_circle", Moments::share);
        s.service("User.DigMoment", Moments::dig);
        s.path("/app/sheep_circle/publish", Moments::publish);
        s.path("/app/upload/image", Moments::upload);
    }

    /** {"user_id","token","page"} → {"circleList":[..]} newest first, and on page 1 the viewer as "me". */
    private static JSONObject list(Request req) throws Refusal, JSONException {
        JSONObject me = req.user();
        JSONObject data = feed(req, req.store().table("moments").rows());
        if (req.page() == 1) {
            data.put("me", person(me));
        }
        return data;
    }

    /** {"user_id","token","page","show_user_id"} → that user's moments; on page 1 "user" (shown) and "me". */
    private static JSONObject userCircle(Request req) throws Refusal, JSONException {
        JSONObject me = req.user();
        JSONObject shown = req.store().table("users").get(req.need("show_user_id"));
        if (shown == null) {
            throw new Refusal("用户不存在");
        }
        JSONObject data = feed(req, req.store().table("moments").where("user_id", shown.opt("id")));
        if (req.page() == 1) {
            data.put("user", person(shown)).put("me", person(me));
        }
        return data;
    }

    /** {"mid"} → {"circle_info":{..},"media":[{url}],"digs":[{nickname,id}],"comment":[..]}; no sign-in. */
    private static JSONObject single(Request req) throws Refusal, JSONException {
        JSONObject moment = moment(req);
        Store store = req.store();
        JSONArray digs = new JSONArray();
        for (JSONObject like : store.table("moment_likes").where("mid", moment.opt("id"))) {
            JSONObject u = store.table("users").get(like.opt("user_id"));
            digs.put(new JSONObject().put("id", like.optString("user_id")).put("nickname", u == null ? "" : u.optString("nickname")));
        }
        return new JSONObject().put("circle_info", info(store, moment))
                .put("media", media(store, moment)).put("digs", digs)
                .put("comment", comments(store, moment, Integer.MAX_VALUE));
    }

    /** P22 {"uid","token","mid"}: one like per user and moment. */
    private static JSONObject dig(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject moment = moment(req);
        Table likes = req.store().table("moment_likes");
        for (JSONObject like : likes.where("mid", moment.opt("id"))) {
            if (like.optString("user_id").equals(user.optString("id"))) {
                throw new Refusal("已经点赞");
            }
        }
        likes.insert(new JSONObject().put("mid", moment.opt("id")).put("user_id", user.opt("id")).put("created", Clock.now()));
        return new JSONObject().put("dig", likes.where("mid", moment.opt("id")).size());
    }

    /** {"user_id","token","mid","content","to_user_id":"0" or the replied user} → the new comment. */
    private static JSONObject comment(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject moment = moment(req);
        String content = req.str("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("请输入评论内容");
        }
        long to = req.num("to_user_id", 0);
        if (to != 0 && req.store().table("users").get(to) == null) {
            throw new Refusal("回复的用户不存在");
        }
        JSONObject row = req.store().table("moment_comments").insert(new JSONObject().put("mid", moment.opt("id"))
                .put("user_id", user.opt("id")).put("to_user_id", to).put("content", content).put("created", Clock.now()));
        return comment(req.store(), row);
    }

    /** J39 {"uid","token","mid"}: the moment was shared once more. */
    private static JSONObject share(Request req) throws Refusal, JSONException {
        req.user();
        JSONObject moment = moment(req);
        moment.put("share_count", moment.optInt("share_count") + 1);
        return new JSONObject().put("shareCount", moment.optInt("share_count"));
    }

    /**
     * {"user_id","token","content","location","media":[urls]}: a new moment. The pictures must be
     * the user's own uploads; text or a picture is needed.
     */
    private static JSONObject publish(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        String content = req.str("content").trim();
        JSONArray urls = req.list("media");
        if (content.isEmpty() && urls.length() == 0) {
            throw new Refusal("请输入内容或选择图片");
        }
        if (urls.length() > MAX_PICTURES) {
            throw new Refusal("最多选择9张图片");
        }
        Table uploads = req.store().table("uploads");
        for (int i = 0; i < urls.length(); i++) {
            JSONObject up = uploads.first("url", urls.optString(i));
            if (up == null || !up.optString("user_id").equals(user.optString("id"))) {
                throw new Refusal("图片未上传");
            }
        }
        JSONObject moment = req.store().table("moments").insert(new JSONObject().put("user_id", user.opt("id"))
                .put("content", content).put("mtype", "1").put("location", req.str("location").trim())
                .put("created_ms", Clock.now()).put("share_count", 0));
        for (int i = 0; i < urls.length(); i++) {
            req.store().table("moment_media").insert(new JSONObject().put("mid", moment.opt("id"))
                    .put("url", urls.optString(i)).put("sort", i + 1));
        }
        return new JSONObject().put("id", moment.optString("id"));
    }

    /**
     * {"user_id","token","name","image":base64,"old_url"?} → {"url"}: stores a picture (PNG, JPEG,
     * GIF, BMP or WebP) under a new /img/ URL; a replaced upload of the same user is dropped.
     */
    private static JSONObject upload(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(req.need("image"));
        } catch (IllegalArgumentException e) {
            throw new Refusal("图片数据错误");
        }
        String ext = kind(image);
        if (ext == null) {
            throw new Refusal("不支持的图片格式");
        }
        Table uploads = req.store().table("uploads");
        JSONObject old = uploads.first("url", req.str("old_url"));
        if (old != null && old.optString("user_id").equals(user.optString("id"))) {
            uploads.remove(old);
        }
        JSONObject row = uploads.insert(new JSONObject().put("user_id", user.opt("id")).put("name", req.str("name"))
                .put("size", image.length).put("created", Clock.now()));
        row.put("url", req.url("/img/upload/" + user.optString("id") + "-" + row.optString("id") + "." + ext));
        return new JSONObject().put("url", row.optString("url"));
    }

    /** The file type from its first bytes, or null when it is no picture. */
    private static String kind(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), java.nio.charset.StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) {
            return "png";
        } else if (head.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        } else if (head.startsWith("GIF8")) {
            return "gif";
        } else if (head.startsWith("BM") && b.length > 26) {
            return "bmp";
        } else if (head.startsWith("RIFF") && head.endsWith("WEBP")) {
            return "webp";
        }
        return null;
    }

    private static JSONObject moment(Request req) throws Refusal {
        JSONObject moment = req.store().table("moments").get(req.num("mid", -1));
        if (moment == null) {
            throw new Refusal("该消息不存在");
        }
        return moment;
    }

    /** One page of the moments, newest first, as feed rows. */
    private static JSONObject feed(Request req, List<JSONObject> moments) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>(moments);
        Collections.sort(sorted, (a, b) -> a.optLong("created_ms") != b.optLong("created_ms")
                ? Long.compare(b.optLong("created_ms"), a.optLong("created_ms")) : Long.compare(b.optLong("id"), a.optLong("id")));
        Store store = req.store();
        JSONArray list = new JSONArray();
        for (JSONObject m : req.page(sorted, PAGE_SIZE)) {
            JSONArray digs = new JSONArray();
            for (JSONObject like : store.table("moment_likes").where("mid", m.opt("id"))) {
                JSONObject u = store.table("users").get(like.opt("user_id"));
                digs.put(new JSONObject().put("userId", like.optString("user_id")).put("nickname", u == null ? "" : u.optString("nickname")));
            }
            list.put(info(store, m).put("media", media(store, m)).put("digs", digs)
                    .put("momentList", comments(store, m, FEED_COMMENTS)));
        }
        return new JSONObject().put("circleList", list);
    }

    /** The moment's own fields with its author, like, comment and share counts. */
    private static JSONObject info(Store store, JSONObject m) throws JSONException {
        JSONObject author = store.table("users").get(m.opt("user_id"));
        return new JSONObject().put("id", m.optString("id")).put("content", m.optString("content"))
                .put("created", String.valueOf(m.optLong("created_ms"))).put("shareCount", m.optString("share_count", "0"))
                .put("dis", String.valueOf(store.table("moment_comments").where("mid", m.opt("id")).size()))
                .put("mtype", m.optString("mtype")).put("location", m.optString("location"))
                .put("dig", String.valueOf(store.table("moment_likes").where("mid", m.opt("id")).size()))
                .put("userId", m.optString("user_id"))
                .put("nickname", author == null ? "" : author.optString("nickname"))
                .put("avator", author == null ? "" : author.optString("avator"));
    }

    private static JSONArray media(Store store, JSONObject m) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>(store.table("moment_media").where("mid", m.opt("id")));
        Collections.sort(rows, (a, b) -> Integer.compare(a.optInt("sort"), b.optInt("sort")));
        JSONArray media = new JSONArray();
        for (JSONObject row : rows) {
            media.put(new JSONObject().put("url", row.optString("url")));
        }
        return media;
    }

    /** The first max comments of the moment, oldest first. */
    private static JSONArray comments(Store store, JSONObject m, int max) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : store.table("moment_comments").where("mid", m.opt("id"))) {
            if (list.length() < max) {
                list.put(comment(store, c));
            }
        }
        return list;
    }

    /** A comment as the app reads it: ids and genders as numbers, fid = the replied user (0 for none). */
    private static JSONObject comment(Store store, JSONObject c) throws JSONException {
        JSONObject from = store.table("users").get(c.opt("user_id"));
        JSONObject to = store.table("users").get(c.opt("to_user_id"));
        return new JSONObject().put("id", c.optInt("id")).put("mid", c.optInt("mid")).put("fid", c.optInt("to_user_id"))
                .put("userId", c.optInt("user_id")).put("content", c.optString("content"))
                .put("fromUserNickname", from == null ? "" : from.optString("nickname"))
                .put("fromUserAvator", from == null ? "" : from.optString("avator"))
                .put("fromUserGender", from == null ? 0 : from.optInt("gender"))
                .put("toUserNickname", to == null ? "" : to.optString("nickname"))
                .put("toUserAvator", to == null ? "" : to.optString("avator"))
                .put("toUserGender", to == null ? 0 : to.optInt("gender"));
    }

    private static JSONObject person(JSONObject u) throws JSONException {
        return Table.pick(u, "id", "nickname", "gender", "avator");
    }
}
