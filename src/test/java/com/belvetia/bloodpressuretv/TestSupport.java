/*
 * Gives Robolectric tests a JUnit rule that starts the StubServer and resets the app's singleton
 * stores, plus helpers that run SessionTasks to the end, start activities and press remote-control
 * keys. Tasks finish only while the main looper is idled, so run waits through idleUntil; the
 * activity helpers follow the intents that the previous activity started.
 */
package com.belvetia.bloodpressuretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.activity.BloodPressActivity;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;
import com.belvetia.bloodpressuretv.manager.PreferenceManager;
import com.belvetia.bloodpressuretv.task.GetPhoneCodeTask;
import com.belvetia.bloodpressuretv.task.LoginTask;
import com.belvetia.bloodpressuretv.task.RegisterByPhoneTask;
import com.belvetia.bloodpressuretv.task.SessionTask;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Robolectric (paused looper) runs an AsyncTask's background half on a real thread and posts its
 * result to the main looper, which runs only when the test idles it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The server stand-in on the manifest's 127.0.0.1:9090 (pages on 9091) for one test, and the
     * app's process-wide stores as a new process has them: none, before and after the test.
     */
    public static class Server extends ExternalResource {

        /**
         * Null until before has started it; tests read SMS codes from it with lastCode.
         */
        public StubServer stub;

        @Override
        protected void before() throws Exception {
            // The stores are dropped before the server starts, so nothing left by an earlier test
            // reaches this one.
            freshStores();
            stub = StubServer.start(9090, 9091);
        }

        @Override
        protected void after() {
            // stub stays null when starting it threw, and then there is nothing to stop.
            if (stub != null) {
                stub.stop();
            }
            freshStores();
        }

        /** Drops the app's singleton stores, so the next use opens this test's files. */
        public static void freshStores() {
            // Each manager is cleared through reflection on its static field named instance, so
            // this works only while that field keeps that name.
            ReflectionHelpers.setStaticField(GlobalValueManager.class, "instance", null);
            ReflectionHelpers.setStaticField(DataBaseManager.class, "instance", null);
            ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
            ReflectionHelpers.setStaticField(PersistenceManager.class, "instance", null);
        }

        /** Registers the number with the SMS code the stand-in made, as the phone-binding screen does. */
        public void register(String phone) {
            Context c = RuntimeEnvironment.getApplication();
            // The code must be requested first, so lastCode has a code for the number when
            // registering.
            assertNull(run(new GetPhoneCodeTask(c, phone, 7)));
            assertNull(run(new RegisterByPhoneTask(c, phone, "", stub.lastCode(phone), "")));
        }

        /** Logs the number in; gives its user id. */
        public int login(String phone) {
            LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), phone, "", 7);
            assertNull(run(login));
            // The login result must be a decimal user id, or parseInt throws.
            return Integer.parseInt(login.getLoginResult());
        }

        /** Registers and logs in the number and keeps it as member 5, the active role; gives its user id. */
        public int signIn(String phone) {
            register(phone);
            Context c = RuntimeEnvironment.getApplication();
            MembersInfo m = new MembersInfo();
            // loc_id 5 matches the key_role_id value set below, which makes this member the active
            // one.
            m.loc_id = 5;
            m.id = login(phone);
            m.number = phone;
            GlobalValueManager g = GlobalValueManager.getInstance(c);
            g.getUserInfoList().add(m);
            g.setUserInfoList(c);
            g.setString(c, "key_role_id", "5");
            return m.id;
        }
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each idle, so the method returns at once when it already
        // holds.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep gives a task's background thread time to post its result before
                // the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the task without a progress dialog; null on success, else what reached onFail. */
    public static Exception run(SessionTask task) {
        // One-element arrays let the callback, an inner class, write its results back to this
        // method.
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
        // onFail sets result before done, so a failure is in place by the time the wait ends.
        idleUntil(() -> done[0]);
        return result[0];
    }

    /** Clicks the home screen's tile and opens the screen it starts. */
    public static <T extends Activity> T open(Class<T> screen, int tile) {
        // setup takes the home screen through create, start and resume before the tile is clicked.
        Activity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return next(home, screen);
    }

    /** The activity the last one started, set up from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Throws when nothing was started, because intent is then null, and fails when a different
        // activity was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A remote-control key on the focused view. */
    public static void key(Activity a, int code) {
        // Both a down and an up event are sent, as a real key press would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Focuses the view and presses the keys on the remote. */
    public static void press(Activity a, int focus, int... codes) {
        // The assertion fails when the view cannot take focus, for instance when it is not
        // focusable.
        assertTrue(a.findViewById(focus).requestFocus());
        for (int code : codes) {
            key(a, code);
        }
    }

    /** Moves the focus to v; Robolectric's getCurrentFocus only knows what it is told. */
    public static void focus(Activity a, View v) {
        assertTrue(v.requestFocus());
        // Without this call, getCurrentFocus would not report v.
        shadowOf(a).setCurrentFocus(v);
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v).getText().toString();
    }
}
