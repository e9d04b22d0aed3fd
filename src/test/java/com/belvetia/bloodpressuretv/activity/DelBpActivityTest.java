/*
 * Checks deleting a reading from the chart screen's delete button. Three readings are uploaded and
 * waited for in the local store. DelBpActivity then shows them in a grid, and the test selects one
 * with the D-pad and records its id from the view tag. The confirm dialog is cancelled once and
 * then accepted. Afterwards the reading must be gone both from the local database and from a fresh
 * server query for the same user.
 */
package com.belvetia.bloodpressuretv.activity;

import static android.os.Looper.getMainLooper;
import static com.belvetia.bloodpressuretv.TestSupport.*;
import static com.belvetia.bloodpressuretv.activity.BpChartViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting a reading, from the chart's delete button. */
@RunWith(RobolectricTestRunner.class)
public class DelBpActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void deletesThePickedReadingOnTheServerAndLocally() {
        // The user id from signIn is needed later to ask the server for this user's readings.
        int user = server.signIn(PHONE);
        // d = 3, 2, 1 gives highs 123, 122, 121, each on its own day.
        for (int d = 3; d >= 1; d--) {
            upload(d, 9, 120 + d, 80, 70);
        }
        Activity chart = Robolectric.buildActivity(BpChartViewActivity.class).setup().get();
        DataBaseManager db = DataBaseManager.getInstance(chart);
        idleUntil(() -> db.getBloodPressList(5).size() == 3);
        chart.findViewById(R.id.ib_del).performClick();
        Activity del = next(chart, DelBpActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // the grid comes after layout
        // The grid sits two levels inside the sh_data_table container, each the first child of the
        // one before.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) del.findViewById(R.id.sh_data_table))
                .getChildAt(0)).getChildAt(0);
        focus(del, grid);
        key(del, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One step right from the first cell lands on the second. Since 122 is the middle of
        // 121..123, it is the second cell whether the grid runs oldest-first or newest-first.
        assertEquals("122", text(grid.getSelectedView().findViewById(R.id.tv_vp_itembp_h)));
        // The cell's tag carries the reading's id. It is kept so both stores can be searched for
        // it after the deletion.
        int id = (Integer) grid.getSelectedView().getTag();

        key(del, KeyEvent.KEYCODE_ENTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该组数据", text(ask.findViewById(R.id.agree_delaccount_tv)));
        ask.findViewById(R.id.cancle_delaccount_btn).performClick(); // not this time
        // Cancel must close only the dialog, so the delete screen stays open for another try.
        assertFalse(ask.isShowing() || del.isFinishing());
        key(del, KeyEvent.KEYCODE_ENTER);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_delaccount_btn).performClick();
        // Confirming deletes the reading; the screen finishing marks that the work has completed.
        idleUntil(del::isFinishing);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(db.findBpExist(id));
        assertEquals(2, db.getBloodPressList(5).size());
        // A server query for this user with both middle arguments 0, run synchronously. It must
        // yield null before its list is read.
        GetBloodPressTask onServer = new GetBloodPressTask(del, 0, 0, user);
        assertNull(run(onServer));
        assertEquals(2, onServer.getBloodPressList().size());
        // The other two readings survive, and none of them carries the deleted id.
        assertTrue(onServer.getBloodPressList().stream().noneMatch(bp -> bp.id == id));
    }
}
