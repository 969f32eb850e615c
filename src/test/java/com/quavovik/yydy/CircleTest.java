/*
 * Exercises the sheep-circle screens under Robolectric. Each test runs against the test server's
 * moments, signed in as user 1 through AppTestCase.logIn. openFeed builds the feed and waits for
 * its header and first page. row scrolls a RecyclerView to a position and waits for its bound
 * view. loadMore and frame advance the main looper so that scrolling and layout take place, and
 * confirm fills the input dialog. Results are checked on screen and in the server's moments,
 * moment_likes, moment_comments and moment_media tables. For publishing, the Images provider
 * serves the picture rows that the picker reads.
 */
package com.quavovik.yydy;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.quavovik.yydy.activity.PublishLocationActivity;
import com.quavovik.yydy.activity.SheepCricleDetails.SheepCircleDetailsActivity;
import com.quavovik.yydy.activity.ShowImgActivity;
import com.quavovik.yydy.activity.sheepCircle.PublishActivity;
import com.quavovik.yydy.activity.sheepCircle.SelectPictureActivity;
import com.quavovik.yydy.activity.sheepCircle.SheepCircleActivity;
import com.quavovik.yydy.activity.sheepCircle.UserCircleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sheep circle, logged in as 草原牧人 (user 1): feed, like, comment, share, detail, a user's moments, publish. */
public class CircleTest extends AppTestCase {

    /**
     * Kept so that publishing can hand the running feed the intent that brings it back, as the
     * system would.
     */
    private ActivityController<SheepCircleActivity> feedController;
    /**
     * The feed's RecyclerView. Position 0 is the header and the moments follow.
     */
    private RecyclerView list;

    @Before
    public void login() throws Exception {
        // Every test starts signed in, because the feed and its actions act for the signed-in
        // user.
        logIn("13800000001", "sheep123");
    }

    /** The feed pages newest first (3 a page), loads more at the end of the list and reloads on a pull. */
    @Test
    public void feedPagesLoadsMoreAndRefreshes() throws Exception {
        // At this point there are four adapter items: the header plus one page of three moments.
        openFeed();
        assertEquals("草原牧人", text(row(0), R.id.sheep_circle_head_name));
        assertEquals("草原的日落", text(row(1), R.id.iv_content));
        assertEquals("锡林郭勒", text(row(1), R.id.sheep_circle_item_location_tv));

        // Scrolling to the end loads the next page, which brings the adapter count to 5.
        loadMore(5);
        assertEquals("今天带小白去了河边，草特别嫩。", text(row(4), R.id.iv_content));
        assertEquals("小羊妈妈", text(row(4), R.id.sheep_circle_item_user_tv));
        assertEquals("2", text(row(4), R.id.sheep_circle_item_share_tv));

        // A moment stamped with the current time sorts as newest, so after the pull it is the
        // first moment, at position 1. The refresh reloads only the first page, so the count drops
        // back to 4.
        server.store().table("moments").insert(new JSONObject().put("user_id", 2).put("content", "新的一天")
                .put("created_ms", System.currentTimeMillis()).put("share_count", 0));
        ((SheepCircleActivity) list.getContext()).onRefresh();
        waitUntil(() -> "新的一天".equals(text(row(1), R.id.iv_content)));
        assertEquals(4, list.getAdapter().getItemCount());

        ((GridView) row(2).findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(1, next(ShowImgActivity.class).getIntent().getStringArrayListExtra("bundleKeyShowImageListKey").size());
    }

    /** A like shows at once under the moment and is stored once on the server. */
    @Test
    public void likeAddsTheUserToTheLikers() throws Exception {
        openFeed();
        // Liking row 1 raises its count to 1 and adds the viewer's name to the likers.
        row(1).findViewById(R.id.sheep_circle_item_like_layout).performClick();
        waitUntil(() -> "1".equals(text(row(1), R.id.fabulous)));
        assertEquals("草原牧人", text(row(1), R.id.sheep_circle_item_user_tv));
        // Exactly one like row is stored for that moment.
        assertEquals(1, server.store().table("moment_likes").where("mid", 4).size());
    }

    /** A comment on a moment and a reply to another user's comment both show under the moment. */
    @Test
    public void commentAndReplyShowUnderTheMoment() throws Exception {
        openFeed();
        row(1).findViewById(R.id.sheep_circle_item_comment_layout).performClick();
        // The comment button opens the input dialog that confirm fills and confirms.
        confirm("真好看");
        waitUntil(() -> "1".equals(text(row(1), R.id.sheep_circle_comment_tv)));
        // A plain comment reads as the name, a full-width colon, then the text.
        assertEquals("草原牧人：真好看", comments(row(1)).get(0));

        loadMore(5);
        ListView replies = (ListView) row(4).findViewById(R.id.sheep_circle_item_comment_list);
        // Tapping another user's comment starts a reply to that user. The reply is stored against
        // moment 1 with that user as the addressee.
        replies.getChildAt(0).findViewById(R.id.comment_item_tv).performClick();
        confirm("谢谢夸奖");
        waitUntil(() -> "3".equals(text(row(4), R.id.sheep_circle_comment_tv)));
        // A reply line names the replier, the word for reply and the addressee before the colon.
        // It is the third line, after the two that were already there.
        assertEquals("草原牧人 回复 小羊妈妈：谢谢夸奖", comments(row(4)).get(2));
        JSONObject reply = server.store().table("moment_comments").first("content", "谢谢夸奖");
        assertEquals("1", reply.optString("mid"));
        assertEquals("2", reply.optString("to_user_id"));
    }

    /** The share stand-in reports the share done; the server counts it and the row shows it. */
    @Test
    public void shareCountsUp() throws Exception {
        openFeed();
        // The share action reports the share as done, and the count rises to 2 both on screen and
        // on the server.
        row(2).findViewById(R.id.sheep_circle_item_share_layout).performClick();
        waitUntil(() -> "2".equals(text(row(2), R.id.sheep_circle_item_share_tv)));
        assertEquals(2, server.store().table("moments").get(3).optInt("share_count"));
    }

    /** A feed row opens the moment's detail; like, comment, reply and share work there. */
    @Test
    public void detailLikesCommentsRepliesAndShares() throws Exception {
        openFeed();
        loadMore(5);
        row(4).performClick();
        SheepCircleDetailsActivity detail = next(SheepCircleDetailsActivity.class);
        // Texts on the detail screen are read from its decor view, which holds the whole layout.
        View screen = detail.getWindow().getDecorView();
        waitUntil(() -> "今天带小白去了河边，草特别嫩。".equals(text(screen, R.id.iv_content)));

        detail.findViewById(R.id.sheep_circle_item_like_layout).performClick();
        waitUntil(() -> "2".equals(text(screen, R.id.fabulous)));
        detail.findViewById(R.id.sheep_circle_item_comment_layout).performClick();
        confirm("河水真清");
        waitUntil(() -> "3".equals(text(screen, R.id.sheep_circle_comment_tv)));
        ListView comments = (ListView) detail.findViewById(R.id.sheep_circle_item_comment_list);
        // The comment list is laid out only as frames pass, so the test waits for three child
        // views before tapping the first one to reply.
        waitUntil(() -> frame() && comments.getChildCount() == 3);
        comments.getChildAt(0).findViewById(R.id.comment_item_tv).performClick();
        confirm("下次一起去");
        waitUntil(() -> "4".equals(text(screen, R.id.sheep_circle_comment_tv)));
        detail.findViewById(R.id.sheep_circle_item_share_layout).performClick();
        waitUntil(() -> "3".equals(text(screen, R.id.sheep_circle_item_share_tv)));

        // Both likers are shown after the like, the viewer's name after the one that was already
        // there.
        assertEquals("小羊妈妈、草原牧人", text(screen, R.id.sheep_circle_item_user_tv));
        waitUntil(() -> frame() && comments.getChildCount() == 4);
        assertEquals("草原牧人 回复 小羊妈妈：下次一起去", text(comments.getChildAt(3), R.id.comment_item_tv));
        assertEquals(2, server.store().table("moment_likes").where("mid", 1).size());
        assertEquals("2", server.store().table("moment_comments").first("content", "下次一起去").optString("to_user_id"));
        // A plain comment is stored with to_user_id 0, and a reply with its addressee's id.
        assertEquals("0", server.store().table("moment_comments").first("content", "河水真清").optString("to_user_id"));
        assertEquals(3, server.store().table("moments").get(1).optInt("share_count"));
    }

    /** A moment gone from the server: its detail's share, like and comment do nothing. */
    @Test
    public void detailOfAMomentGoneDoesNothing() throws Exception {
        openFeed();
        // The moment behind row 1 is deleted on the server after the feed has loaded. The row
        // still shows it, but its detail finds nothing.
        server.store().table("moments").remove(server.store().table("moments").get(4));
        row(1).performClick();
        SheepCircleDetailsActivity detail = next(SheepCircleDetailsActivity.class);
        waitUntil(() -> "该消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.sheep_circle_item_share_layout).performClick();
        detail.findViewById(R.id.sheep_circle_item_like_layout).performClick();
        detail.findViewById(R.id.sheep_circle_item_comment_layout).performClick();
        // The actions must leave the not-found toast as the latest one and must not open the input
        // dialog.
        assertEquals("该消息不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A place search that fails (no result, an error code) leaves the list empty and stops the spinner. */
    @Test
    public void failedPlaceSearchLeavesTheListEmpty() {
        PublishLocationActivity place = Robolectric.buildActivity(PublishLocationActivity.class).setup().get();
        place.onPoiSearched(null, 1802);
        // The place list has no items and the refresh spinner has stopped.
        assertEquals(0, ((RecyclerView) place.findViewById(R.id.publish_location_recycler_view)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) place.findViewById(R.id.publish_location_refresh_layout)).isRefreshing());
    }

    /** An author's avatar opens that user's moments, headed by that user. */
    @Test
    public void avatarOpensTheUsersMoments() throws Exception {
        RecyclerView own = otherUsersMoments();
        // Position 0 of the opened screen is headed by the author, and the later positions hold
        // that user's moments.
        assertEquals("小羊妈妈", text(row(own, 0), R.id.sheep_circle_head_name));
        assertEquals("咩咩第一次见到雪，跑得可欢了！", text(row(own, 2), R.id.iv_content));
    }

    /** A comment made in another user's moments shows under the viewer's name. */
    @Test
    public void commentInAnotherUsersMomentsShowsTheViewer() throws Exception {
        RecyclerView own = otherUsersMoments();
        // The count is taken first, since the moment may already have comments.
        int before = comments(row(own, 1)).size();
        row(own, 1).findViewById(R.id.sheep_circle_item_comment_layout).performClick();
        confirm("新年好");
        // Waits for the list to grow. The new line is the one at the old count, shown under the
        // viewer's name.
        waitUntil(() -> comments(row(own, 1)).size() > before);
        assertEquals("草原牧人：新年好", comments(row(own, 1)).get(before));
    }

    /** 小羊妈妈's moments, opened from her avatar in the feed. */
    private RecyclerView otherUsersMoments() {
        openFeed();
        row(1).findViewById(R.id.sheep_circle_item_head_img).performClick();
        RecyclerView own = (RecyclerView) next(UserCircleActivity.class).findViewById(R.id.near_friend_recycler_view);
        // Waits for three items: the header and that user's moments.
        waitUntil(() -> own.getAdapter().getItemCount() == 3);
        return own;
    }

    /** Publish: two pictures from the device, text and a place; the feed then shows the new moment with its pictures. */
    @Test
    public void publishPicturesTextAndPlace() throws Exception {
        // Registers the Images provider under the media store authority, so the picker's
        // MediaStore queries reach this in-memory table.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // Two picture rows with different date-taken values, so the picker lists two items.
        picture("a.png", 1000);
        picture("b.png", 2000);
        openFeed();
        // The publish button sits in the header row. click passes the tap to the ripple layout's
        // child.
        click(row(0).findViewById(R.id.no_bar_title_right_ripple));
        // Kept as a controller because the screen stays running while the picker and place screens
        // are open. It later receives their results as new intents.
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class,
                started(PublishActivity.class)).setup();

        ((GridView) publish.get().findViewById(R.id.publish_img_grid_view)).getChildAt(0)
                .findViewById(R.id.image_item_img).performClick();
        SelectPictureActivity select = next(SelectPictureActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.picture_select_grid_view);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // The picture grid has no header cells, so positions 0 and 1 are the two pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        click(select.findViewById(R.id.no_bar_title_right_text_ripple));
        // Confirming the choice starts PublishActivity again. The intent is delivered to the same
        // instance, which keeps the text and pictures it already holds.
        publish.newIntent(started(PublishActivity.class));

        click(publish.get().findViewById(R.id.publish_location_layout));
        PublishLocationActivity place = next(PublishLocationActivity.class);
        // A location fix is passed straight to the screen's location listener, which fills the
        // list of nearby places.
        AMapLocation fix = new AMapLocation("");
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setCityCode("010");
        place.onLocationChanged(fix);
        RecyclerView places = (RecyclerView) place.findViewById(R.id.publish_location_recycler_view);
        // The first place's name is kept so it can be compared with the published moment.
        String name = text(row(places, 0), R.id.publish_location_item_name_tv);
        row(places, 0).findViewById(R.id.publish_location_item_layout).performClick();
        publish.newIntent(started(PublishActivity.class));

        ((EditText) publish.get().findViewById(R.id.publish_content_et)).setText("两只小羊");
        click(publish.get().findViewById(R.id.no_bar_title_right_text_ripple));
        // Publishing starts the feed again. Delivering that intent to the running feed makes it
        // reload and show the new moment first.
        feedController.newIntent(started(SheepCircleActivity.class));
        waitUntil(() -> "两只小羊".equals(text(row(1), R.id.iv_content)));
        assertEquals(2, ((GridView) row(1).findViewById(R.id.gridview)).getAdapter().getCount());
        String placeName = text(row(1), R.id.sheep_circle_item_location_tv);
        // The place shown is the area name followed by the chosen place's name.
        assertTrue(placeName, placeName.startsWith("北京市东城区") && placeName.endsWith(name));
        JSONObject moment = server.store().table("moments").first("content", "两只小羊");
        List<JSONObject> media = server.store().table("moment_media").where("mid", moment.opt("id"));
        // The pictures were uploaded, and the server stores each one under its upload path with a
        // name that starts with the user id.
        assertTrue(media.get(0).optString("url").startsWith(server.baseUrl() + "/img/upload/1-"));
    }

    /** Refused where the code checks: an empty comment, a reply to oneself, a second like (in the app and on the server), an empty post. */
    @Test
    public void refusals() throws Exception {
        openFeed();
        row(1).findViewById(R.id.sheep_circle_item_comment_layout).performClick();
        // An empty comment is refused in the app, and the dialog stays open.
        confirm("");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The second comment under the last moment is the viewer's own, so tapping it is refused
        // as a reply to oneself.
        loadMore(5);
        ((ListView) row(4).findViewById(R.id.sheep_circle_item_comment_list)).getChildAt(1)
                .findViewById(R.id.comment_item_tv).performClick();
        assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());

        // The moment in row 3 already has the viewer's like, so the app refuses without asking the
        // server.
        row(3).findViewById(R.id.sheep_circle_item_like_layout).performClick();
        assertEquals("已经点赞", ShadowToast.getTextOfLatestToast());

        row(1).performClick();
        SheepCircleDetailsActivity detail = next(SheepCircleDetailsActivity.class);
        waitUntil(() -> "草原的日落".equals(text(detail.getWindow().getDecorView(), R.id.iv_content)));
        detail.findViewById(R.id.sheep_circle_item_like_layout).performClick();
        waitUntil(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.fabulous)));
        // liked on the detail screen; the feed's row, not reloaded, sends a second like: the server refuses it
        int toasts = ShadowToast.shownToastCount();
        // The feed row was not reloaded and still shows no like from the viewer, so the app sends
        // the like, and the server's refusal comes back as the same toast.
        row(1).findViewById(R.id.sheep_circle_item_like_layout).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("已经点赞", ShadowToast.getTextOfLatestToast());
        // The feed row keeps showing 0, and the server keeps only the like made on the detail
        // screen.
        assertEquals("0", text(row(1), R.id.fabulous));
        assertEquals(1, server.store().table("moment_likes").where("mid", 4).size());

        click(row(0).findViewById(R.id.no_bar_title_right_ripple));
        PublishActivity publish = next(PublishActivity.class);
        // Posting with no text and no picture is refused in the app, and the server still has its
        // four moments.
        click(publish.findViewById(R.id.no_bar_title_right_text_ripple));
        assertEquals(publish.getString(R.string.publish_empty_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.store().table("moments").rows().size());
    }

    private void openFeed() {
        feedController = Robolectric.buildActivity(SheepCircleActivity.class).setup();
        list = (RecyclerView) feedController.get().findViewById(R.id.near_friend_recycler_view);
        // Header plus the first page of three moments.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    /** The feed's row at this adapter position (0 is the header), scrolled into view. */
    private View row(int position) {
        return row(list, position);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A RecyclerView binds a holder only during layout, so frames are passed until the
        // position has one.
        waitUntil(() -> frame() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the end of the feed, which loads the next page. */
    private void loadMore(int count) {
        // Scrolling to the last item triggers the load of the next page. The wait lasts until the
        // adapter reaches the expected count.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> frame() && list.getAdapter().getItemCount() == count);
    }

    /** Lets a frame pass (layout, scrolling). */
    private static boolean frame() {
        // Advances the main looper's clock by 20 ms and runs whatever is due then. It returns true
        // so that it can start a waitUntil condition joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The comment lines shown under a feed row. */
    private static List<String> comments(View row) {
        ListView view = (ListView) row.findViewById(R.id.sheep_circle_item_comment_list);
        List<String> lines = new java.util.ArrayList<>();
        // Builds each line from the adapter rather than from the list's children, so lines that
        // are not yet laid out still count. A list with no adapter yields no lines.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            lines.add(text(view.getAdapter().getView(i, null, view), R.id.comment_item_tv));
        }
        return lines;
    }

    /** Types into the open input dialog and confirms. */
    private static void confirm(String text) {
        // The input dialog is the last dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.has_input_dialog_input_et)).setText(text);
        dialog.findViewById(R.id.has_input_dialog_make_sure_tv).performClick();
    }

    /** A MaterialRippleLayout passes its click to its only child. */
    private static void click(View ripple) {
        ((ViewGroup) ripple).getChildAt(0).performClick();
    }

    /** A picture file on the device and its MediaStore row. */
    private static void picture(String name, long taken) throws Exception {
        // The picture is written to the app's files directory, and its path, size and date taken
        // go into the image row.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0});
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The device's image store: one table of image rows. */
    public static class Images extends ContentProvider {
        /**
         * The database lives in memory, since SQLiteDatabase.create(null) makes an in-memory one,
         * so each new provider starts with no pictures.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are those of the MediaStore constants that picture() fills.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the one table with the caller's projection,
            // selection and order.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            // Notifies observers of the uri, so a screen watching the image store sees the new
            // row.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the uri with the new row's id appended.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }
}
