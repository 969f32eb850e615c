// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Me and settings: User.GetUser, saving the profile and the avatar, addresses (User.GetAddr,
 * User.AddAddr, User.EditAddr, User.DelAddr) and feedback (/app/feedback/send_msg). Tables: users,
 * addresses, feedback.
 */
final class Me {

    private Me() {
    }

    static void register(ReplacementServer s) {
        s.service("User.GetUser", Me::getUser);
    }

    /** {"uid","token"} → userinfo{score, gender, nickname, created, mobile, avator}. */
    private static JSONObject getUser(Request req) throws Refusal, JSONException {
        return new JSONObject().put("userinfo",
                Table.pick(req.user(), "score", "gender", "nickname", "created", "mobile", "avator"));
    }
}
