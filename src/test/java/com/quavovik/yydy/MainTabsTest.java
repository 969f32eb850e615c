/*
 * Tests MainActivity and its four tabs with a session put straight into the FreeSheep singleton
 * instead of going through the login screen. signIn writes a fresh Store token into user 1's row
 * and hands FreeSheep a UserInfoBean carrying it, or a chosen override. openMain calls signIn
 * before building the activity, so the activity finds the session as it starts. The shop tests
 * share shopList, which waits for six goods and then half a second more, and shopTitles, which
 * forces a full-height layout so every row has a view to read. Started activities are read one at
 * a time with nextIntent.
 */
package com.quavovik.yydy;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.sheepCircle.SheepCircleActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.bean.UserInfoBean;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its four tabs, signed in as the first seed account. */
public class MainTabsTest extends AppTestCase {

    private MainActivity main;

    /** The session a log in leaves: the server's token for user 1 in FreeSheep. */
    private void signIn(String token) throws Exception {
        // Row 1 gets a new token so the server's record and the bean carry the same one.
        JSONObject user = server.store().table("users").get(1);
        user.put("token", Store.token());
        UserInfoBean bean = new UserInfoBean();
        bean.setId("1");
        // Null means use the stored token; any other value, such as the empty string in
        // aRefusedTokenReturnsToTheLoginScreen, goes into the bean while the server keeps the new
        // one.
        bean.setToken(token == null ? user.getString("token") : token);
        bean.setLoginPhone(user.getString("mobile"));
        FreeSheep.getInstance().setUserBean(bean);
    }

    private MainActivity openMain() throws Exception {
        signIn(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void theFourTabsBuild() throws Exception {
        openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        // The order ends on home, so the loop leaves the pager back at page 0; pages holds the
        // index each tab in turn should select.
        int[] tabs = {R.id.tab_bottom_2, R.id.tab_bottom_3, R.id.tab_bottom_4, R.id.tab_bottom_1};
        int[] texts = {R.id.tv_bottom_shop, R.id.tv_bottom_near, R.id.tv_bottom_me, R.id.tv_bottom_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            // Each chosen tab's label is expected to take the colour 0xFFF74A3A.
            assertEquals(0xFFF74A3A, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
        }
        // One view from each tab's layout shows that every tab's fragment was inflated into the
        // activity.
        assertNotNull(main.findViewById(R.id.home_page_hot_sale_grid_view));
        assertNotNull(main.findViewById(R.id.rec_shop));
        assertNotNull(main.findViewById(R.id.discover_sheep_circle_layout));
        assertNotNull(main.findViewById(R.id.mine_user_name_tv));
    }

    /** Hot products by sales, the latest moments, the banners; on the first log in, on to "my sheep". */
    @Test
    public void homeShowsTheHomeInfo() throws Exception {
        openMain();
        GridView products = (GridView) main.findViewById(R.id.home_page_hot_sale_grid_view);
        ListView circle = (ListView) main.findViewById(R.id.home_page_circle_list);
        // Four hot products and three moments are what the seed data returns for the home page.
        waitUntil(() -> products.getAdapter().getCount() == 4 && circle.getAdapter().getCount() == 3);
        // A null convertView makes the adapter build a fresh row, so the title is read without
        // depending on layout.
        assertEquals("手切羊肉卷", title(products.getAdapter().getView(0, null, products), R.id.home_product_item_title));
        assertEquals("￥45", title(products.getAdapter().getView(0, null, products), R.id.home_product_item_price));
        assertEquals(View.VISIBLE, ((Banner) main.findViewById(R.id.home_page_banner)).getVisibility());

        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextIntent()) != null);
        assertEquals(ClaimSheepInfoActivity.class.getName(), started[0].getComponent().getClassName());
        // The claim flag extra must be 2; the default of 0 is what a missing extra would give.
        assertEquals(2, started[0].getIntExtra("bundleKeyClaimFlagKey", 0));
        assertTrue(FreeSheep.getInstance().isClaim());
        assertTrue(FreeSheep.getInstance().isFreeClaim());

        products.getAdapter().getView(0, null, products).performClick();
        Intent product = nextIntent();
        assertEquals(ProductsDetailActivity.class.getName(), product.getComponent().getClassName());
        // "3" is the id of the first hot product in the seed data.
        assertEquals("3", product.getStringExtra("pid"));
        main.findViewById(R.id.home_page_product_more_layout).performClick();
        // The "more" entry moves the pager to the shop page, index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    /** A moment sent without a media array shows; a row reused for it drops the earlier moment's picture. */
    @Test
    public void homeShowsAMomentWithoutPictures() throws Exception {
        JSONObject pictured = new JSONObject().put("content", "有图")
                .put("media", new JSONArray().put(new JSONObject().put("url", server.baseUrl() + "/img/m.png")));
        // This handler replaces the home_info response for this test only; the second moment has
        // no "media" key at all.
        server.path("/app/hm/home_info", req -> new JSONObject().put("show_info", new JSONObject()
                .put("momentsList", new JSONArray().put(pictured).put(new JSONObject().put("content", "只有文字")))));
        openMain();
        ListView circle = (ListView) main.findViewById(R.id.home_page_circle_list);
        waitUntil(() -> circle.getAdapter().getCount() == 2);
        View row = circle.getAdapter().getView(0, null, circle);
        ImageView picture = (ImageView) row.findViewById(R.id.home_circle_item_img);
        // The picture loads asynchronously, so the test waits for it to become a bitmap before
        // reusing the row.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        // Passing the same row as convertView rebinds it, so the title and picture views checked
        // below are the ones that showed the pictured moment.
        circle.getAdapter().getView(1, row, circle);
        assertEquals("只有文字", title(row, R.id.home_circle_item_title));
        assertFalse(picture.getDrawable() instanceof BitmapDrawable);
    }

    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The titles the shop list shows, laid out as on a screen. */
    private List<String> shopTitles(RecyclerView list) {
        // The RecyclerView only creates row views during layout; an exact 1080 by 20000 area is
        // tall enough that every item gets one, so the child count matches the items shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            // Children without a title view, such as the header holding the sort and filter
            // controls, are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * The shop tab's goods, once both loads that opening it sends (the fragment's and the tab's)
     * have had time to come back, so neither lands after a sort.
     */
    private RecyclerView shopList() throws Exception {
        openMain();
        tab(R.id.tab_bottom_2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rec_shop);
        // The first wait sees the first load land; the extra 500 ms lets the second load arrive
        // too before a test changes the sort.
        waitUntil(() -> shopTitles(list).size() == 6);
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        return list;
    }

    @Test
    public void shopListsGoodsWithItsSortFilterAndLayoutSwitch() throws Exception {
        RecyclerView list = shopList();

        list.findViewById(R.id.tv_spinner).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sort.isShowing());
        ((ListView) sort.getContentView().findViewById(R.id.popup_shop_sort_list)).performItemClick(null, 2, 2);
        assertFalse(sort.isShowing());
        assertEquals("价格从高到低", ((TextView) list.findViewById(R.id.tv_spinner)).getText().toString());
        waitUntil(() -> shopTitles(list).size() == 6 && shopTitles(list).get(0).equals("整羊礼盒"));
        assertEquals("奶香羊奶片", shopTitles(list).get(5));

        list.findViewById(R.id.ly_select).performClick();
        PopupWindow select = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) select.getContentView().findViewById(R.id.popup_shop_select_et)).setText(" 羊排 ");
        select.getContentView().findViewById(R.id.popup_shop_select_ok_tv).performClick();
        waitUntil(() -> shopTitles(list).size() == 1);
        assertEquals("呼伦贝尔羊排", shopTitles(list).get(0));
        // Intents started earlier are drained so the next nextIntent returns the one this click
        // starts.
        nextIntentsUntilNone();
        // Child 0 is the header, so child 1 is the only product row.
        list.getChildAt(1).performClick();
        assertEquals("1", nextIntent().getStringExtra("pid"));

        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The layout switch changes the list to a non-grid manager while keeping its contents and
        // order.
        list.findViewById(R.id.switch_sqrt).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("呼伦贝尔羊排", shopTitles(list).get(0));
    }

    /** The two sales entries of the sort ask the server for the goods by sales. */
    @Test
    public void shopSortsBySales() throws Exception {
        RecyclerView list = shopList();
        list.findViewById(R.id.tv_spinner).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) sort.getContentView().findViewById(R.id.popup_shop_sort_list)).performItemClick(null, 4, 4);
        // The default order starts with 呼伦贝尔羊排, so a different first title shows the sales order
        // has arrived.
        waitUntil(() -> shopTitles(list).size() == 6 && !shopTitles(list).get(0).equals("呼伦贝尔羊排"));
        assertEquals("手切羊肉卷", shopTitles(list).get(0));
        assertEquals("整羊礼盒", shopTitles(list).get(5));
    }

    /** A sort chosen, the list scrolled before its goods come back: the list shows none meanwhile. */
    @Test
    public void shopListScrollsWhileASortLoads() throws Exception {
        RecyclerView list = shopList();
        list.findViewById(R.id.tv_spinner).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_shop_sort_list)).performItemClick(null, 2, 2);
        // The scroll happens before the sorted goods come back; meanwhile the list must lay out no
        // titled rows.
        list.scrollBy(0, 600);
        assertEquals(0, shopTitles(list).size());
        waitUntil(() -> shopTitles(list).size() == 6);
    }

    @Test
    public void discoverOpensTheSheepCircle() throws Exception {
        openMain();
        tab(R.id.tab_bottom_3);
        nextIntentsUntilNone();
        main.findViewById(R.id.discover_sheep_circle_layout).performClick();
        assertEquals(SheepCircleActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    private static void nextIntentsUntilNone() {
        // An always-true condition lets pending work run once and returns; the loop takes intents
        // until none is left, letting work run between takes so late starts are drained too.
        waitUntil(() -> true);
        while (nextIntent() != null) {
            waitUntil(() -> true);
        }
    }

    @Test
    public void meShowsTheProfile() throws Exception {
        openMain();
        tab(R.id.tab_bottom_4);
        TextView name = (TextView) main.findViewById(R.id.mine_user_name_tv);
        // The name arrives from the profile request, so the test waits for it.
        waitUntil(() -> "草原牧人".equals(name.getText().toString()));
        // "1" and "260" are the level values the seed account is expected to have.
        assertEquals(main.getString(R.string.mine_user_level_text, "1", "260"),
                ((TextView) main.findViewById(R.id.mine_user_info_tv)).getText().toString());
        assertEquals("草原牧人", ((TextView) main.findViewById(R.id.me_page_user_name)).getText().toString());
        // The avatar stored on the bean shows the profile load also updates the session in
        // FreeSheep.
        assertEquals(server.baseUrl() + "/img/avatar1.png", FreeSheep.getInstance().getUserBean().getAvator());
    }

    /** A session without its token sends the user back to log in, with the task cleared. */
    @Test
    public void aRefusedTokenReturnsToTheLoginScreen() throws Exception {
        // An empty token in the bean against the server's fresh one gives a session the server
        // refuses.
        signIn("");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The mask compares only the two flags under test, so other flags on the intent don't
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(main.getString(R.string.login_time_out), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
