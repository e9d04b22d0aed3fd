/*
 * Shows a QR code for the string passed in the "url" extra. onCreate reads the extra, and initView
 * encodes it with EncodingHandler at size 400 and puts the bitmap into the image view. If encoding
 * throws WriterException, a toast says the content cannot be empty and no image is set.
 */
package com.belvetia.bloodpressuretv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.util.EncodingHandler;

/**
 * 
 * @ClassName: QrCodeActivity
 * @Description: 二维码界面
 * 
 */
public class QrCodeActivity extends BaseActivity {
	private ImageView iv_qrcode;

	/**
	 * This initial value is replaced in onCreate by the "url" extra before initView uses it.
	 */
	private String url = "http://www.qrcode-site.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		url = getIntent().getExtras().getString("url");
		initView();
	}

	public void initView() {
		ImageView iv_qrcode  = (ImageView) findViewById(R.id.iv_qrcode);
		try {
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, 400);
			iv_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			Toast.makeText(QrCodeActivity.this, "二维码的内容不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
