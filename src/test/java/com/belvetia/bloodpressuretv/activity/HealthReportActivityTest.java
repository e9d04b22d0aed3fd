/*
 * Drives the health report screen from the home screen's channel_5 tile, in a landscape TV
 * configuration. With an account, one reading dated Wednesday 2024-03-06 is uploaded. The report
 * grid must then show the week and month that contain that day, and then the sample report, as the
 * category list is stepped down. Opening a report reveals a WebView loading a URL built from the
 * user id. Without an account, a UserDialog asks for one, and confirming it starts
 * AccountEditActivity.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static com.belvetia.bloodpressuretv.TestSupport.run;
import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.open;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;
import com.belvetia.bloodpressuretv.util.AESUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Health reports from the home tile: a member's reports by category, one opened; no account: dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-television")
public class HealthReportActivityTest {

    private static final String PHONE = "13800138005";

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void memberSeesReportsByCategoryAndOpensOne() {
        // the father (role 5) has a number on the server and one reading on Wednesday 2024-03-06
        int fatherId = server.signIn(PHONE);
        BloodPressInfo bp = new BloodPressInfo();
        bp.high_press = "135";
        bp.low_press = "85";
        // Adds 8 * 3600 = 28800 to the value for the day, so the reading lies inside 2024-03-06
        // rather than on the day's boundary.
        bp.time_n = AESUtil.getStringToDate("2024-03-06") + 8 * 3600;
        // The upload runs synchronously and must yield null before the report screen is opened.
        assertNull(run(new UploadBloodPressureTask(RuntimeEnvironment.getApplication(), bp)));

        // open() is given the activity class and the home tile that leads to it.
        HealthReportActivity a = open(HealthReportActivity.class, R.id.channel_5);
        GridView reports = a.findViewById(R.id.gv_reportlist);
        // The first category is shown by default and holds exactly one report.
        idleUntil(() -> reports.getCount() == 1);
        // The week that contains Wednesday 2024-03-06 runs from Monday 2024-03-04 to Sunday
        // 2024-03-10.
        assertEquals("周报告 2024-03-04至2024-03-10", row(reports));
        a.findViewById(R.id.lv_reportcate).requestFocus();
        // Down on the category list moves to the next category, and the grid reloads
        // asynchronously. The idleUntil waits for both the new text and the count, so it cannot
        // pass on the old row.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // The month that contains the reading runs from 2024-03-01 to 2024-03-31.
        idleUntil(() -> "月报告 2024-03-01至2024-03-31".equals(row(reports)) && reports.getCount() == 1);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> row(reports).startsWith("示例报告") && reports.getCount() == 1);

        // Clicking the first tile opens the detail pane, which loads the report in the WebView.
        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_report_detail_url).getVisibility());
        String url = shadowOf((WebView) a.findViewById(R.id.wv_reportdetail)).getLastLoadedUrl();
        // The URL must carry the signed-in user's id, type=4 and apptype=tv. The parameters
        // between type and apptype may be anything.
        assertTrue(url, url.matches("http://127.0.0.1:9091/report\\?user=" + fatherId + "&type=4&.*&apptype=tv"));
    }

    @Test
    public void withoutAccountTheDialogLeadsToTheEditor() {
        // With no signIn there is no account, so the screen raises the dialog instead of loading
        // reports.
        HealthReportActivity a = open(HealthReportActivity.class, R.id.channel_5);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("如需使用该功能,请先添加账户",
                text(dialog.findViewById(R.id.agree_delaccount_tv)));
        // The confirm button of the account dialog must start the account editor.
        dialog.findViewById(R.id.sure_delaccount_btn).performClick();
        assertEquals(AccountEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The type and dates on the first report tile. */
    private static String row(GridView grid) {
        // Builds a fresh item view from adapter position 0 instead of reading a laid-out child, so
        // the row can be read before or during a reload.
        View v = grid.getAdapter().getView(0, null, grid);
        return ((TextView) v.findViewById(R.id.health_report_lv_item_type)).getText() + " "
                + ((TextView) v.findViewById(R.id.health_report_lv_item_date)).getText();
    }
}
