/*
 * Splash screen that shows the bundled logo, asks the server for a logo URL without a progress
 * dialog and opens BloodPressActivity two seconds after the request ends. On success a non-empty
 * URL replaces the image. On failure the bundled logo stays. Both callbacks lead to the same
 * delayed toHome.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.task.GetLogoTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.LoadImageUtil;

import java.util.HashMap;

/**
 * 
 * @ClassName: LogoActivity
 * @Description: 启动界面,显示服务器给出的标志后进入首页
 * 
 */
public class LogoActivity extends BaseActivity implements SessionTask.Callback {
	/** 标志停留的时间 */
	private static final int SHOW_TIME = 2000;
	private static final String KEY_LOGO = "logo";
	private ImageView logo_iv;
	private GetLogoTask getLogoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		logo_iv = (ImageView) findViewById(R.id.logo_iv);
		logo_iv.setImageResource(R.drawable.logo);
		HashMap<String, String> map = new HashMap<String, String>();
		// The request names the one key that onSuccess reads the URL back under.
		map.put(KEY_LOGO, "");
		getLogoTask = new GetLogoTask(LogoActivity.this, map);
		getLogoTask.setCallback(this);
		getLogoTask.setShowProgressDialog(false);
		getLogoTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// The task may finish without a result map, so the map is null-checked before the lookup.
		String url = getLogoTask.getResultMap() == null ? null : getLogoTask
				.getResultMap().get(KEY_LOGO);
		if (!TextUtils.isEmpty(url)) {
			LoadImageUtil.displayImage(url, logo_iv, LogoActivity.this,
					R.drawable.logo);
		}
		toHome();
	}

	/** 取不到标志时保留默认标志,照样进入首页 */
	@Override
	public void onFail(SessionTask task, Exception e) {
		toHome();
	}

	private void toHome() {
		// The callbacks run on the UI thread, so this Handler posts to the main looper. finish()
		// removes the splash, so Back from the home screen does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(LogoActivity.this,
						BloodPressActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
