/*
 * Checks under Robolectric that each resource named by a field of the nested R classes resolves by
 * name to the same id the field holds.
 */
package com.belvetia.bloodpressuretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every packaged resource answers to the id that the given R.java holds for it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedResourcesKeepTheirRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = "com.belvetia.bloodpressuretv";
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable holds int arrays and attribute indices rather than resource ids, so it
            // is left out.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int byName = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
                // getIdentifier gives 0 when no resource has that name and type, and such fields
                // are skipped.
                if (byName != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), byName);
                    found++;
                }
            }
        }
        // Keeps the test from passing when the loop matches nothing.
        assertTrue("resources found: " + found, found > 300);
        assertEquals("activity_bloodpresstv", res.getResourceEntryName(R.layout.activity_bloodpresstv));
        assertEquals("gd_bk", res.getResourceEntryName(R.drawable.gd_bk));
    }
}
