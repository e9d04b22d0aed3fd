package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** Health tips from the home tile: the list from the server, the selected tip in the pane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-television")
public class KnowledgeActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(9090, 9091);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tipsFromTheServerFillThePaneAndScroll() {
        KnowledgeActivity a = open(KnowledgeActivity.class, R.id.channel_0);
        ListView list = a.findViewById(R.id.lv_knowledge_cate);
        idleUntil(() -> list.getCount() == 3 && text(a, R.id.tips_title_tv).length() > 0);
        assertEquals("每天固定时间测量血压", text(a, R.id.tips_title_tv));
        assertEquals("更新于:2024-03-01 00:00", text(a, R.id.tips_date_tv));
        // cached for the next visit
        assertEquals(3, ((List<?>) PersistenceManager.getInstance(a).getObject("key_bp_knowledge_list")).size());

        list.requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> "正确的测量姿势".equals(text(a, R.id.tips_title_tv)));
        assertTrue(text(a, R.id.tips_content_tv).startsWith("坐在有靠背的椅子上"));
        assertEquals("更新于:2024-03-08 00:00", text(a, R.id.tips_date_tv));
        ImageView iv = a.findViewById(R.id.tips_iv);
        idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == 0xff5c6bc0);

        View scroll = a.findViewById(R.id.sv_knowledge);
        a.findViewById(R.id.ll_knowledges).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(20, scroll.getScrollY());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, scroll.getScrollY());
    }

    /** Clicks the home screen's tile and opens the screen it starts. */
    static <T extends Activity> T open(Class<T> screen, int tile) {
        Activity home = Robolectric.buildActivity(BloodPressActivity.class).setup().get();
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
