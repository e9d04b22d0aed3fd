package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.press;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5, family accounts, from the home screen's account tile. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AccountScreens {

    private static final String DAD = "13800000005";
    private static final String MUM = "15800000006";

    @Test
    public void showsDeletesEditsAndSwitchesMembers() {
        server.register(DAD);
        server.register(MUM);
        seed("5", member(5, DAD), member(6, MUM), member(8, null));
        addReading(6);
        addReading(8);
        AccountActivity a = openFromHome();
        assertEquals(DAD, text(a.findViewById(R.id.tv_phone))); // the active member's page
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("无", text(a.findViewById(R.id.tv_phone))); // the daughter has no number

        a.findViewById(R.id.bt_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_delaccount_btn).performClick();
        assertEquals(2, stored().size());
        assertTrue(readings(8).isEmpty());
        assertEquals(MUM, text(a.findViewById(R.id.tv_phone)));

        key(a, KeyEvent.KEYCODE_ENTER); // opens the mother in the editor: one year younger
        AccountEditActivity e = Robolectric.buildActivity(AccountEditActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        press(e, R.id.ll_agesel, KeyEvent.KEYCODE_DPAD_UP);
        e.findViewById(R.id.bt_finishedit).performClick();
        assertEquals("45 " + MUM, stored().get(1).age + " " + stored().get(1).number);
        assertNull(shadowOf(e).getNextStartedActivity()); // a known member needs no binding

        a.findViewById(R.id.bt_selaccount).performClick();
        assertEquals("账户切换至:妈妈", ShadowToast.getTextOfLatestToast());
        assertEquals("6", role());
        assertTrue(a.isFinishing());
        // logged in as the mother: her offline reading went up and came back with a server id
        TestSupport.idleUntil(() -> readings(6).stream().anyMatch(b -> b.id > 0));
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
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(a.getString(R.string.unknow), text(a.findViewById(R.id.tv_age))); // the add page
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals("可用账户已满，如需添加，请先删除已有账户",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.agree_delaccount_tv)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private AccountActivity openFromHome() {
        AccountActivity a = TestSupport.open(AccountActivity.class, R.id.channel_2);
        a.findViewById(R.id.vf_imgview).requestFocus();
        return a;
    }
}
