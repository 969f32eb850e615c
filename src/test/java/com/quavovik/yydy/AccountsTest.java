/*
 * Drives the account screens through their views under Robolectric, against the server that
 * AppTestCase starts. It then checks the server's users table and the signed-in id and token kept
 * by FreeSheep. Verification codes are read from the server's sms_codes table by code(), which
 * types the phone, taps get code and waits for the button to be disabled. The private helpers fill
 * the password form, log in, and type by setting each EditText's text directly. reset runs the
 * whole password screen and waits for its success toast.
 */
package com.quavovik.yydy;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavovik.yydy.activity.SettingActivity;
import com.quavovik.yydy.activity.forgetpwd.PasswordActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.register.RegiestActivity;
import com.quavovik.yydy.activity.register.Register;
import com.quavovik.yydy.dialog.DialogLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Register, reset a forgotten password and change the password, with the codes the server makes up. */
public class AccountsTest extends AppTestCase {

    /**
     * This phone has no row in the users table at the start, which the assertNull after the
     * refusals confirms, so registering it creates a new row.
     */
    private static final String NEW_PHONE = "13700000005";

    @Test
    public void registerCreatesTheAccountAndSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_btn).performClick();
        // The register button makes the login screen start RegiestActivity. next waits for that
        // intent and builds the screen from it.
        RegiestActivity reg = next(RegiestActivity.class);
        type(reg, R.id.register_code_et, code(reg, NEW_PHONE, "regis"));
        fill(reg, "lamb2024", "lamb2024", true);
        reg.findViewById(R.id.register_register_btn).performClick();
        // A successful registration goes straight to the main screen. The stored user's id and
        // token must then match those kept in FreeSheep.
        started(MainActivity.class);

        JSONObject user = users().first("mobile", NEW_PHONE);
        assertEquals("lamb2024", user.optString("passwd"));
        assertEquals(user.optString("id"), FreeSheep.getInstance().getUserId_2());
        assertEquals(user.optString("token"), FreeSheep.getInstance().getToken());
    }

    /** The registration's own answer keeps the new account's id and its token. */
    @Test
    public void registeringKeepsTheIdAndToken() throws Exception {
        RegiestActivity reg = Robolectric.buildActivity(RegiestActivity.class).setup().get();
        JSONObject form = new JSONObject().put("mobile", NEW_PHONE).put("passwd", "lamb2024").put("code", code(reg, NEW_PHONE, "regis"));
        boolean[] done = new boolean[1];
        // Uses the Register class on its own, with the same registration service the screen calls.
        // The listener flag lets waitUntil run the looper until the answer has been handled.
        Register register = new Register(new DialogLoadingDialog(reg));
        register.setOnRegisterListener(() -> done[0] = true);
        register.register(form, server.baseUrl() + "/freesheeps/?service=User.Regis", "1");
        waitUntil(() -> done[0]);
        JSONObject user = users().first("mobile", NEW_PHONE);
        assertEquals(user.optString("id"), FreeSheep.getInstance().getUserId_2());
        assertEquals(user.optString("token"), FreeSheep.getInstance().getToken());
    }

    /** What the register screen checks before it asks, and the server's refusal of a phone already registered. */
    @Test
    public void registerRefusals() throws Exception {
        RegiestActivity reg = Robolectric.buildActivity(RegiestActivity.class).setup().get();
        // The screen's own checks come first: an empty phone and then a malformed one are each
        // refused with a toast before anything is sent. A phone that is already in the users table
        // is then refused by the server.
        type(reg, R.id.register_phone_et, "");
        reg.findViewById(R.id.register_get_code_tv).performClick();
        assertEquals(reg.getString(R.string.register_input_phone_toast), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone_et, "2380000000");
        reg.findViewById(R.id.register_get_code_tv).performClick();
        assertEquals(reg.getString(R.string.register_input_right_phone_toast), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone_et, "13800000001");
        reg.findViewById(R.id.register_get_code_tv).performClick();
        waitUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        String code = code(reg, NEW_PHONE, "regis");
        // Each row holds a code, a password, the repeated password, an agree flag (non-empty means
        // ticked) and the expected toast. Each row breaks one rule: a wrong code, passwords that
        // differ, a short password, or the agreement left unticked.
        String[][] refused = {
                {"000000", "lamb2024", "lamb2024", "y", reg.getString(R.string.register_msg_code_error)},
                {code, "lamb2024", "lamb2025", "y", reg.getString(R.string.register_pwd_equals_toast)},
                {code, "lamb5", "lamb5", "y", reg.getString(R.string.register_pwd_length_toast)},
                {code, "lamb2024", "lamb2024", "", reg.getString(R.string.register_nal_agree_toast)},
        };
        for (String[] r : refused) {
            type(reg, R.id.register_code_et, r[0]);
            fill(reg, r[1], r[2], !r[3].isEmpty());
            reg.findViewById(R.id.register_register_btn).performClick();
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms may have created the account.
        assertNull(users().first("mobile", NEW_PHONE));

        // Inserting the phone by hand makes the server's duplicate check refuse an otherwise valid
        // form. The stored password staying as inserted proves the row was not overwritten.
        users().insert(new JSONObject().put("mobile", NEW_PHONE).put("passwd", "other99"));
        type(reg, R.id.register_code_et, code);
        fill(reg, "lamb2024", "lamb2024", true);
        reg.findViewById(R.id.register_register_btn).performClick();
        waitUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("other99", users().first("mobile", NEW_PHONE).optString("passwd"));
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // The forgot-password link leads to the password screen, which resets the password and
        // then returns to the login screen.
        reset(next(PasswordActivity.class), "13800000002", "meadow789");

        LoginActivity again = next(LoginActivity.class);
        // The old password must now be refused, and only the new one leads to the main screen.
        logIn(again, "13800000002", "grass456");
        waitUntil(() -> again.getString(R.string.login_phone_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        logIn(again, "13800000002", "meadow789");
        started(MainActivity.class);
        assertEquals(users().first("mobile", "13800000002").optString("id"), FreeSheep.getInstance().getUserId_2());
    }

    /** Signed in with auto login ticked: after the change the login screen waits for the new password. */
    @Test
    public void passwordChangedFromSettingsHoldsAtTheNextLogin() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.login_auto_login_cb)).setChecked(true);
        logIn(first, "13800000001", "sheep123");
        started(MainActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_modify_pwd_layout).performClick();
        reset(next(PasswordActivity.class), "13800000001", "fleece2025");

        // After the change the app starts the login screen again. There only the new password
        // signs in, and the token kept by FreeSheep matches the stored one.
        logIn(next(LoginActivity.class), "13800000001", "fleece2025");
        started(MainActivity.class);
        JSONObject user = users().first("mobile", "13800000001");
        assertEquals("fleece2025", user.optString("passwd"));
        assertEquals(user.optString("token"), FreeSheep.getInstance().getToken());
    }

    /** The phone fields take the digits of what is typed, so "+" or "(" never reach the phone check. */
    @Test
    public void phoneFieldsTakeDigitsOnly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.login_phone_et);
        // Appends one character at a time, as typing would, so that whatever processes the field's
        // input sees each key separately. Only the digits remain.
        for (char key : "+(138)0000-0001".toCharArray()) {
            phone.getText().append(key);
        }
        assertEquals("13800000001", phone.getText().toString());
        type(login, R.id.login_pwd_et, "sheep123");
        login.findViewById(R.id.login_login_btn).performClick();
        started(MainActivity.class);
    }

    private Table users() {
        return server.store().table("users");
    }

    /** On the password screen: a code of type find, the new password twice, then back to the login screen. */
    private void reset(PasswordActivity pwd, String phone, String passwd) {
        // The password screen reuses the register screen's view ids for the phone, the code and
        // both passwords.
        type(pwd, R.id.register_phone_et, phone);
        type(pwd, R.id.register_code_et, code(pwd, phone, "find"));
        // The agreement box is left unticked here.
        fill(pwd, passwd, passwd, false);
        pwd.findViewById(R.id.register_register_btn).performClick();
        waitUntil(() -> pwd.getString(R.string.register_forget_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps "get code" and waits for the code the server sends (the user reads it off the SMS). */
    private String code(Activity screen, String phone, String type) {
        type(screen, R.id.register_phone_et, phone);
        screen.findViewById(R.id.register_get_code_tv).performClick();
        // The disabled get-code button marks the request as sent. Only then is the server's code
        // table read.
        waitUntil(() -> !screen.findViewById(R.id.register_get_code_tv).isEnabled());
        // A phone can have codes of several types, so the row is picked by type: regis for
        // registering, find for a reset.
        for (JSONObject row : server.store().table("sms_codes").where("mobile", phone)) {
            if (row.optString("type").equals(type)) {
                return row.optString("code");
            }
        }
        // Having no code of that type means the request never reached the server.
        throw new AssertionError("no code sent");
    }

    private static void fill(Activity screen, String passwd, String again, boolean agree) {
        type(screen, R.id.register_pwd_et, passwd);
        type(screen, R.id.register_again_pwd_et, again);
        ((CheckBox) screen.findViewById(R.id.cb_register_agree)).setChecked(agree);
    }

    private static void logIn(LoginActivity login, String phone, String passwd) {
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_pwd_et, passwd);
        login.findViewById(R.id.login_login_btn).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
