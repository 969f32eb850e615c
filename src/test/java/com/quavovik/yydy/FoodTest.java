/*
 * Drives the Discover tab's food screen under Robolectric against the stub server's "foods" table.
 * The first test opens the screen from a DiscoverFragment, pages the list with synthetic drags and
 * follows a row into the detail web view. The second empties the table and expects the empty-state
 * view in place of the list. Both directions of drag come from pull, which picks a starting height
 * by the sign of the drag.
 */
package com.quavovik.yydy;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.page.find.delicacy.DiscoverDelicacy;
import com.page.find.delicacy.DiscoverDelicacyDetail;
import com.quavovik.yydy.fragment.DiscoverFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Discover tab's food row: the two-column list, paged by pulling, and an article's page. */
public class FoodTest extends AppTestCase {

    @Test
    public void foodListPagesByPullingAndOpensAnArticle() {
        FragmentActivity tabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the next line looks one
        // up.
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoverFragment()).commitNow();
        tabs.findViewById(R.id.discover_delicacy_layout).performClick();
        DiscoverDelicacy screen = next(DiscoverDelicacy.class);
        final RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the test polls; two is the size of the first page from
        // the seed data.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        MaterialRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        pull(refresh, -300);   // up at the end: page 2 holds the last shown article (the hidden one stays out)
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        pull(refresh, 300);    // down at the top: page 1 again
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // getChildCount counts laid-out row views, not adapter items; waiting on it ensures child
        // 1 exists before its title is read.
        waitUntil(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(1).findViewById(R.id.tv_title);
        // The row is matched back to its store record by its shown title, so the expected id comes
        // from the data rather than being written into the test.
        JSONObject food = server.store().table("foods").first("title", title.getText().toString());
        list.getChildAt(1).performClick();
        DiscoverDelicacyDetail detail = next(DiscoverDelicacyDetail.class);
        assertEquals("http://203.0.113.10:8080/foodPage.jsp?id=" + food.optString("id"),
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_detail)).getLastLoadedUrl());
    }

    @Test
    public void noFoodShowsNoData() {
        // The rows are copied first so the loop never iterates the collection it removes from.
        for (JSONObject food : new ArrayList<>(server.store().table("foods").rows())) {
            server.store().table("foods").remove(food);
        }
        DiscoverDelicacy screen = Robolectric.buildActivity(DiscoverDelicacy.class).setup().get();
        final View noData = screen.findViewById(R.id.tv_no_data);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // With no rows, the list is hidden rather than shown empty.
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_view).getVisibility());
    }

    /** A finger drag of dy pixels across the layout. */
    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // A downward drag (dy > 0) starts near the top at 10 and an upward one at 400, so both
        // stay inside the layout: 300 goes from 10 to 310, -300 from 400 to 100.
        float y = dy > 0 ? 10 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Two moves, half the distance then all of it, 10 ms apart, give the layout a gradual drag
        // before the release: for dy 300 from 10, the finger passes 160 and then 310.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }
}
