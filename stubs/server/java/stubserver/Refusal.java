// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * A refused request: PhalApi endpoints answer `ret` (not 200), the others `result` (not "1"), both
 * with the message. {@code new Refusal("手机号未注册")} gives ret 400 / result "0".
 */
public final class Refusal extends Exception {

    final int ret;
    final String result;

    public Refusal(String message) {
        this(400, "0", message);
    }

    public Refusal(int ret, String result, String message) {
        super(message);
        this.ret = ret;
        this.result = result;
    }

    /** A path endpoint's own result code, e.g. put_order's "2" and "3". */
    public static Refusal result(String result, String message) {
        return new Refusal(400, result, message);
    }

    /** uid/user_id and token don't match a signed-in account. */
    public static Refusal login() {
        return new Refusal(401, "0", "登录已过期，请重新登录");
    }
}
