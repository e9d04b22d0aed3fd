/*
 * Checks that a member list written through the shared PersistenceManager instance is kept outside
 * memory: a newly constructed instance, whose memory is empty, must read the same list back, and
 * writing null must leave nothing for a later instance to read.
 */
package com.belvetia.bloodpressuretv.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.bean.MembersInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceManagerTest {

    @Before
    public void setUp() {
        TestSupport.Server.freshStores();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void memberListSurvivesANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        // The round trip relies on the key starting empty, which the store reset in setUp
        // provides.
        assertNull(PersistenceManager.getInstance(context).getObject("key_user_info"));

        List<MembersInfo> members = new ArrayList<MembersInfo>();
        MembersInfo m = new MembersInfo();
        m.id = 5;
        m.number = "13800000000";
        m.age = 60;
        members.add(m);
        PersistenceManager.getInstance(context).putObject("key_user_info", members);

        // A fresh instance has nothing in memory, so this reads the file back.
        List<MembersInfo> read = (List<MembersInfo>) new PersistenceManager(context)
                .getObject("key_user_info");
        assertEquals(1, read.size());
        assertEquals(5, read.get(0).id);
        assertEquals("13800000000", read.get(0).number);
        assertEquals(60, read.get(0).age);

        // Writing null must also reach the file, so another new instance afterwards reads null and
        // not the old list.
        PersistenceManager.getInstance(context).putObject("key_user_info", null);
        assertNull(new PersistenceManager(context).getObject("key_user_info"));
    }
}
