/*
 * Base class for the account tests. It installs the server rule for every test and has helpers
 * that write members, the active role and offline readings through the app's own managers. Further
 * helpers read those values back from the same stores. Tests call seed and addReading before
 * building any screen, and use stored, readings and role to check what the screens saved.
 */
package com.belvetia.bloodpressuretv.activity;

import android.app.Application;

import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

/**
 * What the account, phone-binding and result tests share: the stand-in, the stored members and
 * readings.
 */
abstract class AccountScreens {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The age is 40 plus the role, so seeded members differ; for example, role 3 gets age 43.
     */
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
        // Time is in seconds, not milliseconds.
        bp.setTime_n(System.currentTimeMillis() / 1000);
        DataBaseManager.getInstance(app).addUnUploadBloodPress(bp);
    }

    List<BloodPressInfo> readings(int role) {
        return DataBaseManager.getInstance(app).getBloodPressList(role);
    }

    @SuppressWarnings("unchecked")
    List<MembersInfo> stored() {
        // Reads the list persisted under key_user_info, not the manager's in-memory list, so
        // assertions see what was saved.
        return (List<MembersInfo>) PersistenceManager.getInstance(app).getObject("key_user_info");
    }

    String role() {
        // The active role as a string, for example "3".
        return GlobalValueManager.getInstance(app).getString(app, "key_role_id");
    }
}
