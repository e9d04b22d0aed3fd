/*
 * Lets the user type in one blood pressure reading with a TV remote and hands it to
 * MeasureResultActivity. onCreate reads the stored role id. initView then builds the labels and
 * listeners, and init writes the current time into tv_time. D-pad left and right in onKeyDown step
 * the focused row's value by one, and Enter opens the time picker or saves; the picker's answer
 * comes back through onActivityResult. On save, checkInfo validates the three fields and fills the
 * shared bloodPressInfo, which showResult passes on as the "bpInfo" extra; nothing is stored
 * locally.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: MesActivity
 * @Description: 手动测量界面
 * 
 */
public class MesActivity extends BaseActivity {

	private String role_id;
	private LinearLayout ll_mes;
	private ImageView iv_mes_account_icon;
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * Request code used by both ways of starting InputDateYmdActivity (showTimeSelect and Enter in
	 * onKeyDown); onActivityResult only handles results tagged with it.
	 */
	private int response_100 = 100;

	// 高压
	private int bp_high = 120;
	// 低压
	private int bp_low = 80;
	// 心跳率
	private int bp_rate = 75;

	/**
	 * Raw field text captured by checkInfo and copied into bloodPressInfo as strings.
	 */
	private String highBp;
	private String lowBp;
	private String heartRate;

	private LinearLayout ll_time;
	private TextView tv_h_label;
	private TextView tv_l_label;
	private TextView tv_r_label;
	/** 血压测量时间输入 */
	private TextView tv_time;
	private LinearLayout ll_high;
	private LinearLayout ll_low;
	private EditText et_high;
	private EditText et_low;
	private EditText et_rate;
	private Button btn_save;
	/**
	 * A single instance per activity; each successful checkInfo overwrites its fields, and
	 * showResult sends it.
	 */
	private BloodPressInfo bloodPressInfo = new BloodPressInfo();

	private List<MembersInfo> mList = new ArrayList<MembersInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		// role_id picks the header icon in initRole and becomes the user, member and role id of
		// the reading in checkInfo.
		role_id = GlobalValueManager.getInstance(this).getString(MesActivity.this, "key_role_id");
		setContentView(R.layout.activity_mes);
		initView();
	}

	public void initView() {
		ll_mes = (LinearLayout) findViewById(R.id.ll_mes);
		ll_mes.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this, R.drawable.gd_bk)));

		iv_mes_account_icon = (ImageView) findViewById(R.id.iv_mes_account_icon);
		initRole();
		tv_h_label = (TextView) findViewById(R.id.tv_h_label);
		// Each label is two characters, a newline and a four-character unit, seven characters in
		// all. Span 0..2 styles the name with label_style_0 and span 2..7 styles the newline and
		// unit with label_style_1; a label of another length needs new offsets.
		SpannableString sp = new SpannableString("高压\nmmHg");
		sp.setSpan(new TextAppearanceSpan(this, R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new TextAppearanceSpan(this, R.style.label_style_1), 2, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_h_label.setText(sp, BufferType.SPANNABLE);

		tv_l_label = (TextView) findViewById(R.id.tv_l_label);
		SpannableString sp_l = new SpannableString("低压\nmmHg");
		sp_l.setSpan(new TextAppearanceSpan(this, R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp_l.setSpan(new TextAppearanceSpan(this, R.style.label_style_1), 2, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_l_label.setText(sp_l, BufferType.SPANNABLE);

		tv_r_label = (TextView) findViewById(R.id.tv_r_label);
		SpannableString sp_r = new SpannableString("心率\n次/分钟");
		sp_r.setSpan(new TextAppearanceSpan(this, R.style.label_style_0), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp_r.setSpan(new TextAppearanceSpan(this, R.style.label_style_1), 2, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_r_label.setText(sp_r, BufferType.SPANNABLE);

		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeSelect();
			}
		});
		ll_high = (LinearLayout) findViewById(R.id.ll_high);
		ll_low = (LinearLayout) findViewById(R.id.ll_low);
		et_high = (EditText) findViewById(R.id.et_high);
		et_low = (EditText) findViewById(R.id.et_low);
		et_rate = (EditText) findViewById(R.id.et_rate);
		// The fields start at bp_high, bp_low and bp_rate (120, 80, 75), which are the values the
		// D-pad steps in onKeyDown begin from.
		et_high.setText(String.valueOf(bp_high));
		et_low.setText(String.valueOf(bp_low));
		et_rate.setText(String.valueOf(bp_rate));
		tv_time = (TextView) findViewById(R.id.tv_time);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBloodPressure();
			}
		});
		// init must run after tv_time is looked up above, since it writes the current time into
		// it.
		init();
	}

	public void initRole() {
		// Role ids "0" to "8" each pick an icon; any other value, null included, leaves the image
		// the layout gives.
		if ("1".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_mes_account_icon
					.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_mes_account_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * @Title: showTimeSelect
	 * @Description: 跳转时间控件
	 * @return void 返回类型
	 * 
	 */
	public void showTimeSelect() {
		Intent intent = new Intent(MesActivity.this,
				InputDateYmdActivity.class);
		startActivityForResult(intent, response_100);
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 获取当前时间
	 * @return void 返回类型
	 */
	private void init() {
		// 获取当前时间
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to show months 1 to 12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY); // 获取24小时制的小时数
		minute = calendar.get(Calendar.MINUTE);
		// Month, day and minute are zero-padded but the hour is not, so hour 9 and minute 5 show
		// as "9:05". checkInfo later parses this text with the pattern "yyyy-MM-dd HH:mm".
		tv_time.setText(year + "-" + (month < 10 ? ("0" + month) : month) + "-"
				+ (day < 10 ? ("0" + day) : day) + " " + hour + ":"
				+ (minute < 10 ? ("0" + minute) : minute));

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with this request code and non-null data is handled; the picker's choice is
		// read as the "time" string and parsed as "yyyy-MM-dd HH:mm".
		if (requestCode == response_100 && data != null) {
			String seldate = data.getExtras().getString("time");
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"yyyy-MM-dd");
				// The upper bound is today at 23:59, not the current moment, so a time later today
				// is still accepted. A time on a later day shows a toast and leaves tv_time
				// unchanged.
				String cdt = sdf2.format(new Date()) + " 23:59";
				long latest = sdf.parse(cdt).getTime();
				long selected = sdf.parse(seldate).getTime();
				if (selected > latest) {
					Toast.makeText(MesActivity.this, "选取的时间不能大于当前时间",
							Toast.LENGTH_SHORT).show();
				} else {
					tv_time.setText(seldate);
				}
				
			} catch (ParseException e) {
				// A string that does not match the pattern is only logged, and tv_time keeps its
				// old value.
				e.printStackTrace();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @Title: checkInfo
	 * @Description: 检查数据
	 * @return boolean 返回类型
	 */
	private boolean checkInfo() {
		// Checks run in order, and only the first failing one shows its toast: both pressures
		// present, heart rate present, heart rate not zero, high above low, then low at least 30
		// and high at most 300. For example 120/80 with rate 75 passes, 80/80 fails the
		// high-above-low check, and 120/25 fails the range check.
		boolean flag = true;

		highBp = et_high.getText().toString();
		lowBp = et_low.getText().toString();
		heartRate = et_rate.getText().toString();
		// An empty role id is treated as member 0.
		int memberId = Integer.valueOf("".equals(role_id) ? "0" : role_id);
		if (highBp == null || highBp.length() <= 0
				|| lowBp == null || lowBp.length() <= 0) {
			flag = false;
			Toast.makeText(MesActivity.this, "血压数据不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (heartRate == null || heartRate.length() <= 0) {
			flag = false;
			Toast.makeText(MesActivity.this, "心率不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (Integer.parseInt(heartRate) == 0) {
			flag = false;
			Toast.makeText(MesActivity.this, "心率必须大于0", Toast.LENGTH_SHORT)
					.show();
		} else if (Integer.parseInt(highBp) <= Integer.parseInt(lowBp)) {
			flag = false;
			Toast.makeText(MesActivity.this, "血压输入错误，高压应大于低压",
					Toast.LENGTH_SHORT).show();

		} else if (30 > Integer.parseInt(lowBp)
				|| Integer.parseInt(lowBp) > Integer.parseInt(highBp)
				|| Integer.parseInt(highBp) > 300) {
			flag = false;
			Toast.makeText(MesActivity.this, "测量数据错误 ,请再测量一次!",
					Toast.LENGTH_SHORT).show();
		}
		if (flag) {

			// The same number fills the user id, member id and role id.
			bloodPressInfo.setUser_id(memberId);
			bloodPressInfo.setMemberId(memberId);

			bloodPressInfo.setRole_id(String.valueOf(memberId));
			bloodPressInfo.setType((byte) 0);
			bloodPressInfo.setHigh_press(highBp);
			bloodPressInfo.setLow_press(lowBp);
			bloodPressInfo.setHeart_rate(heartRate);
			try {
				// tv_time is parsed with the same pattern it was written in and stored as seconds
				// since the epoch, so a parse result of 1,000,000 ms is stored as 1000.
				bloodPressInfo.setTime_n(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tv_time.getText().toString()).getTime()/1000L);
			} catch (Exception e) {
				// If tv_time cannot be parsed, the Date.getTime() value of the current moment is
				// stored instead.
				bloodPressInfo.setTime_n(new Date().getTime());
			}
			// The level is derived from the low and high values by AESUtil.parseLevel.
			bloodPressInfo.setLevel(AESUtil.parseLevel(Integer.parseInt(lowBp),
					Integer.parseInt(highBp)));
		}
		return flag;
	}

	/**
	 * 
	 * @Title: setBloodPressure
	 * @Description: 保存血压数据(本地不保存血压，带到下个页面显示)
	 * @return void 返回类型
	 */
	public void setBloodPressure() {
		if (checkInfo()) {
			// finish only marks this screen to close, so showResult still runs and starts the
			// result screen. This entry screen is then no longer on the back stack.
			finish();
			showResult();
		}

	}

	public void showResult() {
		Intent mes_detail = new Intent(MesActivity.this,
				MeasureResultActivity.class);
		mes_detail.putExtra("bpInfo", bloodPressInfo);
		startActivity(mes_detail);
	}

	/**
	 * Focus sits on the row layouts ll_high, ll_low and ll_rate rather than on the edit fields, so
	 * each branch compares the focused view's id with those rows. Right adds one while the value
	 * is below 300 for the pressures or below 200 for the rate, so 299 becomes 300 and then stops.
	 * Left subtracts one while the value is above 30 for the pressures or above 1 for the rate. An
	 * empty field is never stepped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (ll_mes.findFocus().getId() == R.id.ll_high) {
					if (!"".equals(et_high.getText().toString().trim())
							&& Integer.valueOf(
									et_high.getText().toString().trim())
									.intValue() < 300)
						et_high.setText(String.valueOf(Integer
								.valueOf(et_high.getText().toString().trim())
								.intValue() + 1));
				} else if (ll_mes.findFocus().getId() == R.id.ll_low) {
					if (!"".equals(et_low.getText().toString().trim())
							&& Integer
									.valueOf(
											et_low.getText().toString().trim())
									.intValue() < 300)
						et_low.setText(String.valueOf(Integer.valueOf(
								et_low.getText().toString().trim()).intValue() + 1));
				} else if (ll_mes.findFocus().getId() == R.id.ll_rate) {
					if (!"".equals(et_rate.getText().toString().trim())
							&& !"".equals(et_rate.getText().toString().trim())
							&& Integer.valueOf(
									et_rate.getText().toString().trim())
									.intValue() < 200) {
						et_rate.setText(String.valueOf(Integer
								.valueOf(et_rate.getText().toString().trim())
								.intValue() + 1));

					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (ll_mes.findFocus().getId() == R.id.ll_high) {
					if (!"".equals(et_high.getText().toString().trim())
							&& !"".equals(et_high.getText().toString().trim())
							&& Integer.valueOf(
									et_high.getText().toString().trim())
									.intValue() > 30) {
						et_high.setText(String.valueOf(Integer
								.valueOf(et_high.getText().toString().trim())
								.intValue() - 1));
					}
				} else if (ll_mes.findFocus().getId() == R.id.ll_low) {
					if (!"".equals(et_low.getText().toString().trim())
							&& !"".equals(et_low.getText().toString().trim())
							&& Integer
									.valueOf(
											et_low.getText().toString().trim())
									.intValue() > 30) {
						et_low.setText(String.valueOf(Integer.valueOf(
								et_low.getText().toString().trim()).intValue() - 1));
					}
				} else if (ll_mes.findFocus().getId() == R.id.ll_rate) {
					if (!"".equals(et_rate.getText().toString().trim())
							&& !"".equals(et_rate.getText().toString().trim())
							&& Integer.valueOf(
									et_rate.getText().toString().trim())
									.intValue() > 1) {
						et_rate.setText(String.valueOf(Integer
								.valueOf(et_rate.getText().toString().trim())
								.intValue() - 1));

					}
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// Enter or centre on the time row does the same as tapping it, and on the save
				// button it runs the same save path as a click.
				if (ll_mes.findFocus().getId() == R.id.ll_time) {
					Intent intent = new Intent(MesActivity.this,
							InputDateYmdActivity.class);
					startActivityForResult(intent, response_100);
				}
				else if(ll_mes.findFocus().getId() == R.id.btn_save){
					setBloodPressure();
				}
			}
		} catch (Exception e) {
			// Any exception in the steps above is caught here, for example findFocus returning
			// null when nothing in ll_mes has focus, or a field holding non-numeric text. It is
			// shown as a toast listing the message, the focused id and the ids the code compares
			// against.
			Toast.makeText(MesActivity.this, e.getMessage() + "  "+(ll_mes.findFocus() == null ? View.NO_ID : ll_mes.findFocus().getId())+" "+R.id.ll_time+" "+R.id.ll_high+" "+R.id.ll_low+" "+R.id.ll_rate+" "+R.id.et_high+" "+R.id.et_low+" "+R.id.et_rate, Toast.LENGTH_SHORT)
					.show();
		}
		// The key is always passed on to the base class afterwards, whether or not it was handled
		// above.
		return super.onKeyDown(keyCode, event);
	}
}
