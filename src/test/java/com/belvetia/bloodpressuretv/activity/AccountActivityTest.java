/*
 * Tests the account screen end to end against the StubServer. Each test seeds stored members and
 * the active role through the AccountScreens helpers, opens the screen, and drives it with remote
 * keys and clicks. It then checks the stored members, the readings, the role and the tasks that
 * reach the server. Background uploads and downloads are awaited with idleUntil.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.task.LogoutTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Family accounts, from the home screen's account tile. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AccountScreens {

    private static final String DAD = "13800000005";
    private static final String MUM = "15800000006";

    @Test
    public void showsDeletesEditsAndSwitchesMembers() {
        MembersInfo dad = member(5, DAD);
        MembersInfo mum = member(6, MUM);
        // Both numbers are registered and logged in so that the seeded members carry their server
        // user ids.
        server.register(DAD);
        server.register(MUM);
        dad.id = server.login(DAD);
        mum.id = server.login(MUM);
        // Role "5" makes the father active; the third member, loc_id 8, has no number.
        seed("5", dad, mum, member(8, null));
        // Readings for members 6 and 8 let the test see one set deleted and the other uploaded
        // later.
        addReading(6);
        addReading(8);
        AccountActivity a = openFromHome();
        assertEquals(DAD, text(a.findViewById(R.id.tv_phone))); // the active member's page
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("无", text(a.findViewById(R.id.tv_phone))); // the daughter has no number

        a.findViewById(R.id.bt_del).performClick();
        // Deleting needs the confirm button of the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_delaccount_btn).performClick();
        assertEquals(2, stored().size());
        assertTrue(readings(8).isEmpty());
        // After the delete, the pager shows the next remaining member, the mother.
        assertEquals(MUM, text(a.findViewById(R.id.tv_phone)));

        key(a, KeyEvent.KEYCODE_ENTER); // opens the mother in the editor
        MembersInfo edited = (MembersInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("userInfo");
        assertEquals(MUM, edited.number);

        a.findViewById(R.id.bt_selaccount).performClick();
        // Switching shows a toast with the member's name, stores the new role and closes the
        // screen.
        assertEquals("账户切换至:妈妈", ShadowToast.getTextOfLatestToast());
        assertEquals("6", role());
        assertTrue(a.isFinishing());
        // logged in as the mother: her offline reading went up and came back with a server id
        TestSupport.idleUntil(() -> readings(6).stream().anyMatch(b -> b.id > 0));
    }

    @Test
    public void switchingToAMemberWithNothingPendingDownloadsItsReadings() {
        server.register(MUM); // registering logs the mother in: her reading goes to the server
        BloodPressInfo sent = new BloodPressInfo();
        sent.high_press = "118";
        sent.low_press = "76";
        sent.heart_rate = "66";
        // The reading is uploaded while the mother's number is the logged-in one, so the server
        // holds it under her account.
        assertNull(TestSupport.run(new UploadBloodPressureTask(app, sent)));
        MembersInfo mum = member(6, MUM);
        mum.id = server.login(MUM);
        server.register(DAD);
        MembersInfo dad = member(5, DAD);
        dad.id = server.login(DAD);
        // Only the father is active when the screen opens, and none of the mother's readings are
        // seeded locally.
        seed("5", dad, mum);
        AccountActivity a = openFromHome();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        a.findViewById(R.id.bt_selaccount).performClick();
        // The switch has nothing of the mother's to upload, so the one reading seen locally must
        // have come down from the server.
        TestSupport.idleUntil(() -> readings(6).size() == 1);
        assertEquals("118", readings(6).get(0).high_press);
    }

    @Test
    public void switchingAfterAddingABoundMemberLogsItsNumberOut() {
        seed("1", member(1, null));
        // The screen is built directly rather than from home so that its controller can pause,
        // stop and restart it around the screens opened from it.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity a = c.get();
        a.findViewById(R.id.vf_imgview).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT); // the add page
        key(a, KeyEvent.KEYCODE_ENTER);
        // Pausing and stopping mirror the accounts screen going into the background while the
        // editor is shown.
        c.pause().stop();
        AccountEditActivity e = TestSupport.next(a, AccountEditActivity.class);
        e.findViewById(R.id.bt_finishedit).performClick(); // the grandma, now the active role
        AccountEdittelActivity t = TestSupport.next(e, AccountEdittelActivity.class);
        ((EditText) t.findViewById(R.id.et_number)).setText(DAD);
        t.findViewById(R.id.btn_getcode).performClick();
        // Waits for the code request to reach the server before the code is read.
        TestSupport.idleUntil(() -> server.stub.lastCode(DAD) != null);
        ((EditText) t.findViewById(R.id.et_code)).setText(server.stub.lastCode(DAD));
        t.findViewById(R.id.btn_sure).performClick();
        TestSupport.idleUntil(() -> stored().get(1).id > 0); // logged in with the new number
        t.findViewById(R.id.btn_nottofill).performClick();

        // Restarting and resuming bring the accounts screen back through its normal lifecycle
        // calls after the screens opened from it.
        c.restart().start().resume(); // back on the accounts screen: switch to the grandpa
        ((ViewPager) a.findViewById(R.id.vf_imgview)).setCurrentItem(0);
        a.findViewById(R.id.bt_selaccount).performClick();
        assertEquals("1", role());
        // the grandma's number was logged out, so the session has no user left to log out
        assertTrue(TestSupport.run(new LogoutTask(app)) instanceof UserNotLoginException);
    }

    @Test
    public void addPageWithEightMembersSaysFull() {
        MembersInfo[] all = new MembersInfo[8];
        for (int i = 0; i < 8; i++) {
            all[i] = member(i + 1, null);
        }
        seed("1", all);
        AccountActivity a = openFromHome();
        for (int i = 0; i < 8; i++) {
            // Eight steps right pass all eight members and reach the add page that follows them.
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(a.getString(R.string.unknow), text(a.findViewById(R.id.tv_age))); // the add page
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals("可用账户已满，如需添加，请先删除已有账户",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.agree_delaccount_tv)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private AccountActivity openFromHome() {
        // channel_2 is the home tile that starts this screen; focus goes to the pager so that the
        // arrow keys turn its pages.
        AccountActivity a = TestSupport.open(AccountActivity.class, R.id.channel_2);
        a.findViewById(R.id.vf_imgview).requestFocus();
        return a;
    }
}
