/*
 * Shows one blood pressure reading passed in under the intent extra "bpInfo" for the current
 * account, read from GlobalValueManager under "key_role_id". It also slides two marker icons along
 * a seven-segment pressure scale and a three-segment heart-rate scale, and sets a weekly trend
 * label from the stored readings. onCreate loads the account list, role id and member, then
 * initView fills every view and computes the trend. The animations wait until the window first
 * gains focus. Saving stores the reading locally and then either finishes or uploads it. The
 * upload callbacks delete the local row or keep it, and a successful upload starts a history
 * download.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Implements SessionTask.Callback so both the upload task and the download task report back
 * through onSuccess and onFail, which tell them apart with instanceof.
 */
public class MeasureResultActivity extends BaseActivity implements
		SessionTask.Callback {
	/**
	 * Replaced in onCreate by the intent extra, which can be null, so every later use checks for
	 * null first.
	 */
	private BloodPressInfo bloodPressInfo = new BloodPressInfo();
	private LinearLayout ll_mesresult;
	private ImageView iv_mesresult_account_icon;
	private TextView tv_h_label;
	private TextView tv_l_label;
	private TextView tv_r_label;
	private TextView tv_mes_time;
	private TextView tv_mes_highpress;
	private TextView tv_mes_lowpress;
	private TextView tv_rate;
	private Button bt_cancel, bt_save;
	private UploadBloodPressureTask uploadBloodPressureTask;
	private MembersInfo member;
	private GetBloodPressTask getBloodPressTask;
	/**
	 * Filled by getDataByPhoneNumber; its first two elements are passed to GetBloodPressTask.
	 */
	private int[] minMaxs;
	private LinearLayout mvBpLayout;
	private ImageView bpIconIv;
	private int bpLayoutWidth;
	private LinearLayout mrHrLayout;
	private ImageView hrIconIv;
	private int mrHrLayoutWidth;

	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	/**
	 * Must hold numeric text, because getLocMember, getMemberByRoleId and the weekly query parse
	 * it with Integer.valueOf, which throws NumberFormatException otherwise.
	 */
	private String role_id;
	private TextView mr_hp_tv;
	private TextView mr_lp_tv;
	private TextView mr_hlp_tv;
	private TextView mr_heart_rate_tv;
	private TextView mr_bp_trend_tv;
	private ImageView mr_bp_trend_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mesresult);
		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(
				MeasureResultActivity.this, "key_role_id");
		member = getLocMember();
		bloodPressInfo = (BloodPressInfo) getIntent().getSerializableExtra(
				"bpInfo");
		initView();
	}
	/**
	 * Set once the animations have run, so later focus changes do not restart them.
	 */
	private boolean isAnim = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!isAnim) {
			// Widths are read here rather than in onCreate because views report a width of 0 until
			// layout has run.
			bpLayoutWidth = mvBpLayout.getWidth();
			if (bloodPressInfo != null) {
				bpAnimation(bloodPressInfo.getLevel());
				
				mrHrLayoutWidth = mrHrLayout.getWidth();
				int hrLevel =0;
				// Heart rate maps to a scale segment: below 60 is 1, above 100 is 3, and 60 to 100
				// is 2. For example, 72 gives level 2.
				int hr = Integer.parseInt(bloodPressInfo.getHeart_rate());
				if (Integer.parseInt(bloodPressInfo.getHeart_rate()) < 60) {
					hrLevel =1;
				}else if (hr > 100) {
					hrLevel = 3;
				}else if (hr >= 60 && hr <=100) {
					hrLevel = 2;
				}
				hrAnimation(hrLevel);
			}else {
				// With no reading, both markers get level 0. The heart-rate marker then stays put,
				// but bpAnimation turns level 0 into segment 1.
				bpAnimation(0);
				hrAnimation(0);
			}
			isAnim = true;
		}
	}
	/**
	 * Turns a level into one of seven segments. Levels below 4 move up by one, level 4 becomes
	 * segment 1, and higher levels keep their number. The icon is then centred in that segment.
	 * For example, a width of 700 gives segments of 100; level 2 becomes segment 3, and with a
	 * 40-pixel icon toX = 200 + 50 - 20 = 230.
	 */
	private void bpAnimation(int level) {
		int locLevel = level;
		if (level < 4) {
			locLevel = level + 1;
		}else if (level == 4) {
			locLevel = 1;
		}
		// Integer division drops the leftover pixels, so the segments can fall a few pixels short
		// of the right edge.
		int everyW = bpLayoutWidth / 7;
		int toX = 0;
		if (locLevel != 0) {
			toX = (locLevel-1)*everyW + everyW/2 - bpIconIv.getWidth()/2;
		}
		// Moves by toX pixels from the view's own position. fillAfter keeps the icon at the end
		// point after the one-second slide.
		TranslateAnimation animation = new TranslateAnimation(0.0F, toX, 0.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setDuration(1000L);
		bpIconIv.startAnimation(animation);
	}
	/**
	 * Uses the level directly on three segments. For example, a width of 300 and a 40-pixel icon
	 * at level 2 give toX = 100 + 50 - 20 = 130, and level 0 leaves the icon in place.
	 */
	private void hrAnimation(int level) {
		int locLevel = level;
		int everyW = mrHrLayoutWidth / 3;
		int toX = 0;
		if (locLevel != 0) {
			toX = (locLevel-1)*everyW + everyW/2 - hrIconIv.getWidth()/2;
		}
		TranslateAnimation animation = new TranslateAnimation(0.0F, toX, 0.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setDuration(1000L);
		hrIconIv.startAnimation(animation);
	}
	@Override
	protected void onResume() {
		// The account and role are read again because they can change while AccountEditActivity is
		// on top.
		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(
				MeasureResultActivity.this, "key_role_id");
		member = getLocMember();
		initRole();
		// The reading is stamped with the current role so that saving files it under that account.
		if (bloodPressInfo != null) {
			bloodPressInfo.role_id = role_id;
		}
		super.onResume();
	}

	/**
	 * Searches the list for the entry whose loc_id equals the parsed role id and caches it in
	 * member. With no match it returns an empty MembersInfo, so member is never null.
	 */
	public MembersInfo getLocMember() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == Integer.valueOf(role_id)) {
				member = mList.get(i);
				return member;
			}
		}
		return new MembersInfo();
	}

	public void initView() {
		ll_mesresult = (LinearLayout) findViewById(R.id.ll_mesresult);
		// The background is a bitmap decoded through ImageUtil.readBitMap, not a resource set from
		// the layout.
		ll_mesresult.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(MeasureResultActivity.this, R.drawable.gd_bk)));
		iv_mesresult_account_icon = (ImageView) findViewById(R.id.iv_mesresult_account_icon);
		// Must run after iv_mesresult_account_icon is found, because initRole sets its image.
		initRole();
		tv_h_label = (TextView) findViewById(R.id.tv_h_label);
		// 创建一个 SpannableString对象
		SpannableString sp_sy = new SpannableString("高压\nmmHg");
		// 设置字体
		sp_sy.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Characters 0 to 2 cover the two-character label. Characters 2 to 7 cover the newline and
		// the five-character unit, which ends the seven-character string; the same split holds for
		// the other two labels.
		sp_sy.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_1), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_h_label.setText(sp_sy, TextView.BufferType.SPANNABLE);

		tv_l_label = (TextView) findViewById(R.id.tv_l_label);
		// 创建一个 SpannableString对象
		SpannableString sp_ss = new SpannableString("低压\nmmHg");
		// 设置字体
		sp_ss.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp_ss.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_1), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_l_label.setText(sp_ss, TextView.BufferType.SPANNABLE);

		tv_r_label = (TextView) findViewById(R.id.tv_r_label);
		// 创建一个 SpannableString对象
		SpannableString sp_srate = new SpannableString("心率\n次/分钟");
		// 设置字体
		sp_srate.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp_srate.setSpan(new TextAppearanceSpan(MeasureResultActivity.this,
				R.style.label_style_1), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_r_label.setText(sp_srate, TextView.BufferType.SPANNABLE);

		mvBpLayout = (LinearLayout) findViewById(R.id.mv_bp_layout);
		bpIconIv = (ImageView) findViewById(R.id.mv_bp_icon_iv);
		mrHrLayout = (LinearLayout) findViewById(R.id.mr_hr_layout);
		hrIconIv = (ImageView) findViewById(R.id.mr_hr_icon_iv);
		tv_mes_time = (TextView) findViewById(R.id.tv_mes_time);
		tv_mes_highpress = (TextView) findViewById(R.id.tv_mes_highpress);
		tv_mes_lowpress = (TextView) findViewById(R.id.tv_mes_lowpress);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		mr_hp_tv = (TextView) findViewById(R.id.mr_hp_tv);
		mr_lp_tv = (TextView) findViewById(R.id.mr_lp_tv);
		mr_hlp_tv = (TextView) findViewById(R.id.mr_hlp_tv);
		mr_heart_rate_tv = (TextView) findViewById(R.id.mr_heart_rate_tv);
		mr_bp_trend_tv = (TextView) findViewById(R.id.mr_bp_trend_tv);
		mr_bp_trend_icon = (ImageView) findViewById(R.id.mr_bp_trend_icon);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelBloodPressure();
			}
		});
		bt_save = (Button) findViewById(R.id.bt_save);
		// Gives the save button the initial focus.
		bt_save.requestFocus();
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_save.setEnabled(false);// 可防止重复点击
				saveBloodPressure();
			}
		});
		if (bloodPressInfo != null) {
			// time_n holds seconds, so it is scaled to milliseconds for Date.
			tv_mes_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date(bloodPressInfo.getTime_n() * 1000L)));
			tv_mes_highpress.setText(bloodPressInfo.getHigh_press());
			tv_mes_lowpress.setText(bloodPressInfo.getLow_press());
			tv_rate.setText(bloodPressInfo.getHeart_rate());
			mr_hp_tv.setText(bloodPressInfo.getHigh_press());
			mr_lp_tv.setText(bloodPressInfo.getLow_press());
			// Shows the gap between high and low pressure; for example, 120 and 80 give "40". Both
			// values must be numeric text.
			mr_hlp_tv.setText(String.valueOf(Integer.parseInt(bloodPressInfo.getHigh_press()) - Integer.parseInt(bloodPressInfo.getLow_press())));
			mr_heart_rate_tv.setText(bloodPressInfo.getHeart_rate());
			
		} else {
			tv_mes_highpress.setText("0");
			tv_mes_lowpress.setText("0");
			tv_rate.setText("0");
			mr_hp_tv.setText("0");
			mr_lp_tv.setText("0");
			mr_hlp_tv.setText("0");
			mr_heart_rate_tv.setText("0");
		}
		// Runs whether or not a reading was passed in, since the trend depends only on stored data
		// for role_id.
		getBloodpressureByWeek();
	}

	/**
	 * Role ids "0" to "8" each select an avatar; any other value leaves the icon unchanged.
	 */
	public void initRole() {
		if ("1".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.daughter_round_icon);
		}	else if ("0".equals(role_id)) {
			iv_mesresult_account_icon
					.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Walks the last seven days from oldest to newest. For each day it averages the stored high
	 * and low pressures for this role and turns the averages into a level with AESUtil.parseLevel,
	 * skipping days with no readings. The trend comes from AESUtil.estimate on those levels
	 * against day positions 1, 2, and so on.
	 */
	public void getBloodpressureByWeek() {
		List<String> pressDate = new ArrayList<String>();
		List<Double> bpChartList = new ArrayList<Double>();
		List<BloodPressInfo> bpList = new ArrayList<BloodPressInfo>();
		long startTime = AESUtil.getStringToDateTime(AESUtil.getDateToString(new Date()
				.getTime()/1000)+" 00:00");
		long endTime = AESUtil.getStringToDateTime(AESUtil.getDateToString(new Date()
				.getTime()/1000)+" 23:59");
		for (int i = 6; i >= 0; i--) {
			int highpress = 0;
			int lowpress = 0;
			// Each step back subtracts 86400 seconds from today's start and end. The largest
			// offset is 6 × 86400 = 518400, which fits in an int.
			String dayStart = AESUtil.getDateToStrings(startTime-i*24*60*60);
			String dayEnd = AESUtil.getDateToStrings(endTime-i*24*60*60);
			bpList = DataBaseManager.getInstance(
					MeasureResultActivity.this).getBloodPressList(dayStart,
					dayEnd,Integer.valueOf(role_id));
			for (int j = 0; j < bpList.size(); j++) {
				highpress += Integer.valueOf(bpList.get(j)
						.getHigh_press());
				lowpress += Integer.valueOf(bpList.get(j).getLow_press());
			}
			if (bpList.size()>0) {
				// Integer averages truncate; for example, readings of 130 and 121 give 251 / 2 =
				// 125.
				int h = highpress / bpList.size();
				int l = lowpress / bpList.size();
				bpChartList.add(Double.valueOf(AESUtil.parseLevel(l,h)));
				pressDate.add(AESUtil.longTimeToShortTime(dayStart));
			}
		}
		// A trend needs at least two days with readings; otherwise the label shows "无".
		if (bpChartList.isEmpty() || bpChartList.size() < 2) {
			mr_bp_trend_tv.setText("无");
		}else {
			double[] x = new double[bpChartList.size()];
			double[] y = new double[bpChartList.size()];
			for (int i = 0; i < bpChartList.size(); i++) {
				x[i] = i+1;
				y[i] = bpChartList.get(i);
			}
			double m = AESUtil.estimate(x, y, bpChartList.size());	
			// The estimate is compared against a dead band of ±0.1, so small values read as
			// steady.
			if (m > 0.1) {
				mr_bp_trend_tv.setText("上升");
			}else if (m < -0.1) {
				mr_bp_trend_tv.setText("下降");
			}else{
				mr_bp_trend_tv.setText("平稳");
			}
		}
	}
	
	/**
	 * An empty role id or "0" means no account is chosen. The save button, which the click
	 * disabled, is turned back on so the user can retry after adding an account.
	 */
	private boolean checkInfo() {
		if ("".equals(role_id) || "0".equals(role_id)) {
			bt_save.setEnabled(true);
			isUserLoginDialog();
			return false;
		}
		return true;
	}

	public void isUserLoginDialog() {
		final UserDialog loginDialog = new UserDialog(MeasureResultActivity.this, "如需使用该功能,请先添加账户");
		loginDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener() {

			@Override
			public void sendMsg(int sign) {
				// Sign 1 opens the account editor after dismissing the dialog; any other sign only
				// dismisses it.
				if (sign == 1) {
					loginDialog.dismiss();
					to_EditUser();
				} else {
					loginDialog.dismiss();
				}
			}
		});
		loginDialog.show();
	}

	public void to_EditUser() {
		startActivity(new Intent(MeasureResultActivity.this,
				AccountEditActivity.class));
	}

	public void cancelBloodPressure() {
		finish();
	}

	public void saveBloodPressure() {
		// Without a measurement there is nothing to save, and the button stays disabled.
		if (checkInfo() && bloodPressInfo != null) {
			// The id returned for the new unuploaded row is kept on the reading so that the
			// deleteBloodPress calls in onSuccess and onFail can remove that row.
			int id = DataBaseManager.getInstance(MeasureResultActivity.this)
					.addUnUploadBloodPress(bloodPressInfo);
			bloodPressInfo.id = id;
			DataBaseManager.getInstance(MeasureResultActivity.this)
					.updateBloodPress(bloodPressInfo);
			// The upload only runs when the member has a non-empty number; otherwise the local
			// copy is the whole save.
			if (!"".equals(member.number) && member.number != null) {
				saveToServer(bloodPressInfo);
			} else {
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Shows a progress dialog while uploading; the result arrives in onSuccess or onFail on this
	 * screen.
	 */
	public void saveToServer(BloodPressInfo bp) {
		uploadBloodPressureTask = new UploadBloodPressureTask(this, bp);
		uploadBloodPressureTask.setCallback(this);
		uploadBloodPressureTask.setShowProgressDialog(true);
		uploadBloodPressureTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// After an upload, the local unuploaded row is dropped, the history download starts, and
		// the screen finishes. The download's own callback comes back here.
		if (task instanceof UploadBloodPressureTask) {
			// 当血压上传成功,删除本地未上传的数据
			DataBaseManager.getInstance(MeasureResultActivity.this)
					.deleteBloodPress(bloodPressInfo.id);
			MembersInfo m = getMemberByRoleId(role_id);
			// 下载血压数据
			getDataByPhoneNumber(m);
			Toast.makeText(this, "保存成功,上传数据成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (task instanceof GetBloodPressTask) {
			// 下载血压成功,存储数据
			List<BloodPressInfo> bloodPress = getBloodPressTask
					.getBloodPressList();
			// Downloaded readings are stored under the current role only when the list is
			// non-empty.
			if (bloodPress.size() > 0) {
				DataBaseManager.getInstance(MeasureResultActivity.this)
						.addBloodPress(bloodPress, Integer.valueOf(role_id));
			}
		}
	}

	/**
	 * The download range comes from the local min and max ids for member.loc_id, and the server
	 * lookup uses member.id. minMaxs must have at least two elements. No progress dialog is shown.
	 */
	public void getDataByPhoneNumber(MembersInfo member) {
		minMaxs = DataBaseManager.getInstance(MeasureResultActivity.this)
				.getMinAndMaxId(member.loc_id);
		// 从服务器上获取历史血压数据
		getBloodPressTask = new GetBloodPressTask(this, minMaxs[0], minMaxs[1],
				member.id);
		getBloodPressTask.setCallback(this);
		getBloodPressTask.setShowProgressDialog(false);
		getBloodPressTask.execute();
	}

	/**
	 * Uses the same search as getLocMember but does not change the cached member.
	 */
	public MembersInfo getMemberByRoleId(String roleId) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == Integer.valueOf(roleId)) {
				return mList.get(i);
			}
		}
		return new MembersInfo();
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof UploadBloodPressureTask) {
			// On a timeout the unuploaded row stays in the local store. Any other failure deletes
			// it, so the reading is lost. The screen finishes in both cases.
			if (e instanceof TimeoutException) {
				Toast.makeText(MeasureResultActivity.this, "网络存在问题,数据已在本地保存",
						Toast.LENGTH_SHORT).show();
			} else {
				DataBaseManager.getInstance(MeasureResultActivity.this)
						.deleteBloodPress(bloodPressInfo.id);
				Toast.makeText(MeasureResultActivity.this, "血压记录时间错误,保存数据失败",
						Toast.LENGTH_SHORT).show();
			}
			finish();
		} else if (task instanceof GetBloodPressTask) {
			// A failed download only shows a message; the screen stays open.
			Toast.makeText(MeasureResultActivity.this, "下载数据失失败,请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

}
