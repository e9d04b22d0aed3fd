/*
 * Shows the readings of the account chosen by the stored role id as two charts over a date range:
 * blood pressure and heart rate. The charts show either one point per reading or one averaged
 * point per day. onCreate takes an optional range and mode from the intent, and initView fills in
 * defaults and wires the popups. onResume reloads local readings, draws them through showData and
 * starts GetBloodPressTask, whose success stores the fetched readings and redraws. The range is
 * kept as plain dates (startTime/endTime) and as query strings with " 00:00" and " 23:59" added;
 * every path that changes it sets both before calling showData.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.chart.BloodPressureDiagram;
import com.belvetia.bloodpressuretv.chart.HeartRateDiagram;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.view.SelectDayTimePopup;
import com.belvetia.bloodpressuretv.view.SelectTheTimePopup;
import com.belvetia.bloodpressuretv.view.SynHorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TException;

public class BpChartViewActivity extends BaseActivity implements
		SessionTask.Callback {

	/**
	 * Opens the deletion screen with the readings now drawn; it is disabled and unfocusable while
	 * the mode label is "天", because loclist then holds per-day averages built in getDay rather
	 * than stored readings.
	 */
	private Button ib_del;

	/**
	 * Switches to the list screen, carrying the current range and mode label.
	 */
	private Button ib_waytoshow;

	private HeartRateDiagram hrView = null;

	private BloodPressureDiagram bpView = null;

	/**
	 * Shows the range as start, "至", end; clicking it opens the range popup.
	 */
	private TextView bp_chart_category_two;

	/**
	 * Mode label: the text "天" makes showData draw daily averages (type 1), any other text one
	 * point per reading (type 0).
	 */
	private TextView type_tv;

	/**
	 * Paired with hs_rate in initView, each given the other through setAnotherView.
	 */
	private SynHorizontalScrollView hs_bp;

	private SynHorizontalScrollView hs_rate;

	private LinearLayout ll_chartview;

	/**
	 * Range start as a date without time; " 00:00" is added to make startTimeStr.
	 */
	private String startTime;

	/**
	 * Range end as a date; when built here it is year-MM-dd with zero-padded month and day, and "
	 * 23:59" is added to make endTimeStr.
	 */
	private String endTime;

	/**
	 * Mode label passed in by the list screen; null keeps the layout's own text.
	 */
	private String dayTime;

	/**
	 * Server-side member id for role_id, found through getIdByRoleid; "0" when no member matches.
	 * It is passed to GetBloodPressTask.
	 */
	private String allId;

	private LinearLayout bpChartView;

	private LinearLayout hrChartView;

	/**
	 * End of the query range, read by both showData callers and getDay.
	 */
	private String endTimeStr = "0";

	/**
	 * Today's date fields are captured once in initView, so the preset ranges keep ending on that
	 * day even if the screen stays open past midnight.
	 */
	private int day;

	private TextView bpStrTv;

	private int bpTvHeight = 0;

	private int statusHeight = 0;

	private int titleHeight = 0;

	private TextView hrStrTv;

	private int hrTvHeight = 0;

	private ImageView ib_left;

	private ImageView ib_right;

	private LinearLayout selectDateLayout;

	/**
	 * Sum of the heights above the blood pressure chart plus 5, set in onWindowFocusChanged.
	 */
	private int allBpLocationHeight = 0;

	private int selectDateLayoutHeight = 0;

	/**
	 * allBpLocationHeight plus the blood pressure chart and the heart rate label heights.
	 */
	private int allHrLocationHeight = 0;

	private RelativeLayout titleLayout;

	/**
	 * Left padding passed to both diagrams; nothing in this class changes it from 0.
	 */
	private int leftPadding = 0;

	private String startTimeStr = "0";

	/**
	 * Local role id from GlobalValueManager; "" or "0" means no account. Other values are parsed
	 * with Integer.parseInt, so they must be numeric.
	 */
	private String role_id;

	private ImageView iv_account_chart_icon;

	/**
	 * Members searched by getIdByRoleid, which maps a member's loc_id to its id.
	 */
	private List<MembersInfo> mList = new ArrayList<MembersInfo>();

	private int month;

	private PopupWindow popupWindow;

	private View popupWindowView;

	/**
	 * Sync task started by the latest onResume; onSuccess reads its result list from this field.
	 */
	private GetBloodPressTask getBloodPressDataTask;

	/**
	 * Two values from getMinAndMaxId for the role, passed as the first two arguments of
	 * GetBloodPressTask.
	 */
	private int[] minMaxs;

	/**
	 * All stored readings for the role; onResume only checks whether it is empty.
	 */
	private List<BloodPressInfo> chartBpList;

	private Calendar calendar;

	private int year;

	/**
	 * Readings drawn at the moment, replaced by each showData call and copied by delBp.
	 */
	private List<BloodPressInfo> loclist = new ArrayList<BloodPressInfo>();

	/**
	 * Request code for the custom range screen, matched in onActivityResult.
	 */
	private int response_110 = 110;

	private int pageIndex = 1;

	/**
	 * Intent extras and mList are loaded before initView, which reads startTime, endTime and
	 * dayTime to set the first range and mode, and reads mList through getIdByRoleid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(this,
				"key_role_id");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		dayTime = getIntent().getStringExtra("dayTime");
		setContentView(R.layout.activity_bp_chart_view);
		initView();
	}

	/**
	 * Builds the default range and mode, binds views and listeners, and sets the delete button's
	 * initial state. It draws nothing; the first showData call comes from onResume.
	 */
	public void initView() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);

		ll_chartview = (LinearLayout) this.findViewById(R.id.ll_chartview);
		ll_chartview.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(this, R.drawable.gd_bk)));

		iv_account_chart_icon = (ImageView) this
				.findViewById(R.id.iv_account_chart_icon);
		initRole();

		bpStrTv = (TextView) this.findViewById(R.id.bp_tv);
		hrStrTv = (TextView) this.findViewById(R.id.hr_tv);
		titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
		bp_chart_category_two = (TextView) this
				.findViewById(R.id.bp_chart_category_two);
		selectDateLayout = (LinearLayout) this
				.findViewById(R.id.select_categroy_layout);

		allId = getIdByRoleid(role_id);

		bpChartView = (LinearLayout) this.findViewById(R.id.bp_chart_view);
		hrChartView = (LinearLayout) this.findViewById(R.id.hr_chart_view);

		// Both strings are replaced below, where the range is rebuilt from endTime.
		startTimeStr = AESUtil.getDateToString((new Date().getTime() / 1000)
				- (6 * 24 * 60 * 60));
		endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

		// With no endTime extra the range ends today; for example, month 3 and day 5 become "03"
		// and "05".
		if (endTime == null) {
			endTime = year + "-"
					+ ((month < 10) ? ("0" + month) : (month)) + "-"
					+ ((day < 10) ? ("0" + day) : (day));
		}
		endTimeStr = endTime + " 23:59";
		// With no startTime extra the start is 6 × 86400 s before the end's 23:59, giving seven
		// days counting both ends; an end on day 10 yields a start on day 4.
		if (startTime == null) {
			startTime = AESUtil.getDateToString(AESUtil
					.getStringToDate(endTimeStr) - (6 * 24 * 60 * 60));
		}
		startTimeStr = startTime + " 00:00";

		bp_chart_category_two.setText(startTime + "至" + endTime);
		bp_chart_category_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTheTime(v);
			}
		});

		type_tv = (TextView) this.findViewById(R.id.type_tv);
		if (dayTime != null) {
			type_tv.setText(dayTime);
		}
		type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDayOrTime(v);
			}
		});

		ib_waytoshow = (Button) this.findViewById(R.id.ib_waytoshow);
		ib_waytoshow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changewaytoshow();
			}
		});

		ib_del = (Button) this.findViewById(R.id.ib_del);
		ib_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delBp();
			}
		});

		hs_bp = (SynHorizontalScrollView) this.findViewById(R.id.hs_bp);
		hs_rate = (SynHorizontalScrollView) this.findViewById(R.id.hs_rate);

		hs_bp.setAnotherView(hs_rate);
		hs_rate.setAnotherView(hs_bp);

		ib_left = (ImageView) this.findViewById(R.id.ib_chart_left);
		ib_right = (ImageView) this.findViewById(R.id.ib_chart_right);

		// Either scroll view gaining focus switches both arrows to their focused images, and
		// losing focus switches them back.
		hs_bp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					freshFocusView(1);
				} else {
					freshFocusView(0);
				}

			}
		});

		hs_rate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					freshFocusView(1);
				} else {
					freshFocusView(0);
				}

			}
		});

		// The delete button's starting state follows the label given by dayTime, or the layout
		// default.
		if ("天".equals(type_tv.getText().toString())) {
			ib_del.setEnabled(false);
			ib_del.setFocusable(false);
		} else {
			ib_del.setEnabled(true);
			ib_del.setFocusable(true);
		}

	}

	/**
	 * Type 1 sets the focused arrow images and type 0 the plain ones; any other value leaves them
	 * as they are.
	 */
	public void freshFocusView(int type) {
		if (type == 1) {
			ib_left.setImageResource(R.drawable.left_focus);
			ib_right.setImageResource(R.drawable.right_focus);
		} else if (type == 0) {
			ib_left.setImageResource(R.drawable.left);
			ib_right.setImageResource(R.drawable.right);
		}
	}

	/**
	 * Sets the avatar for role ids "0" to "8"; any other value, including "", keeps the current
	 * image.
	 */
	public void initRole() {
		if ("1".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_chart_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * loclist is declared as a List, so it is copied into an ArrayList that putSerializable
	 * accepts; writing the extra then needs each BloodPressInfo to be serializable.
	 */
	public void delBp() {
		ArrayList<BloodPressInfo> al = new ArrayList<BloodPressInfo>();
		
		for (int i = 0; i < loclist.size(); i++) {
			al.add(loclist.get(i));
		}
		

		Intent intent = new Intent(this, DelBpActivity.class);
		Bundle bundleObject = new Bundle();
		bundleObject.putSerializable("list", al);
		intent.putExtras(bundleObject);
		startActivity(intent);
		
		

	}

	/**
	 * Calls finish() after startActivity, so the list screen replaces this one instead of stacking
	 * above it.
	 */
	public void changewaytoshow() {
		Intent intent = new Intent(BpChartViewActivity.this, BpListViewActivity.class);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("dayTime", type_tv.getText().toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Popup choices 0, 1 and 2 set ranges of 7, 14 and 30 days ending today and redraw; choice 3
	 * opens the custom range screen.
	 */
	public void selectTheTime(View v) {
		final SelectTheTimePopup popup = new SelectTheTimePopup(
				BpChartViewActivity.this, v);
		popup.showPopup(ll_chartview);

		popup.setOnGetTheTimeDataListener(new SelectTheTimePopup.OnGetTheTimeDataListener() {

			@Override
			public void obtainMessage(int type) {
				if (type == 0) {
					popup.dismiss();
					startTimeStr = AESUtil
							.getDateToString((new Date().getTime() / 1000)
									- (6 * 24 * 60 * 60));
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-"
							+ ((month < 10) ? ("0" + month) : (month)) + "-"
							+ ((day < 10) ? ("0" + day) : (day));
					endTimeStr = endTime + " 23:59";
					// Example for choice 0: with today as day 20, going 6 days back from "day 20
					// 23:59" gives a start on day 14, so seven days are drawn.
					startTime = AESUtil.getDateToString(AESUtil
							.getStringToDate(endTimeStr) - (6 * 24 * 60 * 60));
					startTimeStr = startTime + " 00:00";

					bp_chart_category_two.setText(startTime + "至" + endTime);
					
					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);

				} else if (type == 1) {
					popup.dismiss();
					startTimeStr = AESUtil.getDateToString((new Date().getTime() / 1000)
							- (13 * 24 * 60 * 60));
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-"
							+ ((month < 10) ? ("0" + month) : (month)) + "-"
							+ ((day < 10) ? ("0" + day) : (day));
					endTimeStr = endTime + " 23:59";
					// Going 13 days back gives 14 days including both ends.
					startTime = AESUtil.getDateToString(AESUtil
							.getStringToDate(endTimeStr) - (13 * 24 * 60 * 60));
					startTimeStr = startTime + " 00:00";

					bp_chart_category_two.setText(startTime + "至" + endTime);

					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);
				} else if (type == 2) {
					popup.dismiss();
					startTimeStr = AESUtil.getDateToString((new Date().getTime() / 1000)
							- (29 * 24 * 60 * 60));
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-"
							+ ((month < 10) ? ("0" + month) : (month)) + "-"
							+ ((day < 10) ? ("0" + day) : (day));
					endTimeStr = endTime + " 23:59";
					// Going 29 days back gives 30 days including both ends.
					startTime = AESUtil.getDateToString(AESUtil
							.getStringToDate(endTimeStr) - (29 * 24 * 60 * 60));
					startTimeStr = startTime + " 00:00";

					bp_chart_category_two.setText(startTime + "至" + endTime);

					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);
				} else if (type == 3) {
					popup.dismiss();
					showTimeSelect();
				}
			}
		});

	}

	/**
	 * The chosen range comes back in onActivityResult under response_110.
	 */
	public void showTimeSelect() {
		Intent intent = new Intent(this, InputTwoYmdDateActivity.class);
		startActivityForResult(intent, response_110);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The "time" extra must contain "至"; the text before it becomes startTime and the text
		// after it endTime. Without the separator, indexOf gives -1 and substring(0, -1) throws.
		if (requestCode == response_110) {
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					bp_chart_category_two.setText(b.getString("time"));
					String time = b.getString("time");
					startTime = time.substring(0, time.indexOf("至"));
					endTime = time.substring(time.indexOf("至") + 1);
					endTimeStr = endTime + " 23:59";
					startTimeStr = startTime + " 00:00";
					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Type 1 takes the daily averages from getDay, which reads startTimeStr and endTimeStr and
	 * ignores bT and eT. Any other type loads the stored readings for the role between bT and eT
	 * in ascending order. Both charts are removed and rebuilt from loclist on each call.
	 */
	public void showData(String bT, String eT, int type, int w) {
		List<BloodPressInfo> list = new ArrayList<BloodPressInfo>();
		if (1 == type) {
			list = getDay();
		} else {
			list = DataBaseManager.getInstance(this)
					.getBloodPressListByTimeAndCategoryAsc(bT + "", eT + "",
							Integer.parseInt(role_id), 0);
		}
		loclist = list;
		bpChartView.removeAllViews();
		BloodPressureDiagram bpd = new BloodPressureDiagram(this, loclist,
				leftPadding, type);
		bpChartView.addView(bpd);
		hrChartView.removeAllViews();
		HeartRateDiagram hrd = new HeartRateDiagram(this, loclist, leftPadding,
				type);
		hrChartView.addView(hrd);
	}

	/**
	 * Choice 0 sets "次" (one point per reading) and choice 1 sets "天" (daily averages); the delete
	 * button state is updated before the redraw.
	 */
	public void selectDayOrTime(View v) {
		final SelectDayTimePopup popup = new SelectDayTimePopup(this, v);
		popup.showPopup(ll_chartview);

		popup.setOnGetDayTimeDataListener(new SelectDayTimePopup.OnGetDayTimeDataListener() {

			@Override
			public void obtainMessage(int type) {
				if (type == 0) {
					type_tv.setText("次");
					popup.dismiss();
					if ("天".equals(type_tv.getText().toString())) {
						ib_del.setEnabled(false);
						ib_del.setFocusable(false);
					} else {
						ib_del.setEnabled(true);
						ib_del.setFocusable(true);
					}
					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);
				} else if (type == 1) {
					type_tv.setText("天");
					popup.dismiss();
					if ("天".equals(type_tv.getText().toString())) {
						ib_del.setEnabled(false);
						ib_del.setFocusable(false);
					} else {
						ib_del.setEnabled(true);
						ib_del.setFocusable(true);
					}
					showData(startTimeStr, endTimeStr, "天".equals(type_tv.getText()) ? 1 : 0, 0);
				}
			}

		});
	}

	/**
	 * Walks the ascending readings and groups each run that shares one getYMDTime day, summing
	 * pressures and heart rate. Each group is closed when the day changes or the list ends.
	 * Averages use integer division: readings of 120/80 and 131/85 give 251/2 = 125 and 165/2 =
	 * 82. Weight is averaged only over readings with a non-empty weight, and is "" when a day has
	 * none. Each entry takes the time of its group's first reading.
	 */
	private List<BloodPressInfo> getDay() {

		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		List<BloodPressInfo> list = DataBaseManager.getInstance(this)
				.getBloodPressListByTimeAndCategoryAsc(startTimeStr + "",
						endTimeStr + "", Integer.parseInt(role_id), 0);

		// An empty query gives an empty list; the first reading opens the first group.
		if (!list.isEmpty()) {
			String indexTime = AESUtil.getYMDTime(list.get(0).getTime_n() + "");
			String sourceTime = list.get(0).getTime_n() + "";
			String timeStr = "";
			int hP = 0;
			int lP = 0;
			int hR = 0;
			double w = 0;
			int i = 0;
			int wCount = 0;
			for (int pos = 0; pos < list.size(); pos++) {
				timeStr = AESUtil.getYMDTime(list.get(pos).getTime_n() + "");
				if (indexTime.equals(timeStr)) {
					hP += Integer.parseInt(list.get(pos).getHigh_press());
					lP += Integer.parseInt(list.get(pos).getLow_press());
					hR += Integer.parseInt(list.get(pos).getHeart_rate());
					if (list.get(pos).getWeight() != null
							&& list.get(pos).getWeight().length() > 0) {
						w += Double.parseDouble(list.get(pos).getWeight());
						wCount++;
					}
					i++;
					// The last reading closes the group it belongs to.
					if (pos == list.size() - 1) {
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);
						bpInfo.setHigh_press((hP / i) + "");
						bpInfo.setLow_press((lP/i) + "");
						bpInfo.setHeart_rate((hR / i) + "");
						if (wCount != 0) {
							bpInfo.setWeight((w / wCount) + "");
						} else {
							bpInfo.setWeight("");
						}
						
						bpInfo.setLevel(AESUtil.parseLevel(lP / i, hP / i));
						
						
						dayList.add(bpInfo);
					}
				} else {

					// A new day flushes the previous group before the new reading starts fresh
					// sums with a count of 1.
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);
					bpInfo.setHigh_press((hP / i) + "");
					bpInfo.setLow_press((lP/i) + "");
					bpInfo.setHeart_rate((hR / i) + "");
					if (wCount != 0) {
						bpInfo.setWeight((w / wCount) + "");
					} else {
						bpInfo.setWeight("");
					}
					
					bpInfo.setLevel(AESUtil.parseLevel(lP / i, hP / i));
					dayList.add(bpInfo);

					indexTime = AESUtil
							.getYMDTime(list.get(pos).getTime_n() + "");
					sourceTime = list.get(pos).getTime_n() + "";
					i = 1;
					// start the weight average fresh for the new day
					w = 0;
					wCount = 0;
					hP = Integer.parseInt(list.get(pos).getHigh_press());
					lP = Integer.parseInt(list.get(pos).getLow_press());
					hR = Integer.parseInt(list.get(pos).getHeart_rate());
					if (list.get(pos).getWeight() != null
							&& list.get(pos).getWeight().length() > 0) {
						w = Double.parseDouble(list.get(pos).getWeight());
						wCount = 1;
					}
					// When a new day begins at the last reading, that single-reading group is
					// emitted at once.
					if (pos == list.size() - 1) {

						BloodPressInfo bpInfo1 = new BloodPressInfo();
						bpInfo1.setTime(sourceTime);
						bpInfo1.setHigh_press((hP / i) + "");
						bpInfo1.setLow_press((lP/i) + "");
						bpInfo1.setHeart_rate((hR / i) + "");
						if (wCount != 0) {
							bpInfo1.setWeight((w / wCount) + "");
						} else {
							bpInfo1.setWeight("");
						}
						
						bpInfo1.setLevel(AESUtil.parseLevel(lP / i, hP / i));
						dayList.add(bpInfo1);

					}

				}
			}
		}
		return dayList;
	}

	/**
	 * Heights are read here rather than in onCreate, where the views are not yet measured and
	 * report 0; the values are recomputed on every focus change, whether gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusHeight = frame.top;
		titleHeight = titleLayout.getHeight();
		selectDateLayoutHeight = selectDateLayout.getHeight();
		bpTvHeight = bpStrTv.getHeight();
		// Example: status 25, title 60, date bar 50 and label 30 give 25 + 60 + 50 + 30 + 5 = 170.
		allBpLocationHeight = statusHeight + titleHeight + selectDateLayoutHeight
				+ bpTvHeight + 5;
		hrTvHeight = hrStrTv.getHeight();
		allHrLocationHeight = allBpLocationHeight + bpChartView.getHeight()
				+ hrTvHeight;
	}

	/**
	 * Passes the point where a touch is released to isfindShow, tagged 1 for blood pressure and 2
	 * for heart rate; returning true makes the listener consume every event of the gesture.
	 */
	private void initOnTouchClickView() {

		bpView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					float x = event.getX();
					float y = event.getY();
					isfindShow(x, y, 1);
					break;
				}
				return true;
			}
		});
		hrView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					float x = event.getX();
					float y = event.getY();
					isfindShow(x, y, 2);
					break;
				}
				return true;
			}
		});

	}

	private void isfindShow(float x, float y, int bpOrhr) {

	}

	/**
	 * A View-taking form of finish, so it can serve as a click handler.
	 */
	public void finish(View v) {
		finish();
	}

	/**
	 * Reads the role again on each resume, so a role chosen while this screen was paused is used
	 * for the avatar, the server id and the data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		role_id = GlobalValueManager.getInstance(this).getString(this,
				"key_role_id");
		initRole();

		allId = getIdByRoleid(role_id);
		// With no account, only the dialog is shown: no data is loaded and no sync starts.
		if ("".equals(role_id) || "0".equals(role_id)) {
			isUserLoginDialog();
		} else {
			//从数据库中取到用户数据
			minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(
					Integer.parseInt(role_id));
			chartBpList = DataBaseManager.getInstance(this).getBloodPressList(
					Integer.parseInt(role_id));
			// When local readings exist they are drawn at once and the server sync runs without a
			// progress dialog. Otherwise the sync shows progress, since nothing is drawn yet.
			if (!chartBpList.isEmpty()) {// 如果本地有此id的测量信息
				//从数据库中取得此id的测量信息显示在view上
				showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0), 0);

				// The local readings are already on screen; the fetch for the role's server id
				// uses the stored id bounds.
				getBloodPressDataTask = new GetBloodPressTask(this, minMaxs[0],
						minMaxs[1], Integer.parseInt(allId));
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(false);
				getBloodPressDataTask.execute();
			} else {
				// Nothing is stored for this role: the empty charts replace the previous role's
				// until the sync brings readings.
				showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0), 0);
				// 如果本地没有userId对应的血压测量数据,则从服务器获取
				getBloodPressDataTask = new GetBloodPressTask(this, minMaxs[0],
						minMaxs[1], Integer.parseInt(allId));
				getBloodPressDataTask.setCallback(this);
				getBloodPressDataTask.setShowProgressDialog(true);
				getBloodPressDataTask.execute();
			}
		}
	}

	/**
	 * Returns the id of the first member whose loc_id equals the role, or "0" if none matches or
	 * the matched id is 0; "" is treated as "0". A non-numeric role throws NumberFormatException
	 * when mList is not empty.
	 */
	public String getIdByRoleid(String role_id) {
		int id = 0;
		if ("".equals(role_id)) {
			role_id = "0";
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == Integer.valueOf(role_id)) {
				id = mList.get(i).id;
				break;
			} else {
				continue;
			}
		}
		return id == 0 ? "0" : String.valueOf(id);
	}

	/**
	 * Choice 1 opens the account editor; any other choice closes this screen.
	 */
	public void isUserLoginDialog() {
		final UserDialog loginDialog = new UserDialog(this, "如需使用该功能,请先添加账户");
		loginDialog
				.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener() {

					@Override
					public void sendMsg(int type) {
						if (type == 1) {
							loginDialog.dismiss();
							to_EditUser();
						} else {
							loginDialog.dismiss();
							finish();
						}
					}
				});
		loginDialog.show();
	}

	public void to_EditUser() {
		Intent intent = new Intent(this, AccountEditActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetched readings are written to the database first, so the redraw reads them back together
	 * with those already stored.
	 */
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetBloodPressTask) {
			List<BloodPressInfo> list = getBloodPressDataTask
					.getBloodPressList();
			DataBaseManager.getInstance(this).addBloodPress(list,
					Integer.valueOf(role_id));
			showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0), 0);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Timeout, Thrift and AException failures are handled first for every task type; the rpc
		// exceptions are TExceptions too, but also TBase, so they pass the Thrift check. The
		// session-specific cases below only apply to other exceptions from GetBloodPressTask.
		if (e instanceof TimeoutException) {
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		} else if (e instanceof TException && !(e instanceof org.apache.thrift.TBase)) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetBloodPressTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// Only role "0" gets the login dialog; for any other role this failure shows
				// nothing.
				if ("0".equals(role_id)) {
					isUserLoginDialog();
				}
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
