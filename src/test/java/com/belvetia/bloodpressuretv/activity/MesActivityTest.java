/*
 * Checks the path into a measurement and the manual entry screen. The home screen's channel_3 tile
 * leads to the choice screen on the default channel, but straight to MesActivity when the channel
 * meta-data is "guangdian". The choice screen reports missing Bluetooth. The manual screen steps
 * each value with the D-pad, rejects a high that does not exceed the low, and rejects future times
 * from the date picker. A valid save starts the result screen with a BloodPressInfo carrying the
 * values, the level and the time. A separate test checks that the picker's day wheel clamps to the
 * last day of February.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.press;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The home screen's measure tile, the choice screen and the manual measurement. */
@RunWith(RobolectricTestRunner.class)
public class MesActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void measuresByHandFromTheHomeTile() throws Exception {
        Intent next = clickMeasureTile(); // the manifest's channel "tv"
        assertEquals(WayMesActivity.class.getName(), next.getComponent().getClassName());
        Activity way = Robolectric.buildActivity(WayMesActivity.class, next).setup().get();
        // With Bluetooth reported unsupported, the automatic choice only shows a toast and starts
        // nothing, so the next started activity is the manual one.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        way.findViewById(R.id.ib_auto).performClick();
        assertEquals("当前设备不支持蓝牙设备!", ShadowToast.getTextOfLatestToast());
        way.findViewById(R.id.ib_hand).performClick();
        next = shadowOf(way).getNextStartedActivity();
        MesActivity mes = Robolectric.buildActivity(MesActivity.class, next).setup().get();

        press(mes, R.id.ll_high, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(mes, R.id.ll_low, KeyEvent.KEYCODE_DPAD_LEFT);
        press(mes, R.id.ll_rate, KeyEvent.KEYCODE_DPAD_RIGHT);
        // From the defaults 120/80/75: one right raises the high to 121, one left lowers the low
        // to 79, and one right raises the rate to 76.
        assertEquals("121/79/76", text(mes, R.id.et_high) + "/" + text(mes, R.id.et_low) + "/" + text(mes, R.id.et_rate));
        ((TextView) mes.findViewById(R.id.et_high)).setText("79");
        // A high of 79 equal to the low of 79 is refused, so the check needs high strictly above
        // low.
        press(mes, R.id.btn_save, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("血压输入错误，高压应大于低压", ShadowToast.getTextOfLatestToast());
        assertFalse(mes.isFinishing());
        ((TextView) mes.findViewById(R.id.et_high)).setText("121");

        String now = text(mes, R.id.tv_time);
        // The time chosen a year ahead is refused with a toast, and the shown time is left as it
        // was.
        pickYear(mes, KeyEvent.KEYCODE_DPAD_DOWN); // a year ahead
        assertEquals("选取的时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(now, text(mes, R.id.tv_time));
        String lastYear = pickYear(mes, KeyEvent.KEYCODE_DPAD_UP);
        // A year back is accepted and shown exactly as the picker returned it.
        assertEquals(lastYear, text(mes, R.id.tv_time));

        press(mes, R.id.btn_save, KeyEvent.KEYCODE_DPAD_CENTER);
        // A valid save finishes the manual screen and passes the reading on.
        assertTrue(mes.isFinishing());
        next = shadowOf(mes).getNextStartedActivity();
        assertEquals(MeasureResultActivity.class.getName(), next.getComponent().getClassName());
        BloodPressInfo bp = (BloodPressInfo) next.getSerializableExtra("bpInfo");
        assertEquals("121/79/76", bp.high_press + "/" + bp.low_press + "/" + bp.heart_rate);
        // 121/79 is classed as level 2.
        assertEquals(2, bp.level); // normal
        // time_n holds seconds, taken from the picker's minute-precision string in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(lastYear).getTime() / 1000, bp.time_n);
    }

    @Test
    public void theDayWheelFollowsTheChosenMonth() {
        MesActivity mes = Robolectric.buildActivity(MesActivity.class).setup().get();
        press(mes, R.id.ll_time, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity picker = Robolectric.buildActivity(InputDateYmdActivity.class,
                shadowOf(mes).getNextStartedActivityForResult().intent).setup().get();
        // Relies on the month wheel stopping at January. If it wrapped, twelve moves from any
        // month would come back to that month.
        for (int i = 0; i < 12; i++) {
            press(picker, R.id.ll_monthsel, KeyEvent.KEYCODE_DPAD_UP); // January
        }
        // Likewise, 31 downs stop on the 31st from any starting day.
        for (int i = 0; i < 31; i++) {
            press(picker, R.id.ll_daysel, KeyEvent.KEYCODE_DPAD_DOWN); // the 31st
        }
        // Moving to February must pull day 31 back to February's last day.
        press(picker, R.id.ll_monthsel, KeyEvent.KEYCODE_DPAD_DOWN); // February: its last day
        press(picker, R.id.btn_selymdfinish, KeyEvent.KEYCODE_DPAD_CENTER);
        String time = shadowOf(picker).getResultIntent().getStringExtra("time");
        int year = Integer.parseInt(time.substring(0, 4));
        // The expected last day depends on whether the picked year is a leap year: 29 if so, else
        // 28.
        assertEquals(java.time.Year.isLeap(year) ? "02-29" : "02-28", time.substring(5, 10));
    }

    @Test
    public void guangdianChannelOpensTheManualScreenDirectly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the package's channel meta-data before the home screen is built, so the tile reads
        // the new channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "guangdian");
        assertEquals(MesActivity.class.getName(), clickMeasureTile().getComponent().getClassName());
    }

    /**
     * Builds the home screen, clicks its channel_3 tile, and returns the intent that the click
     * started.
     */
    private static Intent clickMeasureTile() {
        Activity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        home.findViewById(R.id.channel_3).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the time picker with OK on the time row, moves the year once and takes the time. */
    private static String pickYear(MesActivity mes, int upOrDown) {
        press(mes, R.id.ll_time, KeyEvent.KEYCODE_DPAD_CENTER);
        // Captures the request, so the picker's result can be handed back against the same intent.
        IntentForResult asked = shadowOf(mes).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(InputDateYmdActivity.class, asked.intent).setup().get();
        press(picker, R.id.ll_yearsel, upOrDown);
        press(picker, R.id.btn_selymdfinish, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // Delivers the picker's result to the manual screen as if returned by the system. A
        // refused time therefore goes through the same path as an accepted one.
        shadowOf(mes).receiveResult(asked.intent, shadowOf(picker).getResultCode(), data);
        return data.getStringExtra("time");
    }
}
