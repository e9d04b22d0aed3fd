/*
 * Checks the mall screen from the channel_1 tile, in a landscape TV configuration. Goods are
 * fetched from the stub server, cached, and listed. Selecting a row fills the title, description
 * and price. The quantity row steps the count with left and right, with a floor of 1. Buy starts
 * QrCodeActivity, whose image the test decodes with ZXing to confirm the goods id and count.
 * Clicking the description opens the web detail. With the server stopped and nothing cached,
 * neither buy nor detail does anything.
 */
package com.belvetia.bloodpressuretv.activity;

import static com.belvetia.bloodpressuretv.TestSupport.idleUntil;
import static com.belvetia.bloodpressuretv.TestSupport.key;
import static com.belvetia.bloodpressuretv.TestSupport.open;
import static com.belvetia.bloodpressuretv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.TestSupport;
import com.belvetia.bloodpressuretv.manager.PersistenceManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The mall from the home tile: goods from the server, quantity, web detail, QR code to buy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-television")
public class MallActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void buysTheSelectedGoodsByQrCode() throws Exception {
        MallActivity a = open(MallActivity.class, R.id.channel_1);
        ListView list = a.findViewById(R.id.lv_product);
        // Waits for the three rows and the first item's title, because the list and the detail
        // pane are filled separately.
        idleUntil(() -> list.getCount() == 3 && text(a, R.id.integral_mall_item_title).length() > 0);
        // The fetched goods are also kept in PersistenceManager under this key for later visits.
        assertEquals(3, ((List<?>) PersistenceManager.getInstance(a).getObject("key_jifen_mall_goods_list")).size());
        list.requestFocus();
        // Down selects the second goods, whose fields replace the first item's in the pane.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        idleUntil(() -> "血压计袖带（大号）".equals(text(a, R.id.integral_mall_item_title)));
        assertEquals("适合上臂周长 32 至 42 厘米，可替换使用。", text(a, R.id.integral_mall_item_content));
        assertEquals("39元", text(a, R.id.integral_mall_item_integral));

        // left at 1 stays at 1; right adds one each
        a.findViewById(R.id.ll_amount).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1", text(a, R.id.et_gdamount));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Starting from 1, two presses to the right give 1 + 2 = 3.
        assertEquals("3", text(a, R.id.et_gdamount));
        ((EditText) a.findViewById(R.id.et_gdamount)).setText(""); // no quantity, nothing to buy
        a.findViewById(R.id.btn_buy).performClick();
        // An empty quantity stops the purchase before any activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.et_gdamount)).setText("3");

        a.findViewById(R.id.btn_buy).performClick();
        // With quantity 3 restored, buy starts the QR screen with an intent that carries the
        // order.
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), buy.getComponent().getClassName());
        // The QR screen is built from the very intent buy produced, so the code it draws reflects
        // that order.
        Activity qr = Robolectric.buildActivity(QrCodeActivity.class, buy).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // The code bitmap is treated as n by n, and all of its pixels are read into one array for
        // the decoder.
        int n = code.getWidth(); // square
        int[] pixels = new int[n * n];
        code.getPixels(pixels, 0, n, 0, 0, n, n);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(n, n, pixels)))).getText();
        // The decoded text carries goods_id=2 for the selected second item and count=3 from the
        // quantity field.
        assertEquals("http://shop.example/shangcheng_tv/index.php?goods_id=2&count=3", read);

        // Clicking the description shows the detail pane, which loads the page for the same goods
        // id.
        a.findViewById(R.id.integral_mall_item_content).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goods_detail_url).getVisibility());
        assertEquals("http://127.0.0.1:9091/goods?id=2",
                shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void withNoGoodsBuyAndDetailDoNothing() {
        // Stops the stub and clears its reference, so the fetch fails and there is no cached list
        // to fall back on.
        server.stub.stop(); // no goods can be had, and none are cached
        server.stub = null;
        MallActivity a = open(MallActivity.class, R.id.channel_1);
        // The network-failure toast marks the end of the failed load.
        idleUntil(() -> "网络存在问题".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btn_buy).performClick();
        a.findViewById(R.id.integral_mall_item_content).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // With no goods selected, the detail pane stays GONE and no QR screen is started.
        assertEquals(View.GONE, a.findViewById(R.id.ll_goods_detail_url).getVisibility());
    }
}
