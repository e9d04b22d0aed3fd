/*
 * Walks phone binding end to end, from the accounts screen's number button to
 * AccountEdittelActivity. The flow passes through a refused number, an SMS code request with its
 * countdown, a wrong code and finally the right one. The right code stores the number and the
 * server's account id on the member. It also uploads that member's offline readings, while the
 * active member's readings stay unsent. The started intent goes through delivered before the
 * screen is built, so the screen works on its own copy of the member.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone number, from the accounts screen's number button. */
@RunWith(RobolectricTestRunner.class)
public class AccountEdittelActivityTest extends AccountScreens {

    /**
     * Eleven digits; the refused number tried first differs from it only in the second digit.
     */
    private static final String PHONE = "13812345678";

    @Test
    public void bindsTheNumberWithTheSmsCodeAndSyncs() {
        // Role 1 is active, and role 2 is the member whose number gets bound.
        seed("1", member(1, null), member(2, null));
        addReading(1); // the active member's
        addReading(2); // measured before the number was bound
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        accounts.findViewById(R.id.vf_imgview).requestFocus();
        key(accounts, KeyEvent.KEYCODE_DPAD_RIGHT); // the grandma, who is not the active member
        accounts.findViewById(R.id.bt_edittel).performClick();
        AccountEdittelActivity t = Robolectric.buildActivity(AccountEdittelActivity.class,
                delivered(shadowOf(accounts).getNextStartedActivity())).setup().get();
        EditText number = t.findViewById(R.id.et_number);
        EditText code = t.findViewById(R.id.et_code);
        Button getCode = t.findViewById(R.id.btn_getcode);

        number.setText("12812345678");
        getCode.performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        number.setText(PHONE);
        getCode.performClick();
        TestSupport.idleUntil(() -> "验证码发送成功，请查收".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        // The button's label turns into the remaining seconds, so it parses as an integer.
        assertTrue(Integer.parseInt(getCode.getText().toString()) > 60); // counting down from 90

        String sms = server.stub.lastCode(PHONE);
        // Picks a code that always differs from the one the server sent, whatever that was.
        code.setText("000000".equals(sms) ? "111111" : "000000");
        t.findViewById(R.id.btn_sure).performClick();
        TestSupport.idleUntil(() -> "验证码失效".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sms);
        t.findViewById(R.id.btn_sure).performClick();
        // registered, profile sent, logged in; her offline reading went up and came back
        TestSupport.idleUntil(() -> readings(2).stream().anyMatch(b -> b.id > 0));
        // Exactly one reading: the uploaded one came back under a server id instead of being
        // stored a second time.
        assertEquals(1, readings(2).size());
        assertTrue(readings(1).get(0).id < 0); // the active member's stays unsent
        MembersInfo bound = stored().get(1);
        assertEquals(PHONE, bound.number);
        // 1 because this is the first account the server registers in this test.
        assertEquals(1, bound.id); // the server's id of the new account

        t.findViewById(R.id.btn_nottofill).performClick(); // "skip"
        assertTrue(t.isFinishing());
    }

    /** The intent as the started screen gets it: parcelled, so its member is a copy. */
    private static Intent delivered(Intent sent) {
        // The intent is written to a Parcel and read back, so the extras are serialized and the
        // member the screen gets is a different object from the accounts screen's.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been created from it.
        parcel.recycle();
        return intent;
    }
}
