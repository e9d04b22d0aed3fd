/*
 * Counts the listener calls AdViewFlipper makes over three plain views, recording '>' for
 * changeNext and '<' for changePre, first for manual steps and then for timed flipping.
 */
package com.belvetia.bloodpressuretv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner tells its listener about every flip, so the home screen's dots follow it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewFlipperTest {

    @Test
    public void tellsTheListenerOnFlipsForwardBackAndAutomatic() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdViewFlipper flipper = new AdViewFlipper(activity, null);
        for (int i = 0; i < 3; i++) {
            flipper.addView(new View(activity));
        }
        final StringBuilder told = new StringBuilder();
        flipper.setOnViewFlipperChangeState(new AdViewFlipper.OnViewFlipperChangeState() {
            public void changePre() {
                told.append('<');
            }

            public void changeNext() {
                told.append('>');
            }
        });
        activity.setContentView(flipper);

        flipper.showNext();
        assertEquals(1, flipper.getDisplayedChild());
        flipper.showPrevious();
        flipper.showPrevious();
        assertEquals(2, flipper.getDisplayedChild());
        // From child 0, one step forward gives 1; two steps back give 0 and then 2, wrapping past
        // the first of the three views.
        assertEquals("><<", told.toString());

        // Robolectric reports the window as gone; automatic flips run only in a shown window.
        flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
        flipper.setFlipInterval(1000);
        flipper.startFlipping();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A 1000 ms interval and 1500 ms of main-looper time give exactly one automatic flip, from
        // child 2 around to 0, reported as a forward step.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("><<>", told.toString());
    }
}
