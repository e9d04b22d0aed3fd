package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static com.belvetia.bloodpressuretv.TestSupport.run;
import static com.belvetia.bloodpressuretv.activity.KnowledgeActivityTest.key;
import static com.belvetia.bloodpressuretv.activity.KnowledgeActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetPhoneCodeTask;
import com.belvetia.bloodpressuretv.task.LoginTask;
import com.belvetia.bloodpressuretv.task.RegisterByPhoneTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** Health reports from the home tile: a member's reports by category, one opened; no account: dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-television")
public class HealthReportActivityTest {

    private static final String PHONE = "13800138005";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        freshStores();
        server = StubServer.start(9090, 9091);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        freshStores();
    }

    /** These singletons outlive Robolectric's per-test application; begin and end without them. */
    private static void freshStores() throws Exception {
        for (Class<?> c : new Class<?>[] {GlobalValueManager.class, DataBaseManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void memberSeesReportsByCategoryAndOpensOne() {
        // the father (role 5) has a number on the server and one reading on Wednesday 2024-03-06
        Context c = RuntimeEnvironment.getApplication();
        assertNull(run(new GetPhoneCodeTask(c, PHONE, 7)));
        assertNull(run(new RegisterByPhoneTask(c, PHONE, "", server.lastCode(PHONE), "")));
        LoginTask login = new LoginTask(c, PHONE, "", 7);
        assertNull(run(login));
        BloodPressInfo bp = new BloodPressInfo();
        bp.high_press = "135";
        bp.low_press = "85";
        bp.time_n = AESUtil.getStringToDate("2024-03-06") + 8 * 3600;
        assertNull(run(new UploadBloodPressureTask(c, bp)));
        MembersInfo father = new MembersInfo();
        father.loc_id = 5;
        father.id = Integer.parseInt(login.getLoginResult());
        father.number = PHONE;
        GlobalValueManager members = GlobalValueManager.getInstance(c);
        members.getUserInfoList().add(father);
        members.setUserInfoList(c);
        members.setString(c, "key_role_id", "5");

        HealthReportActivity a = open(HealthReportActivity.class, R.id.channel_5);
        GridView reports = a.findViewById(R.id.gv_reportlist);
        idleUntil(() -> reports.getCount() == 1);
        assertEquals("周报告 2024-03-04至2024-03-10", row(reports));
        a.findViewById(R.id.lv_reportcate).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> "月报告 2024-03-01至2024-03-31".equals(row(reports)) && reports.getCount() == 1);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> row(reports).startsWith("示例报告") && reports.getCount() == 1);

        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_report_detail_url).getVisibility());
        String url = shadowOf((WebView) a.findViewById(R.id.wv_reportdetail)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127.0.0.1:9091/report\\?user=" + father.id + "&type=4&.*&apptype=tv"));
    }

    @Test
    public void withoutAccountTheDialogLeadsToTheEditor() {
        HealthReportActivity a = open(HealthReportActivity.class, R.id.channel_5);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("如需使用该功能,请先添加账户",
                ((TextView) dialog.findViewById(R.id.agree_delaccount_tv)).getText().toString());
        dialog.findViewById(R.id.sure_delaccount_btn).performClick();
        assertEquals(AccountEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The type and dates on the first report tile. */
    private static String row(GridView grid) {
        View v = grid.getAdapter().getView(0, null, grid);
        return ((TextView) v.findViewById(R.id.health_report_lv_item_type)).getText() + " "
                + ((TextView) v.findViewById(R.id.health_report_lv_item_date)).getText();
    }
}
