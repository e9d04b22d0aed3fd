/*
 * Opens the year-month-day input screen and drives its year WheelView with remote-control key
 * presses. It checks the selected position and the text of the selected row, that the row sits
 * centred, and that only this row differs in text colour from its neighbours.
 */
package com.belvetia.bloodpressuretv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.activity.InputDateYmdActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date picker steps its focused wheel column on down and up and marks the chosen row. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void downAndUpStepTheFocusedColumnAndMarkTheChosenRow() {
        InputDateYmdActivity activity = Robolectric.setupActivity(InputDateYmdActivity.class);
        WheelView years = (WheelView) activity.findViewById(R.id.wv_year);
        // Keys go to whichever column has focus, so the year column's container is focused before
        // any press.
        assertTrue(activity.findViewById(R.id.ll_yearsel).requestFocus());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The wheel starts on the current year; the expected positions assume one row per year, so
        // each key step moves the position by exactly one.
        assertEquals(year - 2012, years.getSelectedItemPosition());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(year - 2011, years.getSelectedItemPosition());
        TextView chosen = (TextView) years.getSelectedView();
        assertEquals(String.valueOf(year + 1), chosen.getText().toString());
        // The chosen row's centre must sit at the wheel's vertical centre, within one pixel of
        // rounding.
        assertEquals(years.getHeight() / 2, chosen.getTop() + chosen.getHeight() / 2, 1);
        // The row above held the first mark; now only the chosen row stands apart.
        TextView before = (TextView) years.getChildAt(years.indexOfChild(chosen) - 1);
        TextView after = (TextView) years.getChildAt(years.indexOfChild(chosen) + 1);
        assertEquals(String.valueOf(year), before.getText().toString());
        assertEquals(before.getCurrentTextColor(), after.getCurrentTextColor());
        assertNotEquals(before.getCurrentTextColor(), chosen.getCurrentTextColor());

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(year - 2013, years.getSelectedItemPosition());
        assertEquals(String.valueOf(year - 1), ((TextView) years.getSelectedView()).getText().toString());
    }

    private static void press(InputDateYmdActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling the main looper lets whatever the key handlers posted run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
