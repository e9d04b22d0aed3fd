/*
 * Lets the user pick a year, month, day, hour and minute on five wheel columns driven by D-pad
 * keys, and returns the choice to the caller as text. preparedata fills one TextInfo list per
 * column from the current clock and selects today's values. onKeyDown moves the focused column one
 * step and rebuilds the day list whenever year or month moves. onFocusChange highlights the arrows
 * of the focused column. finishEdit reads the five selected positions back out of the same lists
 * and sets them as the activity result.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.TextInfo;
import com.belvetia.bloodpressuretv.util.Utils;
import com.belvetia.bloodpressuretv.view.TosGallery;
import com.belvetia.bloodpressuretv.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registered as focus listener on the five column containers so that focus moves can restyle the
 * arrow images.
 */
public class InputDateYmdActivity extends BaseActivity implements
		View.OnFocusChangeListener {
	private Button btn_save;

	private LinearLayout ll_inputymd;
	private LinearLayout ll_yearsel, ll_monthsel, ll_daysel, ll_hoursel,
			ll_minutesel;

	/**
	 * February's 28 is never used as is, because prepareDayData replaces it with 28 or 29 by year.
	 */
	private final static int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };
	/**
	 * Indexed by the 0-based Calendar.MONTH value, so index 0 shows "01".
	 */
	private final static String[] MONTH_NAME = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };
	private WheelView wv_year, wv_month, wv_day, wv_hour, wv_minute;
	private ImageView iv_year_up, iv_month_up, iv_day_up, iv_hour_up,
			iv_minute_up;
	private ImageView iv_year_down, iv_month_down, iv_day_down, iv_hour_down,
			iv_minute_down;
	/**
	 * Each list backs one wheel, and a wheel position is used directly as an index into its list.
	 */
	private ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mYears = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mDays = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mHours = new ArrayList<TextInfo>();

	private ArrayList<TextInfo> mMinutes = new ArrayList<TextInfo>();

	/**
	 * Holds the focused column's index during one onKeyDown step; no other method reads it.
	 */
	private int position = 0;

	/**
	 * Gregorian rule: 2024 is leap, while 2100 is divisible by 4 and by 100 but not by 400, so it
	 * is not.
	 */
	private boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputymd);

		initView();
	}

	/**
	 * Each wheel gets its own adapter instance; preparedata must run after setAdapter because it
	 * casts getAdapter() to fill them.
	 */
	private void initView() {
		ll_inputymd = (LinearLayout) findViewById(R.id.ll_inputymd);
		wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_month = (WheelView) findViewById(R.id.wv_month);
		wv_day = (WheelView) findViewById(R.id.wv_day);
		wv_hour = (WheelView) findViewById(R.id.wv_hour);
		wv_minute = (WheelView) findViewById(R.id.wv_minute);

		ll_yearsel = (LinearLayout) findViewById(R.id.ll_yearsel);
		ll_yearsel.setOnFocusChangeListener(this);
		ll_monthsel = (LinearLayout) findViewById(R.id.ll_monthsel);
		ll_monthsel.setOnFocusChangeListener(this);
		ll_daysel = (LinearLayout) findViewById(R.id.ll_daysel);
		ll_daysel.setOnFocusChangeListener(this);
		ll_hoursel = (LinearLayout) findViewById(R.id.ll_hoursel);
		ll_hoursel.setOnFocusChangeListener(this);
		ll_minutesel = (LinearLayout) findViewById(R.id.ll_minutesel);
		ll_minutesel.setOnFocusChangeListener(this);

		iv_year_up = (ImageView) findViewById(R.id.iv_year_up);
		iv_year_down = (ImageView) findViewById(R.id.iv_year_down);
		iv_month_up = (ImageView) findViewById(R.id.iv_month_up);
		iv_month_down = (ImageView) findViewById(R.id.iv_month_down);
		iv_day_up = (ImageView) findViewById(R.id.iv_day_up);
		iv_day_down = (ImageView) findViewById(R.id.iv_day_down);
		iv_hour_up = (ImageView) findViewById(R.id.iv_hour_up);
		iv_hour_down = (ImageView) findViewById(R.id.iv_hour_down);
		iv_minute_up = (ImageView) findViewById(R.id.iv_minute_up);
		iv_minute_down = (ImageView) findViewById(R.id.iv_minute_down);

		WheelTextAdapter yadapter = new WheelTextAdapter(this);
		WheelTextAdapter madapter = new WheelTextAdapter(this);
		WheelTextAdapter dadapter = new WheelTextAdapter(this);
		WheelTextAdapter hadapter = new WheelTextAdapter(this);
		WheelTextAdapter tadapter = new WheelTextAdapter(this);

		wv_year.setAdapter(yadapter);
		wv_month.setAdapter(madapter);
		wv_day.setAdapter(dadapter);
		wv_hour.setAdapter(hadapter);
		wv_minute.setAdapter(tadapter);

		preparedata();

		btn_save = (Button) findViewById(R.id.btn_selymdfinish);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
	}

	/**
	 * Builds every column list and selects the entry for the current date and time.
	 */
	private void preparedata() {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDate = calendar.get(Calendar.DAY_OF_MONTH);
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = calendar.get(Calendar.MINUTE);

		// Hours and minutes start at 0, so for them a value equals its list index; years start at
		// 2012 and need an offset.
		int minYears = 2012, maxYears = 2038;
		int minHours = 0, maxHours = 23;
		int minMinutes = 0, maxMinutes = 59;
		for (int i = 0; i < MONTH_NAME.length; i++) {
			// The third argument is true only for the entry matching the current calendar field.
			mMonths.add(new TextInfo(i, MONTH_NAME[i], (i == curMonth)));
		}
		for (int i = minYears; i <= maxYears; i++) {
			mYears.add(new TextInfo(i, String.valueOf(i), (i == curYear)));
		}
		for (int j = minHours; j <= maxHours; j++) {
			if (j < 10) {
				// Values below 10 get a leading zero, e.g. 7 becomes "07", so every hour and
				// minute shows two digits.
				String hour = "0" + String.valueOf(j);
				mHours.add(new TextInfo(j, hour, (j == curHour)));
			} else {
				String hour = String.valueOf(j);
				mHours.add(new TextInfo(j, hour, (j == curHour)));
			}
		}
		for (int k = minMinutes; k <= maxMinutes; k++) {
			if (k < 10) {
				String minute = "0" + String.valueOf(k);
				mMinutes.add(new TextInfo(k, minute, (k == curMinute)));
			} else {
				String minute = String.valueOf(k);
				mMinutes.add(new TextInfo(k, minute, (k == curMinute)));
			}
		}
		((WheelTextAdapter) wv_month.getAdapter()).setData(mMonths);
		((WheelTextAdapter) wv_year.getAdapter()).setData(mYears);
		((WheelTextAdapter) wv_hour.getAdapter()).setData(mHours);
		((WheelTextAdapter) wv_minute.getAdapter()).setData(mMinutes);
		// Must run before wv_day.setSelection below, since mDays is empty until it does.
		prepareDayData(curYear, curMonth, curDate);

		wv_month.setSelection(curMonth, mMonths);
		// Year index is the offset from 2012, e.g. 2025 gives position 13.
		wv_year.setSelection(curYear - minYears, mYears);
		// Days are stored 1-based from index 0, so day 5 is position 4.
		wv_day.setSelection(curDate - 1, mDays);
		wv_hour.setSelection(curHour, mHours);
		wv_minute.setSelection(curMinute, mMinutes);
	}

	/**
	 * Rebuilds the day column for the given year and 0-based month. onKeyDown calls it again after
	 * each year or month step, so the day list follows them.
	 */
	private void prepareDayData(int year, int month, int curDate) {
		// Clears the same list object that the day adapter already holds, so the adapter sees the
		// new contents after setData.
		mDays.clear();
		int maxDays = DAYS_PER_MONTH[month];
		// Month 1 is February in 0-based numbering; e.g. 2024 gives 29 days and 2023 gives 28.
		if (1 == month) {
			if (isLeapYear(year)) {
				maxDays = 29;
			} else {
				maxDays = 28;
			}
		}

		// curDate only marks which entry is flagged; a curDate past maxDays flags nothing.
		for (int i = 1; i <= maxDays; i++) {
			if (i < 10) {
				String day = "0" + String.valueOf(i);
				mDays.add(new TextInfo(i, day, (i == curDate)));
			} else {
				String day = String.valueOf(i);
				mDays.add(new TextInfo(i, day, (i == curDate)));
			}
		}
		((WheelTextAdapter) wv_day.getAdapter()).setData(mDays);
	}

	/**
	 * UP and DOWN step the focused column by one position, ENTER or CENTER on the save button
	 * finishes, and every key then also goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// The focused descendant of the root layout decides which column the key acts on.
			if (ll_inputymd.findFocus().getId() == R.id.ll_yearsel) {
				position = wv_year.getSelectedItemPosition();
				// At the first entry UP does nothing; columns do not wrap around.
				if (position != 0) {
					wv_year.setSelection(wv_year.getSelectedItemPosition() - 1,
							mYears);
					((WheelTextAdapter) wv_year.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_monthsel) {
				position = wv_month.getSelectedItemPosition();
				if (position != 0) {
					wv_month.setSelection(
							wv_month.getSelectedItemPosition() - 1, mMonths);
					((WheelTextAdapter) wv_month.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_daysel) {
				position = wv_day.getSelectedItemPosition();
				if (position != 0) {
					wv_day.setSelection(wv_day.getSelectedItemPosition() - 1,
							mDays);
					((WheelTextAdapter) wv_day.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_hoursel) {
				position = wv_hour.getSelectedItemPosition();
				if (position != 0) {
					wv_hour.setSelection(wv_hour.getSelectedItemPosition() - 1,
							mHours);
					((WheelTextAdapter) wv_hour.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_minutesel) {
				position = wv_minute.getSelectedItemPosition();
				if (position != 0) {
					wv_minute.setSelection(
							wv_minute.getSelectedItemPosition() - 1, mMinutes);
					((WheelTextAdapter) wv_minute.getAdapter())
							.notifyDataSetChanged();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (ll_inputymd.findFocus().getId() == R.id.ll_yearsel) {
				position = wv_year.getSelectedItemPosition();
				// At the last entry DOWN does nothing, e.g. year 2038 at position 26.
				if (position != mYears.size() - 1) {
					wv_year.setSelection(wv_year.getSelectedItemPosition() + 1,
							mYears);
					((WheelTextAdapter) wv_year.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_monthsel) {
				position = wv_month.getSelectedItemPosition();
				if (position != mMonths.size() - 1) {
					wv_month.setSelection(
							wv_month.getSelectedItemPosition() + 1, mMonths);
					((WheelTextAdapter) wv_month.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_daysel) {
				position = wv_day.getSelectedItemPosition();
				if (position != mDays.size() - 1) {
					wv_day.setSelection(wv_day.getSelectedItemPosition() + 1,
							mDays);
					((WheelTextAdapter) wv_day.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_hoursel) {
				position = wv_hour.getSelectedItemPosition();
				if (position != mHours.size() - 1) {
					wv_hour.setSelection(wv_hour.getSelectedItemPosition() + 1,
							mHours);
					((WheelTextAdapter) wv_hour.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (ll_inputymd.findFocus().getId() == R.id.ll_minutesel) {
				position = wv_minute.getSelectedItemPosition();
				if (position != mMinutes.size() - 1) {
					wv_minute.setSelection(
							wv_minute.getSelectedItemPosition() + 1, mMinutes);
					((WheelTextAdapter) wv_minute.getAdapter())
							.notifyDataSetChanged();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Only the save button reacts to ENTER or CENTER; those keys on a column are left to
			// the superclass.
			if (ll_inputymd.findFocus().getId() == R.id.btn_selymdfinish) {
				finishEdit();
			}
		}
		// A day past the end of the newly chosen month becomes its last day.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (ll_inputymd.findFocus().getId() == R.id.ll_yearsel
						|| ll_inputymd.findFocus().getId() == R.id.ll_monthsel)) {
			// Example: day 31 selected, month stepped to February 2023; the list is rebuilt with
			// 28 days and position min(31, 28) - 1 = 27, i.e. day 28, is selected.
			int day = wv_day.getSelectedItemPosition() + 1;
			// The year comes from the selected entry's text because the year position is an offset
			// from 2012, not the year itself.
			prepareDayData(Integer.parseInt(mYears.get(wv_year.getSelectedItemPosition()).mText),
					wv_month.getSelectedItemPosition(), day);
			wv_day.setSelection(Math.min(day, mDays.size()) - 1, mDays);
		}
		// Returned for every key, including ones handled above, so default handling such as focus
		// movement still applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Joins the selected texts as year-month-day hour:minute, e.g. "2024-03-05 09:07", under the
	 * extra key "time".
	 */
	private void finishEdit() {
		Intent intent = new Intent(InputDateYmdActivity.this,
				MesActivity.class);
		intent.putExtra(
				"time",
				mYears.get(wv_year.getSelectedItemPosition()).mText
						+ "-"
						+ mMonths.get(wv_month.getSelectedItemPosition()).mText
						+ "-"
						+ mDays.get(wv_day.getSelectedItemPosition()).mText
						+ " "
						+ mHours.get(wv_hour.getSelectedItemPosition()).mText
						+ ":"
						+ mMinutes.get(wv_minute.getSelectedItemPosition()).mText);
		// The result goes back to whoever started this activity; finish() then closes it.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Resets all ten arrows to their plain images.
	 */
	public void clearControls() {
		iv_year_up.setImageResource(R.drawable.up);
		iv_month_up.setImageResource(R.drawable.up);
		iv_day_up.setImageResource(R.drawable.up);
		iv_hour_up.setImageResource(R.drawable.up);
		iv_minute_up.setImageResource(R.drawable.up);

		iv_year_down.setImageResource(R.drawable.down);
		iv_month_down.setImageResource(R.drawable.down);
		iv_day_down.setImageResource(R.drawable.down);
		iv_hour_down.setImageResource(R.drawable.down);
		iv_minute_down.setImageResource(R.drawable.down);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clearing first leaves at most one column highlighted; a focus loss only clears.
		clearControls();
		if (hasFocus) {
			if (v == ll_yearsel) {
				iv_year_up.setImageResource(R.drawable.up_focus);
				iv_year_down.setImageResource(R.drawable.down_focus);
			} else if (v == ll_monthsel) {
				iv_month_up.setImageResource(R.drawable.up_focus);
				iv_month_down.setImageResource(R.drawable.down_focus);
			} else if (v == ll_daysel) {
				iv_day_up.setImageResource(R.drawable.up_focus);
				iv_day_down.setImageResource(R.drawable.down_focus);
			} else if (v == ll_hoursel) {
				iv_hour_up.setImageResource(R.drawable.up_focus);
				iv_hour_down.setImageResource(R.drawable.down_focus);
			} else if (v == ll_minutesel) {
				iv_minute_up.setImageResource(R.drawable.up_focus);
				iv_minute_down.setImageResource(R.drawable.down_focus);
			}
		}

	}

	/**
	 * Turns a TextInfo list into one TextView per row for a wheel.
	 */
	public class WheelTextAdapter extends BaseAdapter {

		ArrayList<TextInfo> mData = null;
		/**
		 * Width is used as given, while height is converted from dp to pixels.
		 */
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The 50 default and any setItemSize height both pass through Utils.dpToPixel.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			this.notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			// Before setData the wheel shows no rows.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The activity reads entries from its own lists by position, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textItem = null;
			// Layout params and gravity are set only when a new view is built; recycled views keep
			// them.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				textItem = (TextView) convertView;
				textItem.setGravity(Gravity.CENTER);
				textItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				// This colour is replaced at once by the entry's own mColor below.
				textItem.setTextColor(Color.BLACK);
			}

			if (textItem == null) {
				textItem = (TextView) convertView;
			}

			// Text, colour and size are reapplied on every call, so a reused view shows the new
			// entry's style.
			TextInfo data = mData.get(position);
			textItem.setText(data.mText);
			textItem.setTextColor(data.mColor);
			textItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.mSize);
			return convertView;
		}
	}
}
