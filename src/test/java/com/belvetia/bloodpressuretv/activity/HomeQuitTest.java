/*
 * Checks the back key on the home screen. Pressing back opens a UserDialog asking whether to quit.
 * The key's release must not finish the home activity underneath it, and the cancel button must
 * dismiss the dialog while leaving the home screen running.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.dialog.UserDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Back on the home screen asks before quitting; cancel keeps the app (confirm calls System.exit). */
@RunWith(RobolectricTestRunner.class)
public class HomeQuitTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void backAsksAndCancelKeepsTheHomeScreen() {
        BloodPressActivity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        // Only the key-down is sent first, which is what raises the dialog.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserDialog);
        assertTrue(dialog.isShowing());
        assertEquals("是否退出血压管家", text(dialog.findViewById(R.id.agree_delaccount_tv)));
        // a short press: the release reaches the home window too, which must not finish under the dialog
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());

        dialog.findViewById(R.id.cancle_delaccount_btn).performClick();
        // Runs the queued dismissal, so isShowing reflects the cancel.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
