/*
 * Drives the member editor through the accounts screen. The accounts screen's image view takes
 * D-pad keys, and ENTER on it starts the editor. The intent it starts is then used to build a
 * fresh AccountEditActivity. Each test seeds stored members and the active role through
 * AccountScreens, then presses wheel keys and the finish button. It then reads back what the
 * editor persisted and which screen it started next. Seeding always comes first, before any screen
 * is built, so every screen starts from those members.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a member, from the accounts screen's add page (editing: AccountActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest extends AccountScreens {

    @Test
    public void addsAMemberFromTheWheelsAndGoesOnToBinding() {
        // Only role 1 exists and is active, and it has no number, so the new member will also have
        // none and must go on to binding.
        seed("1", member(1, null));
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        accounts.findViewById(R.id.vf_imgview).requestFocus();
        key(accounts, KeyEvent.KEYCODE_DPAD_RIGHT); // the add page
        key(accounts, KeyEvent.KEYCODE_ENTER);
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        // The add page starts the editor with no userInfo member attached.
        assertNull(intent.getSerializableExtra("userInfo"));
        AccountEditActivity e = Robolectric.buildActivity(AccountEditActivity.class, intent).setup().get();

        // the first free role is the grandma; the next is the grandfather: 65 years, 170 cm, 70 kg
        press(e, R.id.ll_rolesel, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two DOWN presses move the age wheel from 65 to 67, the age checked below.
        press(e, R.id.ll_agesel, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // One UP press lowers the weight from 70 to 69 kg, and the height stays at 170.
        press(e, R.id.ll_weightsel, KeyEvent.KEYCODE_DPAD_UP);
        // history has two entries; the second DOWN would leave the wheel and is ignored
        press(e, R.id.ll_hissel, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // Saving runs only on the finish button, so every wheel value must be set before this
        // click.
        e.findViewById(R.id.bt_finishedit).performClick();

        // Index 1 because the seeded role-1 member stays first and the new member follows it.
        MembersInfo added = stored().get(1);
        // The fields are role 3, age 67, height 170, weight 69, history index 1 (the second
        // entry), and no number yet.
        assertEquals("3 67 170 69 1 null",
                added.loc_id + " " + added.age + " " + added.height + " " + added.weight + " "
                        + added.his + " " + added.number);
        // The new member also becomes the active role.
        assertEquals("3", role());
        Intent bind = shadowOf(e).getNextStartedActivity();
        // With no number yet, the editor hands the member on to the phone-binding screen and
        // closes itself.
        assertEquals(AccountEdittelActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(3, ((MembersInfo) bind.getSerializableExtra("userInfo")).loc_id);
        assertTrue(e.isFinishing());
    }

    @Test
    public void addingWithAllEightRolesTakenSaysFull() {
        MembersInfo[] all = new MembersInfo[8];
        for (int i = 0; i < 8; i++) {
            all[i] = member(i + 1, null);
        }
        seed("0", all); // no active role: the no-account dialogs open the editor for a new member
        AccountEditActivity e = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        // With eight members stored, finishing must refuse to add a ninth, show the full-list
        // toast and still close the editor.
        e.findViewById(R.id.bt_finishedit).performClick();
        assertEquals("可用账户已满，如需添加，请先删除已有账户", ShadowToast.getTextOfLatestToast());
        assertEquals(8, stored().size());
        assertTrue(e.isFinishing());
    }

    @Test
    public void editingABoundMemberKeepsItsServerIdForLaterDownloads() {
        int id = server.signIn("13800138005"); // father, role 5, the active role
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        accounts.findViewById(R.id.vf_imgview).requestFocus();
        // ENTER on the first page opens the editor for the signed-in member.
        key(accounts, KeyEvent.KEYCODE_ENTER);
        AccountEditActivity e = Robolectric.buildActivity(AccountEditActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        // A single weight step is enough change to make the editor save the member again.
        press(e, R.id.ll_weightsel, KeyEvent.KEYCODE_DPAD_DOWN);
        e.findViewById(R.id.bt_finishedit).performClick();
        // The save must keep the id from sign-in rather than reset it, because the download below
        // finds the member by that id.
        assertEquals(id, stored().get(0).id);

        // the home screen's sync uploads the offline reading and downloads the member's by that id
        addReading(5);
        Robolectric.buildActivity(BloodPressActivity.class).setup();
        // A positive id marks a reading the server has stored, while the unsent readings in these
        // tests have negative ids.
        TestSupport.idleUntil(() -> readings(5).stream().anyMatch(b -> b.id > 0));
    }
}
