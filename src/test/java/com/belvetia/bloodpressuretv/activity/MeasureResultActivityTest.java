/*
 * Checks the measurement result screen reached from the manual entry screen. result() fills
 * MesActivity, saves, and builds the MeasureResultActivity it starts, with window focus. One test
 * checks the shown values, the trend and the positions of the scale markers. It then saves for a
 * signed-in member and expects the upload and a re-download from the server. Other tests cover:
 * saving with no account, which offers the account editor; saving for a member with no number,
 * which keeps separate local rows with negative ids and their levels; and a result screen opened
 * without a measurement, which stores nothing. AccountScreens provides the server, app, seed,
 * member and readings used here.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The result of a manual measurement, saved with and without an account. */
@RunWith(RobolectricTestRunner.class)
public class MeasureResultActivityTest extends AccountScreens {

    private static final String PHONE = "13800138005";

    @Test
    public void savesUploadsAndDownloadsForAMemberWithANumber() {
        // the number is registered and logged in as the phone-binding screen does, then the member
        // (father, role 5) holds it and is the active role
        server.signIn(PHONE);
        // time_n is in seconds, so the current time is divided down from milliseconds, and 86400
        // is one day.
        long now = System.currentTimeMillis() / 1000;
        // earlier days: ideal, then normal-high
        DataBaseManager.getInstance(app).addBloodPress(
                Arrays.asList(reading(1001, 110, 70, now - 2 * 86400), reading(1002, 135, 86, now - 86400)), 5);

        // The two earlier readings for role 5, with ids 1001 and 1002, are already stored before
        // the result screen opens.
        MeasureResultActivity r = result();
        assertEquals("120/80/75", text(r, R.id.tv_mes_highpress) + "/" + text(r, R.id.tv_mes_lowpress)
                + "/" + text(r, R.id.tv_rate));
        // The shown difference is the high minus the low: 120 - 80 = 40.
        assertEquals("40", text(r, R.id.mr_hlp_tv));
        assertEquals("上升", text(r, R.id.mr_bp_trend_tv));
        // The blood pressure scale is split into 7 equal slots, and the marker ends in slot 2.
        assertEquals(2, slot(r, R.id.mv_bp_icon_iv, R.id.mv_bp_layout, 7)); // low, ideal, normal, ...
        assertEquals(1, slot(r, R.id.mr_hr_icon_iv, R.id.mr_hr_layout, 3)); // slow, normal, fast

        r.findViewById(R.id.bt_save).performClick();
        // Saving uploads the reading and then finishes the screen.
        idleUntil(r::isFinishing);
        assertEquals("保存成功,上传数据成功", ShadowToast.getTextOfLatestToast());
        // the local row gives way to the server's copy, downloaded again
        idleUntil(() -> DataBaseManager.getInstance(app).getBloodPressList(5).size() == 3);
        // Index 0 is expected to be the reading just saved.
        BloodPressInfo saved = DataBaseManager.getInstance(app).getBloodPressList(5).get(0);
        assertEquals("120/80/75", saved.high_press + "/" + saved.low_press + "/" + saved.heart_rate);
        // A positive id marks a row that came back from the server. Unlike that, local-only rows
        // in the member-without-number test have negative ids.
        assertTrue(saved.id > 0);
    }

    @Test
    public void withoutAnAccountSaveLeadsToTheMemberEditor() {
        MeasureResultActivity r = result(); // role 0, no account
        // With no earlier readings to compare against, the trend shows 无.
        assertEquals("无", text(r, R.id.mr_bp_trend_tv));
        r.findViewById(R.id.bt_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("如需使用该功能,请先添加账户", text(dialog.findViewById(R.id.agree_delaccount_tv)));
        dialog.findViewById(R.id.sure_delaccount_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AccountEditActivity.class.getName(),
                shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // Declining to save leaves nothing stored under role 0.
        assertTrue(DataBaseManager.getInstance(app).getBloodPressList(0).isEmpty());
        // Save stays enabled, so the member can try again once an account exists.
        assertTrue(r.findViewById(R.id.bt_save).isEnabled());
        r.findViewById(R.id.bt_cancel).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void localReadingsOfAMemberWithoutANumberKeepTheirOwnRows() {
        seed("5", member(5, null)); // the father, without a number
        // Each reading goes through its own manual screen and result screen, and each save
        // finishes at once because there is no upload.
        for (String[] v : new String[][] { { "136", "87" }, { "118", "75" } }) {
            MeasureResultActivity r = result(v[0], v[1]);
            r.findViewById(R.id.bt_save).performClick();
            assertTrue(r.isFinishing());
        }
        List<BloodPressInfo> rows = readings(5);
        assertEquals(2, rows.size());
        for (BloodPressInfo bp : rows) {
            // Both rows are local only, marked by negative ids.
            assertTrue(bp.id < 0);
            // 136/87 must be level 3 (normal-high) and 118/75 level 1 (ideal).
            assertEquals(bp.high_press.equals("136") ? 3 : 1, bp.level); // normal-high, ideal
        }
        // Both highs survive, so the second save did not overwrite the first row.
        assertEquals(2, rows.stream().map(bp -> bp.high_press).distinct().count());
    }

    @Test
    public void withoutAMeasurementSaveStoresNothing() {
        seed("5", member(5, null));
        // Built without an intent, the screen has no measurement and shows 0 for the high value.
        MeasureResultActivity r = Robolectric.buildActivity(MeasureResultActivity.class).setup().get();
        assertEquals("0", text(r, R.id.tv_mes_highpress));
        r.findViewById(R.id.bt_save).performClick();
        assertTrue(readings(5).isEmpty());
        // After that save, the button is disabled and nothing was stored for the father.
        assertFalse(r.findViewById(R.id.bt_save).isEnabled());
    }

    /** Saves the default 120/80/75 on the manual screen and opens the result it starts. */
    private static MeasureResultActivity result() {
        return result("120", "80");
    }

    /** Saves high/low with rate 75 on the manual screen and opens the result it starts. */
    private static MeasureResultActivity result(String high, String low) {
        MesActivity mes = Robolectric.buildActivity(MesActivity.class).setup().get();
        ((TextView) mes.findViewById(R.id.et_high)).setText(high);
        ((TextView) mes.findViewById(R.id.et_low)).setText(low);
        mes.findViewById(R.id.btn_save).performClick();
        // The screen also gets window focus before it is returned, as it would on a device, so
        // slot() can read the markers' animations.
        return Robolectric.buildActivity(MeasureResultActivity.class, shadowOf(mes).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
    }

    /** Which of the scale's equal slots the marker's centre ends its animation over, from 0. */
    private static int slot(MeasureResultActivity r, int icon, int scale, int slots) {
        View iv = r.findViewById(icon);
        View bar = r.findViewById(scale);
        Animation a = iv.getAnimation();
        // Sizes the animation against the icon and the scale bar, so its translation is computed
        // from the real widths.
        a.initialize(iv.getWidth(), iv.getHeight(), bar.getWidth(), bar.getHeight());
        Transformation t = new Transformation();
        a.setStartTime(0);
        // Starting at 0 and sampling at the duration gives the end state of the animation.
        a.getTransformation(a.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Index 2 of the matrix values is the x translation. It is treated as the offset from the
        // scale's left edge, and the icon's centre is added. Example: bar 700 wide with 7 slots
        // gives slots of 100; a translation of 230 plus half of a 40-wide icon is 250, which falls
        // in slot 2.
        return (int) ((m[2] + iv.getWidth() / 2f) / (bar.getWidth() / (float) slots));
    }

    /**
     * Builds a stored reading with the given id, values and time in seconds. The heart rate is
     * always "70".
     */
    private static BloodPressInfo reading(int id, int high, int low, long time) {
        BloodPressInfo bp = new BloodPressInfo();
        bp.id = id;
        bp.high_press = String.valueOf(high);
        bp.low_press = String.valueOf(low);
        bp.heart_rate = "70";
        bp.time_n = time;
        return bp;
    }
}
