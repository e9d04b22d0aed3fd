/*
 * Checks the reading list opened from the chart screen. Nine readings are uploaded to the stub
 * server, and the chart screen waits until all nine are in the local database. The list button
 * then hands over to BpListViewActivity, which must show the same range label, a high value and a
 * level word for each reading, and pages of seven in a ViewPager. The D-pad moves between the
 * pages. Choosing a custom range with no readings must then empty the pager.
 */
package com.belvetia.bloodpressuretv.activity;

import static android.os.Looper.getMainLooper;
import static com.belvetia.bloodpressuretv.TestSupport.*;
import static com.belvetia.bloodpressuretv.activity.BpChartViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading list, opened from the chart's list button. */
@RunWith(RobolectricTestRunner.class)
public class BpListViewActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void showsTheChartsRangeInPagesOfSevenWithLevels() {
        server.signIn(PHONE);
        int[][] bp = {{110, 70}, {125, 82}, {135, 86}, {85, 55}, {150, 95}, {165, 102}, {185, 112},
                {118, 76}, {128, 80}};
        for (int i = 0; i < bp.length; i++) {
            // i / 2 gives 6,6,5,5,4,4,3,3,2 for i = 0..8, and even i take 9 while odd i take 21,
            // so the two readings that share a first argument always differ in the second.
            upload(6 - i / 2, i % 2 == 0 ? 9 : 21, bp[i][0], bp[i][1], 70);
        }
        Activity chart = Robolectric.buildActivity(BpChartViewActivity.class).setup().get();
        // Waits for all nine rows to reach the local store under role 5. Opening the list earlier
        // would page whatever part had been downloaded so far.
        idleUntil(() -> DataBaseManager.getInstance(chart).getBloodPressList(5).size() == 9);
        chart.findViewById(R.id.ib_waytoshow).performClick();
        // The chart screen finishes itself when it starts the list, so next() picks up the
        // activity it launched.
        assertTrue(chart.isFinishing());
        Activity list = next(chart, BpListViewActivity.class);
        ViewPager pager = list.findViewById(R.id.bp_data_lv);
        // Nine readings in pages of seven give two pages: 7 on the first and 2 on the second.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        assertEquals(text(chart, R.id.bp_chart_category_two), text(list, R.id.bp_listview_category));
        // The first page holds the first seven readings in upload order, and each is paired with
        // the level word its values fall into.
        assertEquals("110 理想,125 正常,135 正常高,85 低血压,150 轻度,165 中度,185 重度", cells(pager, 0));
        focus(list, pager);
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("118 理想,128 正常", cells(pager, 1));
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT); // there is no third page
        // Right on the last page leaves the index at 1, because the pager does not wrap to page 0.
        assertEquals(1, pager.getCurrentItem());
        key(list, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());

        // a range without readings leaves none of these pages
        choose(list, R.id.bp_listview_category, R.id.dialog_custom_tv);
        // The custom choice asks for a range through a started-for-result screen. The test answers
        // it directly with RESULT_OK and a "time" extra in the "start至end" form, and never builds
        // that screen.
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("time", "2013-01-01至2013-01-07"));
        assertEquals("", cells(pager, 0));
        // The adapter is replaced by one with no pages, so cells() finds no child at offset 0 and
        // returns the empty string.
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** "high level" of each reading on the page at index. */
    private static String cells(ViewPager pager, int index) {
        // Lets a second of queued main-looper work run, so the adapter's pages are created and
        // laid out before their views are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pager children are not kept in page order, but each page is laid out at index times
            // the pager width. For example, with a width of 640, page 1 is the child whose left
            // edge is 640.
            if (page.getLeft() == index * pager.getWidth()) {
                // Each page wraps its grid as its first child, and the grid's children are the
                // reading cells in order.
                ViewGroup grid = (ViewGroup) ((ViewGroup) page).getChildAt(0);
                for (int k = 0; k < grid.getChildCount(); k++) {
                    View cell = grid.getChildAt(k);
                    cells.add(text(cell.findViewById(R.id.tv_vp_itembp_h)) + " "
                            + text(cell.findViewById(R.id.tv_vp_itembp_level)));
                }
            }
        }
        // Cells read as "high level" and are joined by commas. A page index with no laid-out child
        // gives "".
        return String.join(",", cells);
    }
}
