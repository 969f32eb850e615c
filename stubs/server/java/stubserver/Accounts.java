// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Accounts: sign-in and the update check; registration and password reset (also the password change
 * from Settings) with SMS codes the server makes up, keeps and returns, since the app compares them
 * itself (User.Smscode, User.CheckMobile, User.Regis, User.Find). Tables: users, sms_codes, app_version.
 */
final class Accounts {

    /** How long a code stays good. */
    static final long CODE_MS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(ReplacementServer s) {
        s.service("User.Login", Accounts::login);
        s.service("User.GetVersion", Accounts::version);
        s.service("User.Smscode", Accounts::smsCode);
        s.service("User.CheckMobile", Accounts::checkMobile);
        s.service("User.Regis", Accounts::regis);
        s.service("User.Find", Accounts::find);
    }

    /** {"mobile","type":"regis"|"find"} → {"code"}: a new code for that phone and purpose, kept until used. */
    private static JSONObject smsCode(Request req) throws Refusal, JSONException {
        String mobile = mobile(req);
        String type = req.need("type");
        boolean registered = req.store().table("users").first("mobile", mobile) != null;
        if (type.equals("regis") && registered) {
            throw new Refusal("手机号已注册");
        } else if (type.equals("find") && !registered) {
            throw new Refusal("手机号未注册");
        } else if (!type.equals("regis") && !type.equals("find")) {
            throw new Refusal("验证码类型错误");
        }
        Table codes = req.store().table("sms_codes");
        JSONObject old = code(req, mobile, type);
        if (old != null) {
            codes.remove(old);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.insert(new JSONObject().put("mobile", mobile).put("type", type).put("code", code).put("created_ms", Clock.now()));
        return new JSONObject().put("code", code);
    }

    /** {"mobile"} → {"state":"1"} when an account has that phone, else "0". */
    private static JSONObject checkMobile(Request req) throws Refusal, JSONException {
        return new JSONObject().put("state", req.store().table("users").first("mobile", mobile(req)) == null ? "0" : "1");
    }

    /** {"mobile","passwd","code"} → {"userid","token"}: a new account, signed in. */
    private static JSONObject regis(Request req) throws Refusal, JSONException {
        String mobile = mobile(req);
        if (req.store().table("users").first("mobile", mobile) != null) {
            throw new Refusal("手机号已注册");
        }
        String passwd = passwd(req);
        useCode(req, mobile, "regis");
        JSONObject user = req.store().table("users").insert(new JSONObject()
                .put("mobile", mobile).put("passwd", passwd).put("token", Store.token())
                .put("nickname", "羊友" + mobile.substring(7)).put("gender", "1").put("avator", "")
                .put("score", 0).put("created", Clock.time(Clock.now())));
        return new JSONObject().put("userid", user.optString("id")).put("token", user.optString("token"));
    }

    /** {"mobile","passwd","code"} → {}: the new password; the account's session ends. */
    private static JSONObject find(Request req) throws Refusal, JSONException {
        String mobile = mobile(req);
        JSONObject user = req.store().table("users").first("mobile", mobile);
        if (user == null) {
            throw new Refusal("手机号未注册");
        }
        String passwd = passwd(req);
        useCode(req, mobile, "find");
        user.put("passwd", passwd).put("token", "");
        return new JSONObject();
    }

    private static String mobile(Request req) throws Refusal {
        String mobile = req.need("mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal("手机号格式错误");
        }
        return mobile;
    }

    /** The password as the app allows it: 6 to 12 letters or digits. */
    private static String passwd(Request req) throws Refusal {
        String passwd = req.need("passwd");
        if (!passwd.matches("[0-9a-zA-Z]{6,12}")) {
            throw new Refusal("密码须为6-12位字母或数字");
        }
        return passwd;
    }

    private static JSONObject code(Request req, String mobile, String type) {
        for (JSONObject row : req.store().table("sms_codes").where("mobile", mobile)) {
            if (row.optString("type").equals(type)) {
                return row;
            }
        }
        return null;
    }

    /** Checks the code sent with the request against the one kept for the phone, and uses it up. */
    private static void useCode(Request req, String mobile, String type) throws Refusal {
        JSONObject kept = code(req, mobile, type);
        if (kept == null || !kept.optString("code").equals(req.str("code").trim())) {
            throw new Refusal("验证码错误");
        }
        req.store().table("sms_codes").remove(kept);
        if (Clock.now() - kept.optLong("created_ms") > CODE_MS) {
            throw new Refusal("验证码已过期，请重新获取");
        }
    }

    /** {"mobile","passwd"} → a fresh token for the account. */
    private static JSONObject login(Request req) throws Refusal, JSONException {
        JSONObject user = req.store().table("users").first("mobile", req.str("mobile").trim());
        if (user == null) {
            throw new Refusal("手机号未注册");
        }
        if (!user.optString("passwd").equals(req.str("passwd"))) {
            throw new Refusal("密码错误");
        }
        user.put("token", Store.token());
        return new JSONObject().put("userid", user.optString("id")).put("token", user.optString("token"));
    }

    /** {"system":"android"} → the latest version "a.b.c" and its download url. */
    private static JSONObject version(Request req) throws Refusal, JSONException {
        JSONObject v = req.store().table("app_version").first("system", req.has("system") ? req.str("system") : "android");
        if (v == null) {
            throw new Refusal("没有版本信息");
        }
        return new JSONObject().put("version", Table.pick(v, "version", "url"));
    }
}
