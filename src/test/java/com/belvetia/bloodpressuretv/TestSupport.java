package com.belvetia.bloodpressuretv;

import com.belvetia.bloodpressuretv.task.SessionTask;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric (paused looper) runs an AsyncTask's background half on a real thread and posts its
 * result to the main looper, which runs only when the test idles it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the task without a progress dialog; null on success, else what reached onFail. */
    public static Exception run(SessionTask task) {
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        task.setShowProgressDialog(false);
        task.setCallback(new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask t) {
                done[0] = true;
            }

            @Override
            public void onFail(SessionTask t, Exception e) {
                result[0] = e;
                done[0] = true;
            }
        });
        task.execute();
        idleUntil(() -> done[0]);
        return result[0];
    }
}
