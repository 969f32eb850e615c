// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts: sign-in and the update check (done); registration and password reset with SMS codes the
 * server makes up and returns (User.Smscode, User.CheckMobile, User.Regis, User.Find, table
 * sms_codes) and the password change. Tables: users, app_version.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(ReplacementServer s) {
        s.service("User.Login", Accounts::login);
        s.service("User.GetVersion", Accounts::version);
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
