/*
 * Checks the health tips screen opened from the channel_0 tile, in a landscape TV configuration.
 * The tips list comes from the stub server and is cached in PersistenceManager. The selected tip's
 * title, date, text and image fill the pane. D-pad down on the list selects the next tip. On the
 * content area, down and up scroll the pane by a fixed step and back.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.open;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Health tips from the home tile: the list from the server, the selected tip in the pane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-television")
public class KnowledgeActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void tipsFromTheServerFillThePaneAndScroll() {
        KnowledgeActivity a = open(KnowledgeActivity.class, R.id.channel_0);
        ListView list = a.findViewById(R.id.lv_knowledge_cate);
        // Waits for both the three list rows and the first tip's title, since the list and the
        // pane fill separately.
        idleUntil(() -> list.getCount() == 3 && text(a, R.id.tips_title_tv).length() > 0);
        assertEquals("每天固定时间测量血压", text(a, R.id.tips_title_tv));
        assertEquals("更新于:2024-03-01 00:00", text(a, R.id.tips_date_tv));
        // cached for the next visit
        assertEquals(3, ((List<?>) PersistenceManager.getInstance(a).getObject("key_bp_knowledge_list")).size());

        list.requestFocus();
        // Moving the list selection down to the second tip reloads the pane with its title, text
        // and date.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> "正确的测量姿势".equals(text(a, R.id.tips_title_tv)));
        assertTrue(text(a, R.id.tips_content_tv).startsWith("坐在有靠背的椅子上"));
        assertEquals("更新于:2024-03-08 00:00", text(a, R.id.tips_date_tv));
        ImageView iv = a.findViewById(R.id.tips_iv);
        // The image arrives after the text, so the test waits until a bitmap is set whose first
        // pixel matches the served image.
        idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == 0xff5c6bc0);

        View scroll = a.findViewById(R.id.sv_knowledge);
        // With focus on the content area, down and up keys scroll the pane instead of moving the
        // list.
        a.findViewById(R.id.ll_knowledges).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // One down step scrolls by 20 pixels, and one up step returns to the top at 0.
        assertEquals(20, scroll.getScrollY());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, scroll.getScrollY());
    }
}
