package com.belvetia.bloodpressuretv.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;
import com.belvetia.bloodpressuretv.task.GetPhoneCodeTask;
import com.belvetia.bloodpressuretv.task.RegisterByPhoneTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** What the tests of jobs 5 to 7 share: the stand-in, the stored members and readings, keys. */
abstract class AccountScreens {

    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;

    /** The app's stores begin empty, as in a new process. */
    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[] {DataBaseManager.class, GlobalValueManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = StubServer.start(9090, 9091);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers the number on the server as the phone-binding screen does. */
    void register(String phone) {
        assertNull(TestSupport.run(new GetPhoneCodeTask(app, phone, 7)));
        assertNull(TestSupport.run(new RegisterByPhoneTask(app, phone, "", server.lastCode(phone), "")));
    }

    static MembersInfo member(int role, String number) {
        MembersInfo m = new MembersInfo();
        m.loc_id = role;
        m.number = number;
        m.age = 40 + role;
        return m;
    }

    /** Stores the members and the active role with the manager calls the editor makes. */
    void seed(String role, MembersInfo... members) {
        GlobalValueManager g = GlobalValueManager.getInstance(app);
        Collections.addAll(g.getUserInfoList(), members);
        g.setUserInfoList(app);
        g.setString(app, "key_role_id", role);
    }

    /** An offline reading of the role, stored as the manual measurement stores one. */
    void addReading(int role) {
        BloodPressInfo bp = new BloodPressInfo();
        bp.setUser_id(role);
        bp.setRole_id(String.valueOf(role));
        bp.setHigh_press("131");
        bp.setLow_press("85");
        bp.setHeart_rate("70");
        bp.setTime_n(System.currentTimeMillis() / 1000);
        DataBaseManager.getInstance(app).addUnUploadBloodPress(bp);
    }

    List<BloodPressInfo> readings(int role) {
        return DataBaseManager.getInstance(app).getBloodPressList(role);
    }

    @SuppressWarnings("unchecked")
    List<MembersInfo> stored() {
        return (List<MembersInfo>) PersistenceManager.getInstance(app).getObject("key_user_info");
    }

    String role() {
        return GlobalValueManager.getInstance(app).getString(app, "key_role_id");
    }

    /** A remote-control key on the focused view. */
    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Focuses a column of the member editor and presses the keys on it. */
    static void press(Activity editor, int column, int... codes) {
        assertTrue(editor.findViewById(column).requestFocus());
        for (int code : codes) {
            key(editor, code);
        }
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
