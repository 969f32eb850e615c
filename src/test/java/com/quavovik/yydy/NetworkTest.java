/*
 * Calls the app's own request classes directly, with loading dialogs on a bare activity. It checks
 * what they leave in the FreeSheep singleton or hand to their listeners. A login keeps the
 * server's user id and token, a wrong password leaves no user and shows a toast, and a paged list
 * reply yields one page together with the page count.
 */
package com.quavovik.yydy;

import android.app.Activity;

import com.bean.DelicacyBean;
import com.quavovik.yydy.activity.delicacy.Delicacy;
import com.quavovik.yydy.activity.login.Login;
import com.quavovik.yydy.dialog.DialogLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network layer as the app's own request classes use it, against the replacement server. */
public class NetworkTest extends AppTestCase {

    /**
     * A fresh bare activity for each test instance, serving as the context that the loading
     * dialogs need.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loginKeepsTheServersUserAndToken() throws Exception {
        // Set by the listener. A one-slot array lets the lambda write to it.
        final boolean[] done = new boolean[1];
        Login login = new Login(new DialogLoadingDialog(activity));
        login.setOnLoginListener(() -> done[0] = true);
        // The second argument is the phone the app keeps as the login phone, which is checked
        // below.
        login.login(new JSONObject().put("mobile", "13800000001").put("passwd", "sheep123"), "13800000001");
        waitUntil(() -> done[0]);

        JSONObject user = server.store().table("users").first("mobile", "13800000001");
        assertEquals(user.optString("id"), FreeSheep.getInstance().getUserId_2());
        assertEquals(user.optString("token"), FreeSheep.getInstance().getToken());
        assertEquals("13800000001", FreeSheep.getInstance().getUserBean().getLoginPhone());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final boolean[] done = new boolean[1];
        Login login = new Login(new DialogLoadingDialog(activity));
        login.setOnLoginListener(() -> done[0] = true);
        login.login(new JSONObject().put("mobile", "13800000001").put("passwd", "wrong1"), "13800000001");
        // On a refusal the listener is not called, so the wait is on the toast instead.
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.login_phone_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(done[0]);
        // No user bean is kept after the refused login.
        assertNull(FreeSheep.getInstance().getUserBean());
    }

    /** The 8080 family's {"result","message","data"} reply, read by Delicacy: a page and the page count. */
    @Test
    public void javaServerReplyIsReadPageByPage() throws Exception {
        final Object[] got = new Object[2];
        Delicacy delicacy = new Delicacy(new DialogLoadingDialog(activity));
        delicacy.setOnResultListener((list, pages, msg) -> { got[0] = list; got[1] = pages; });
        // Asks for page 2.
        delicacy.getList(new JSONObject().put("page", 2), activity);
        waitUntil(() -> got[0] != null);

        @SuppressWarnings("unchecked") List<DelicacyBean> list = (List<DelicacyBean>) got[0];
        // The reply reports two pages, and this page holds one item.
        assertEquals(2, got[1]);
        assertEquals(1, list.size());
        assertTrue(list.get(0).title.length() > 0);
        assertEquals("1", list.get(0).isShow);
    }
}
