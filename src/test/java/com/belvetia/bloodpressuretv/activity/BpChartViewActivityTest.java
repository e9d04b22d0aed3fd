/*
 * Tests the chart screen with readings that UploadBloodPressListTask puts on the server, as if
 * from another device. The main test signs in, uploads fourteen readings and lets the home
 * screen's sync store them. It then uploads one more that only the chart's own download can fetch.
 * Each range and mode is checked by drawing the chart's first child into a shadow canvas and
 * reading back the numbers drawn. choose works the popup menus; the custom range goes through
 * InputTwoYmdDateActivity, and the test passes its result back to the chart.
 */
package com.belvetia.bloodpressuretv.activity;

import static android.os.Looper.getMainLooper;
import static com.belvetia.bloodpressuretv.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.UploadBloodPressListTask;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charts from the home tile; the static helpers serve the list and delete tests too. */
@RunWith(RobolectricTestRunner.class)
public class BpChartViewActivityTest {

    /**
     * The pressure chart's container; drawn reads its first child.
     */
    private static final int BP = R.id.bp_chart_view;
    /**
     * The label showing the current date range, which also opens the range popup.
     */
    private static final int RANGE = R.id.bp_chart_category_two;
    /** The number signed in as member 5 here and in the list and delete tests. */
    static final String PHONE = "13800138000";
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void drawsRangesAndModesDownloadsAndScrollsTogether() {
        // signIn makes member 5 active with this number.
        server.signIn(PHONE);
        // Days 1 to 13 at 9:00, where day d gives (100+d)/(60+d) with rate 70+d; for example, day
        // 1 is 101/61/71.
        for (int d = 1; d <= 13; d++) {
            upload(d, 9, 100 + d, 60 + d, 70 + d);
        }
        // Forty days back: outside two weeks but inside a year, so it appears only in the custom
        // range at the end.
        upload(40, 9, 140, 90, 90);
        Activity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        // 14 is the 13 daily readings plus the day-40 one.
        idleUntil(() -> DataBaseManager.getInstance(home).getBloodPressList(5).size() == 14); // home's sync
        // A second day-1 reading at 20:00, uploaded after the home sync, so only the chart's own
        // download brings it in.
        upload(1, 20, 150, 95, 101); // measured elsewhere after that
        home.findViewById(R.id.channel_4).performClick();
        Activity chart = next(home, BpChartViewActivity.class);

        // the last 7 days, with the reading the chart downloads itself
        idleUntil(() -> drawn(chart, BP, 2).endsWith(",150"));
        // Readings run from day 6 to day 1, with the day-1 evening reading last, and step 2 keeps
        // the systolic value of each pair.
        assertEquals("106,105,104,103,102,101,150", drawn(chart, BP, 2));
        // The heart-rate chart draws one number per reading, hence step 1.
        assertEquals("76,75,74,73,72,71,101", drawn(chart, R.id.hr_chart_view, 1));
        // The range label runs from six days back through today.
        assertEquals(LocalDate.now().minusDays(6) + "至" + LocalDate.now(), text(chart, RANGE));

        choose(chart, RANGE, R.id.dialog_twoweek_tv);
        // Two weeks reach day 13, giving fourteen values from 113 down to 101, then 150.
        assertEquals("113,112,111,110,109,108,107,106,105,104,103,102,101,150", drawn(chart, BP, 2));
        View bp = chart.findViewById(R.id.hs_bp);
        focus(chart, bp);
        key(chart, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Advances the looper clock by a second so the scroll can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bp.getScrollX() > 0);
        // Scrolling the pressure chart must scroll the rate chart by the same amount.
        assertEquals(bp.getScrollX(), chart.findViewById(R.id.hs_rate).getScrollX());

        choose(chart, R.id.type_tv, R.id.dialog_day_tv); // one average a day
        assertEquals("天", text(chart, R.id.type_tv));
        // Deleting is not offered while readings are averaged per day.
        assertFalse(chart.findViewById(R.id.ib_del).isEnabled());
        // Day 1's two readings average to (101+150)/2 = 125.5, drawn as 125.
        assertEquals("113,112,111,110,109,108,107,106,105,104,103,102,125", drawn(chart, BP, 2));

        // custom: a begin year after the end is refused, a year back is taken
        choose(chart, RANGE, R.id.dialog_custom_tv);
        // The custom choice starts the date input for a result, and the test builds that screen
        // from the intent.
        Intent ask = shadowOf(chart).getNextStartedActivityForResult().intent;
        Activity input = Robolectric.buildActivity(InputTwoYmdDateActivity.class, ask).setup().get();
        // DOWN moves the begin year from this year to next, after the end year; the two UPs below
        // then land one year back.
        key(input, KeyEvent.KEYCODE_DPAD_DOWN); // on the begin year
        input.findViewById(R.id.btn_finish).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        key(input, KeyEvent.KEYCODE_DPAD_UP);
        key(input, KeyEvent.KEYCODE_DPAD_UP);
        input.findViewById(R.id.btn_finish).performClick();
        // Passes the input screen's result code and intent back to the chart.
        shadowOf(chart).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(LocalDate.now().minusYears(1) + "至" + LocalDate.now(), text(chart, RANGE));
        // A year back now takes in the day-40 reading, 140, ahead of day 13's 113.
        assertTrue(drawn(chart, BP, 2).startsWith("140,113,"));
    }

    @Test
    public void withoutAnAccountAsksToAddOne() {
        // No member is signed in, so the chart opens the add-account dialog.
        Activity chart = open(BpChartViewActivity.class, R.id.channel_4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("如需使用该功能,请先添加账户", text(dialog.findViewById(R.id.agree_delaccount_tv)));
        dialog.findViewById(R.id.sure_delaccount_btn).performClick();
        // Confirming the dialog leads to the member editor.
        next(chart, AccountEditActivity.class);
    }

    @Test
    public void switchingToAMemberWithNothingStoredClearsTheCharts() {
        server.signIn(PHONE);
        upload(1, 9, 120, 80, 70);
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<BpChartViewActivity> c = Robolectric.buildActivity(BpChartViewActivity.class).setup();
        Activity chart = c.get();
        idleUntil(() -> !drawn(chart, BP, 2).isEmpty());
        // the daughter is kept on this TV only, and the server can't be reached
        MembersInfo daughter = new MembersInfo();
        daughter.loc_id = 8;
        // Role 8 is added and made active only in the in-memory list; setUserInfoList is not
        // called.
        GlobalValueManager g = GlobalValueManager.getInstance(chart);
        g.getUserInfoList().add(daughter);
        g.setString(chart, "key_role_id", "8");
        // Stopping the server and clearing the field makes the chart's download fail.
        server.stub.stop();
        server.stub = null;
        // Pausing and resuming makes the screen load again for role 8.
        c.pause().resume();
        idleUntil(() -> "网络存在问题".equals(ShadowToast.getTextOfLatestToast()));
        // Role 8 has no stored readings and no download, so nothing numeric is drawn.
        assertEquals("", drawn(chart, BP, 2));
    }

    @Test
    public void eachCustomDayWheelFollowsItsMonth() {
        Activity input = Robolectric.buildActivity(InputTwoYmdDateActivity.class).setup().get();
        // Twelve UP presses reach January from any starting month.
        for (int i = 0; i < 12; i++) {
            press(input, R.id.ll_bmonthsel, KeyEvent.KEYCODE_DPAD_UP); // January
            press(input, R.id.ll_emonthsel, KeyEvent.KEYCODE_DPAD_UP);
        }
        // 31 DOWN presses reach the 31st from any starting day.
        for (int i = 0; i < 31; i++) {
            press(input, R.id.ll_bdaysel, KeyEvent.KEYCODE_DPAD_DOWN); // the 31st, both sides
            press(input, R.id.ll_edaysel, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Moving the end month to February makes its day wheel drop from 31 to that month's last
        // day.
        press(input, R.id.ll_emonthsel, KeyEvent.KEYCODE_DPAD_DOWN); // ends on February's last day
        input.findViewById(R.id.btn_finish).performClick();
        // The result reads "yyyy-MM-dd至yyyy-MM-dd", and substring(5) drops the year.
        String[] range = shadowOf(input).getResultIntent().getStringExtra("time").split("至");
        assertEquals("01-31", range[0].substring(5));
        int year = Integer.parseInt(range[1].substring(0, 4));
        // The length of February follows whether the end year is a leap year.
        assertEquals(java.time.Year.isLeap(year) ? "02-29" : "02-28", range[1].substring(5));
    }

    // ---- helpers, also used by BpListViewActivityTest and DelBpActivityTest

    /** A reading taken daysAgo at hour o'clock, sent to the server by another device. */
    static void upload(int daysAgo, int hour, int high, int low, int rate) {
        BloodPressInfo bp = new BloodPressInfo();
        bp.high_press = String.valueOf(high);
        bp.low_press = String.valueOf(low);
        bp.heart_rate = String.valueOf(rate);
        // The level is computed from low and high the same way as for the app's own readings.
        bp.level = AESUtil.parseLevel(low, high);
        // Midnight of the day daysAgo in the system zone, plus hour hours, in epoch seconds; for
        // example, daysAgo 1 and hour 9 give yesterday at 09:00.
        bp.time_n = LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault())
                .toEpochSecond() + hour * 3600;
        // Each reading is uploaded on its own, and the task must return null for the test to go
        // on.
        assertNull(run(new UploadBloodPressListTask(RuntimeEnvironment.getApplication(),
                Collections.singletonList(bp))));
    }

    /** Clicks the label, then the choice in the popup it opens. */
    static void choose(Activity a, int label, int choice) {
        a.findViewById(label).performClick();
        // Takes the application's latest popup window, so it must be the one the click just
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choice).performClick();
        // Idles the looper so the chart redraws for the new choice before drawn reads it.
        shadowOf(getMainLooper()).idle();
    }

    /** Every step-th number the chart in container draws (dates and times left out). */
    private static String drawn(Activity chart, int container, int step) {
        // A plain Canvas is enough, because its shadow records every drawText call.
        Canvas canvas = new Canvas();
        ((ViewGroup) chart.findViewById(container)).getChildAt(0).draw(canvas);
        List<String> numbers = new ArrayList<>();
        // n counts only all-digit texts, so dates and times are skipped before the step applies;
        // step 2 over four numbers keeps the 2nd and 4th.
        for (int i = 0, n = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            String t = shadowOf(canvas).getDrawnTextEvent(i).text;
            if (t.matches("\\d+") && ++n % step == 0) {
                numbers.add(t);
            }
        }
        // The result is empty when nothing numeric was drawn, which the role-8 test relies on.
        return String.join(",", numbers);
    }
}
