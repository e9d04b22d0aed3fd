/*
 * Checks the home screen against the server rule. The first test registers a number and uploads
 * one reading for it from elsewhere. It then seeds the father as active with one unsent reading,
 * and waits until three banners show and both readings have server ids. The second test seeds a
 * number the server never registered. It expects a login-failed toast, with the reading left
 * unsent.
 */
package com.belvetia.bloodpressuretv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen: banners from the server, and the active member's login and sync. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressActivityTest {

    /**
     * Registered with the server in the first test and never in the second.
     */
    private static final String PHONE = "13800000005";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void loadsBannersAndSyncsTheActiveMember() {
        // Registration comes first so the upload and the home screen's login have an account.
        server.register(PHONE);
        BloodPressInfo sent = new BloodPressInfo(); // a reading the server already has
        sent.high_press = "118";
        sent.low_press = "76";
        sent.heart_rate = "66";
        // The upload must finish without error before the home screen is built.
        assertNull(TestSupport.run(new UploadBloodPressureTask(app, sent)));
        seed(PHONE); // the father, 131/85 measured and not sent yet

        BloodPressActivity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        ViewGroup dots = home.findViewById(R.id.ad_point_layout);
        // Waits for three banner dots and for both readings, the downloaded one and the uploaded
        // one, to have positive ids.
        TestSupport.idleUntil(() -> dots.getChildCount() == 3
                && readings(5).size() == 2 && readings(5).stream().allMatch(b -> b.id > 0));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ad_view_flipper)).getChildCount());
        // The banners are also persisted under key_ad_list.
        assertEquals(3, ((List<?>) PersistenceManager.getInstance(app).getObject("key_ad_list")).size());
        assertTrue(GlobalValueManager.getInstance(app).getBoolean(app, "key_is_login"));
        // Sorting makes the check independent of storage order, with 118/76 before 131/85.
        assertEquals("118/76 131/85", readings(5).stream().map(b -> b.high_press + "/" + b.low_press)
                .sorted().reduce((a, b) -> a + " " + b).get());
    }

    @Test
    public void unknownNumberSaysLoginFailedAndKeepsTheReading() {
        seed("13900000009");
        BloodPressActivity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        TestSupport.idleUntil(() -> home.getString(R.string.account_login_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, readings(5).size());
        // The negative id shows the reading was never marked as uploaded.
        assertTrue(readings(5).get(0).id < 0);
    }

    /** The father (role 5) with the number, active, and his unsent reading, as the app stores them. */
    private void seed(String number) {
        MembersInfo father = new MembersInfo();
        father.loc_id = 5;
        father.number = number;
        father.id = 1; // the stand-in's first account
        GlobalValueManager.getInstance(app).getUserInfoList().add(father);
        GlobalValueManager.getInstance(app).setUserInfoList(app);
        GlobalValueManager.getInstance(app).setString(app, "key_role_id", "5");
        BloodPressInfo bp = new BloodPressInfo();
        // Both user_id and memberId hold the role here.
        bp.user_id = bp.memberId = 5;
        bp.role_id = "5";
        bp.high_press = "131";
        bp.low_press = "85";
        bp.heart_rate = "70";
        // Time is in seconds.
        bp.time_n = System.currentTimeMillis() / 1000;
        // Stored as unsent, so it keeps a negative id until a sync uploads it.
        DataBaseManager.getInstance(app).addUnUploadBloodPress(bp);
    }

    private List<BloodPressInfo> readings(int role) {
        return DataBaseManager.getInstance(app).getBloodPressList(role);
    }
}
