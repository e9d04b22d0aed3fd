/*
 * Runs Bluetooth measurement with the BpMonitor shadow. connectMonitor opens the measure-choice
 * screen and presses its Bluetooth button, then builds AutoMesActivity from the intent that was
 * started. It waits for discovery and then broadcasts a found, bonded monitor. BpMonitor.measure
 * or fail picks the outcome before connecting. Parsing and the socket run off the main thread, so
 * every wait goes through waitFor, which idles the main looper and sleeps until the condition
 * holds. The controller kept in auto lets each test pause, stop and destroy the screen afterwards.
 */
package com.belvetia.bloodpressuretv.activity;

import static android.os.Looper.getMainLooper;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.monitor.BpMonitor;

/** Bluetooth measurement against the monitor stand-in, from the measure-choice screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BpMonitor.class)
public class AutoMesActivityTest {

    @Before
    public void setUp() {
        // Each test starts from empty stores.
        TestSupport.Server.freshStores();
    }

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by connectMonitor so each test can tear the screen down at its end.
     */
    private ActivityController<AutoMesActivity> auto;

    @Test
    public void measuresAndOpensTheResult() {
        // The monitor will report 128/84 with a heart rate of 72 as the final reading.
        BpMonitor.measure(128, 84, 72);
        AutoMesActivity a = connectMonitor();
        waitFor(() -> a.getString(R.string.keepquiet).equals(text(a, R.id.tv_status)));
        try {
            Thread.sleep(300); // the cuff's frames all arrive before the screen parses any of them
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The result screen starts only once the frames are parsed on another thread, so this
        // waits rather than checking at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MeasureResultActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        BloodPressInfo info = (BloodPressInfo) intent.getSerializableExtra("bpInfo");
        assertEquals("128/84/72", info.high_press + "/" + info.low_press + "/" + info.heart_rate);
        assertEquals(2, info.level); // normal
        // the cuff's live pressure went past the systolic value before the result
        assertTrue(Integer.parseInt(text(a, R.id.tv_press)) > 128);
        assertEquals(a.getString(R.string.keepquiet), text(a, R.id.tv_status));
        // The measuring screen is destroyed before the result screen is built from the same
        // intent.
        auto.pause().stop().destroy();

        // The result screen shows the reading it was given in the bpInfo extra.
        Activity result = Robolectric.buildActivity(MeasureResultActivity.class, intent).setup().get();
        assertEquals("128", text(result, R.id.tv_mes_highpress));
        assertEquals("84", text(result, R.id.tv_mes_lowpress));
        assertEquals("72", text(result, R.id.tv_rate));
    }

    @Test
    public void errorFrameShowsItsMessageAndScansAgain() {
        // The monitor sends error frame 4 instead of a reading.
        BpMonitor.fail(4);
        AutoMesActivity a = connectMonitor();
        waitFor(() -> "测量过程中手臂或者身体晃动说话".equals(ShadowToast.getTextOfLatestToast()));
        // Discovery running again is how the screen scans again after the error.
        waitFor(adapter::isDiscovering);
        assertFalse(a.isFinishing());
        // No result screen was started.
        assertNull(shadowOf(a).getNextStartedActivity());
        auto.pause().stop().destroy();
    }

    /** Bluetooth button, then a monitor is found, paired (PIN 1234) and connected. */
    private AutoMesActivity connectMonitor() {
        Activity way = Robolectric.buildActivity(WayMesActivity.class).setup().get();
        way.findViewById(R.id.ib_auto).performClick();
        Intent next = shadowOf(way).getNextStartedActivity();
        assertEquals(AutoMesActivity.class.getName(), next.getComponent().getClassName());
        auto = Robolectric.buildActivity(AutoMesActivity.class, next).setup();
        AutoMesActivity a = auto.get();
        assertTrue(adapter.isEnabled());
        waitFor(adapter::isDiscovering);

        BluetoothDevice monitor = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The name and createdBond make the shadow device pose as the monitor and let bonding
        // succeed.
        shadowOf(monitor).setName("RBP1512250001");
        shadowOf(monitor).setCreatedBond(true);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
        // Delivers the found broadcast before waiting on the bond.
        shadowOf(getMainLooper()).idle();
        waitFor(() -> monitor.getBondState() == BluetoothDevice.BOND_BONDED);
        // The screen must have supplied this PIN while pairing.
        assertArrayEquals("1234".getBytes(), shadowOf(monitor).getPin());
        // Sent after the bond is in place, to tell the screen that pairing has finished.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
        return a;
    }

    /** Runs the main looper until done holds; background threads get up to 10 s. */
    private static void waitFor(BooleanSupplier done) {
        // 1000 rounds with a 10 ms sleep give background threads about 10 s; the check runs before
        // each round, so a condition that already holds returns at once.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails if time ran out before the condition held.
        assertTrue(done.getAsBoolean());
    }
}
