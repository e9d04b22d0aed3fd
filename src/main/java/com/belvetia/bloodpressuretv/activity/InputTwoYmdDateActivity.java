/*
 * Lets the user pick a begin date and an end date on six wheel columns (year, month and day for
 * each side) and returns them to the calling activity as one string. initView binds the views and
 * an adapter per wheel, then preparedata fills the year and month lists and the day lists for the
 * current month and selects today on every wheel. onKeyDown moves the focused column's wheel one
 * step on D-pad up or down, then rebuilds that side's day list through followMonth so it matches
 * the chosen year and month. onFocusChange highlights the arrows of the focused column.
 * finishEdit, reached by the save button or by Enter or Center while it has focus, rejects an end
 * date before the begin date and otherwise sets a RESULT_OK intent and finishes. Each adapter
 * keeps a reference to its list field, so the lists are cleared and refilled in place rather than
 * replaced.
 */
package com.belvetia.bloodpressuretv.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.TextInfo;
import com.belvetia.bloodpressuretv.util.Utils;
import com.belvetia.bloodpressuretv.view.TosGallery;
import com.belvetia.bloodpressuretv.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InputTwoYmdDateActivity extends BaseActivity implements View.OnFocusChangeListener {
	private Button btn_save;
	/**
	 * Wheels whose names start with b hold the begin date and those starting with e hold the end
	 * date. Each side has its own lists below, so the two sides can be scrolled independently.
	 */
	private WheelView wv_byear, wv_bmonth, wv_bday,wv_eyear, wv_emonth, wv_eday;
	private LinearLayout ll_inputymd,ll_byearsel, ll_bmonthsel, ll_bdaysel, ll_eyearsel, ll_emonthsel, ll_edaysel;
	/**
	 * Arrow icons drawn around each column. They show no key handling of their own and serve only
	 * as a focus highlight.
	 */
	private ImageView iv_byear_up, iv_byear_down, iv_bmonth_up, iv_bmonth_down,
			iv_bday_up, iv_bday_down, iv_eyear_up, iv_eyear_down, iv_emonth_up, iv_emonth_down,  iv_eday_up, iv_eday_down;
	/**
	 * Each wheel's adapter stores one of these lists by reference in setData. Code that rebuilds a
	 * list must therefore mutate it in place, or the wheel keeps showing the old entries.
	 */
	private ArrayList<TextInfo> mbMonths = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mbYears = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mbDays = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> meMonths = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> meYears = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> meDays = new ArrayList<TextInfo>();
	/**
	 * Indexed by the zero-based month that Calendar.MONTH and the month wheel positions use.
	 * February's 28 is replaced for leap years wherever a day list is built.
	 */
	private static final int DAYS_PER_MONTH[] = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };
	/**
	 * Two-digit labels, so a label joined with the year and day matches the "MM" part of the
	 * yyyy-MM-dd pattern in finishEdit.
	 */
	private static final String MONTH_NAME[] = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };

	/**
	 * Scratch field shared by every branch of onKeyDown. It holds the focused wheel's current
	 * position only while that branch decides whether a step is possible.
	 */
	private int position = 0;
	
	/**
	 * Because && binds tighter than ||, this reads as (divisible by 4 and not by 100) or divisible
	 * by 400. So 2016 and 2000 are leap years and 1900 is not.
	 */
	private boolean isLeapYear(int year) {
		return (year % 4) == 0 && (year % 100) != 0 || (year % 400) == 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputtwoymd);
		// All wheels and lists are set up here, before any key event can reach onKeyDown.
		initView();
	}
	private void initView() {
		ll_inputymd = (LinearLayout) findViewById(R.id.ll_inputtwoymd);
		wv_byear = (WheelView) findViewById(R.id.wv_byear);
		wv_bmonth = (WheelView) findViewById(R.id.wv_bmonth);
		wv_bday = (WheelView) findViewById(R.id.wv_bday);
		wv_eyear = (WheelView) findViewById(R.id.wv_eyear);
		wv_emonth = (WheelView) findViewById(R.id.wv_emonth);
		wv_eday = (WheelView) findViewById(R.id.wv_eday);
		
		ll_byearsel = (LinearLayout) findViewById(R.id.ll_byearsel);
		ll_byearsel.setOnFocusChangeListener(this);
		ll_bmonthsel = (LinearLayout) findViewById(R.id.ll_bmonthsel);
		ll_bmonthsel.setOnFocusChangeListener(this);
		ll_bdaysel = (LinearLayout) findViewById(R.id.ll_bdaysel);
		ll_bdaysel.setOnFocusChangeListener(this);
		ll_eyearsel = (LinearLayout) findViewById(R.id.ll_eyearsel);
		ll_eyearsel.setOnFocusChangeListener(this);
		ll_emonthsel = (LinearLayout) findViewById(R.id.ll_emonthsel);
		ll_emonthsel.setOnFocusChangeListener(this);
		ll_edaysel = (LinearLayout) findViewById(R.id.ll_edaysel);
		ll_edaysel.setOnFocusChangeListener(this);

		iv_byear_up = (ImageView) findViewById(R.id.iv_byear_up);
		iv_byear_down = (ImageView) findViewById(R.id.iv_byear_down);
		iv_bmonth_up = (ImageView) findViewById(R.id.iv_bmonth_up);
		iv_bmonth_down = (ImageView) findViewById(R.id.iv_bmonth_down);
		iv_bday_up = (ImageView) findViewById(R.id.iv_bday_up);
		iv_bday_down = (ImageView) findViewById(R.id.iv_bday_down);
		iv_eyear_up = (ImageView) findViewById(R.id.iv_eyear_up);
		iv_eyear_down = (ImageView) findViewById(R.id.iv_eyear_down);
		iv_emonth_up = (ImageView) findViewById(R.id.iv_emonth_up);
		iv_emonth_down = (ImageView) findViewById(R.id.iv_emonth_down);
		iv_eday_up = (ImageView) findViewById(R.id.iv_eday_up);
		iv_eday_down = (ImageView) findViewById(R.id.iv_eday_down);

		wv_byear.setAdapter(new WheelTextAdapter(this));
		wv_bmonth.setAdapter(new WheelTextAdapter(this));
		wv_bday.setAdapter(new WheelTextAdapter(this));
		wv_eyear.setAdapter(new WheelTextAdapter(this));
		wv_emonth.setAdapter(new WheelTextAdapter(this));
		wv_eday.setAdapter(new WheelTextAdapter(this));
		// The begin-year column gets focus first, so onFocusChange highlights its arrows as the
		// screen opens.
		ll_byearsel.requestFocus();
		// Must run after every setAdapter call above, because preparedata casts each wheel's
		// adapter to WheelTextAdapter and hands it its list.
		preparedata();
		btn_save = (Button) findViewById(R.id.btn_finish);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
	}


	private void preparedata() {
		// Today's date decides the initial selection on all six wheels. Calendar.MONTH is
		// zero-based, so it lines up directly with MONTH_NAME and the month wheel positions.
		Calendar calendar = Calendar.getInstance();
		int today_year = calendar.get(Calendar.YEAR);
		int today_month = calendar.get(Calendar.MONTH);
		int today_day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The year wheels list 2012 through 2038, which is 27 entries. A year's wheel position is
		// the year minus start_year, so 2016 sits at position 4.
		int start_year = 2012;
		int end_year = 2038;
		int i = 0;

		for (i = 0; i < MONTH_NAME.length; ++i) {
			mbMonths.add(new TextInfo(i, MONTH_NAME[i],
					i == today_month));
			meMonths.add(new TextInfo(i, MONTH_NAME[i],
					i == today_month));
		}
		for (i = start_year; i <= end_year; ++i) {
			mbYears.add(new TextInfo(i, String.valueOf(i), i == today_year));
			meYears.add(new TextInfo(i, String.valueOf(i), i == today_year));
		}
	
		((WheelTextAdapter) wv_bmonth.getAdapter()).setData(mbMonths);
		((WheelTextAdapter) wv_byear.getAdapter()).setData(mbYears);
		((WheelTextAdapter) wv_emonth.getAdapter()).setData(meMonths);
		((WheelTextAdapter) wv_eyear.getAdapter()).setData(meYears);

		// Both day lists start out sized for today's month. They change only later, when
		// followMonth runs after a year or month step.
		prepareDayData(today_year, today_month, today_day);

		wv_bmonth.setSelection(today_month);
		wv_byear.setSelection(today_year - start_year);
		// Day wheel positions are the day number minus one, so the 5th of a month is position 4.
		wv_bday.setSelection(today_day - 1);

		wv_emonth.setSelection(today_month);
		wv_eyear.setSelection(today_year - start_year);
		wv_eday.setSelection(today_day - 1);

	}

	/**
	 * Fills the begin and end day lists with the same days of the given month. curDate only
	 * chooses which entry gets the flag.
	 */
	private void prepareDayData(int year, int month, int curDate) {
		mbDays.clear();
		meDays.clear();
		int days_per_month = DAYS_PER_MONTH[month];
		// Month index 1 is February. For example, year 2016 gives 29 days and year 2017 gives 28.
		if (1 == month) {
			if (isLeapYear(year)) {
				days_per_month = 29;
			} else {
				days_per_month = 28;
			}
		}
		for (int i = 1; i <= days_per_month; ++i) {
			// Labels are zero-padded to two digits ("05"), so the yyyy-MM-dd parse and the result
			// string both use the same form.
			mbDays.add(new TextInfo(i, i < 10 ? "0" + String.valueOf(i) : String.valueOf(i), i == curDate));
			meDays.add(new TextInfo(i, i < 10 ? "0" + String.valueOf(i) : String.valueOf(i), i == curDate));
		}
		
		((WheelTextAdapter) wv_bday.getAdapter()).setData(mbDays);
		((WheelTextAdapter) wv_eday.getAdapter()).setData(meDays);
	}
	
	/**
	 * The if/else chain inside each case picks the wheel by the id of the focused view under
	 * ll_inputymd, so only the focused column moves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:{
			if(ll_inputymd.findFocus().getId() == R.id.ll_byearsel){
				position = wv_byear.getSelectedItemPosition();
				// At position 0 an up press does nothing. Wheels stop at their ends and do not
				// wrap around.
				if (position != 0) {
					wv_byear.setSelection(wv_byear.getSelectedItemPosition() - 1, mbYears);
					((WheelTextAdapter) wv_byear.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_bmonthsel){
				position = wv_bmonth.getSelectedItemPosition();
				if (position != 0) {
					wv_bmonth.setSelection(wv_bmonth.getSelectedItemPosition() - 1,	mbMonths);
					((WheelTextAdapter) wv_bmonth.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_bdaysel){
				position = wv_bday.getSelectedItemPosition();
				if (position != 0) {
					wv_bday.setSelection(wv_bday.getSelectedItemPosition() - 1,	mbDays);
					((WheelTextAdapter) wv_bday.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_eyearsel){
				position = wv_eyear.getSelectedItemPosition();
				if (position != 0) {
					wv_eyear.setSelection(wv_eyear.getSelectedItemPosition() - 1, meYears);
					((WheelTextAdapter) wv_eyear.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_emonthsel){
				position = wv_emonth.getSelectedItemPosition();
				if (position != 0) {
					wv_emonth.setSelection(wv_emonth.getSelectedItemPosition() - 1,	meMonths);
					((WheelTextAdapter) wv_emonth.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_edaysel){
				position = wv_eday.getSelectedItemPosition();
				if (position != 0) {
					wv_eday.setSelection(wv_eday.getSelectedItemPosition() - 1,	meDays);
					((WheelTextAdapter) wv_eday.getAdapter()).notifyDataSetChanged();
				} 
			}			
			break;	
		}
		case KeyEvent.KEYCODE_DPAD_DOWN:{
			if(ll_inputymd.findFocus().getId() == R.id.ll_byearsel){
				position = wv_byear.getSelectedItemPosition();
				// Down is bounded by the list's last index. For days this limit follows the
				// current month length, because followMonth resizes the list after every year or
				// month step.
				if (position != mbYears.size() - 1) {
					wv_byear.setSelection(wv_byear.getSelectedItemPosition() + 1,
							mbYears);
					((WheelTextAdapter) wv_byear.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_bmonthsel){
				position = wv_bmonth.getSelectedItemPosition();
				if (position != mbMonths.size() - 1) {
					wv_bmonth.setSelection(wv_bmonth.getSelectedItemPosition() + 1,
							mbMonths);
					((WheelTextAdapter) wv_bmonth.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_bdaysel){
				position = wv_bday.getSelectedItemPosition();
				if (position != mbDays.size() - 1) {
					wv_bday.setSelection(wv_bday.getSelectedItemPosition() + 1,
							mbDays);
					((WheelTextAdapter) wv_bday.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_eyearsel){
				position = wv_eyear.getSelectedItemPosition();
				if (position != meYears.size() - 1) {
					wv_eyear.setSelection(wv_eyear.getSelectedItemPosition() + 1,
							meYears);
					((WheelTextAdapter) wv_eyear.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_emonthsel){
				position = wv_emonth.getSelectedItemPosition();
				if (position != meMonths.size() - 1) {
					wv_emonth.setSelection(wv_emonth.getSelectedItemPosition() + 1,
							meMonths);
					((WheelTextAdapter) wv_emonth.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_inputymd.findFocus().getId() == R.id.ll_edaysel){
				position = wv_eday.getSelectedItemPosition();
				if (position != meDays.size() - 1) {
					wv_eday.setSelection(wv_eday.getSelectedItemPosition() + 1,
							meDays);
					((WheelTextAdapter) wv_eday.getAdapter()).notifyDataSetChanged();
				} 
			}			
			break;	
		}
		// This empty block has no break, so a center press falls through to the Enter handling
		// below.
		case KeyEvent.KEYCODE_DPAD_CENTER:{	
		}
		case KeyEvent.KEYCODE_ENTER:{	
			// Enter or center saves only while the finish button has focus. On any other view
			// these keys do nothing here.
			if(ll_inputymd.findFocus().getId() == R.id.btn_finish){
				finishEdit();
			}	
		}
		}
		// Each side's day wheel follows its own year and month.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			int id = ll_inputymd.findFocus().getId();
			if (id == R.id.ll_byearsel || id == R.id.ll_bmonthsel) {
				followMonth(mbYears, wv_byear, wv_bmonth, wv_bday, mbDays);
			} else if (id == R.id.ll_eyearsel || id == R.id.ll_emonthsel) {
				followMonth(meYears, wv_eyear, wv_emonth, wv_eday, meDays);
			}
		}
		// The event is always passed on to the superclass as well, whichever branch ran.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fills one day wheel for the month its side shows; a day past that month's end becomes its
	 * last day.
	 */
	private void followMonth(ArrayList<TextInfo> years, WheelView wv_year, WheelView wv_month,
			WheelView wv_day, ArrayList<TextInfo> days) {
		// The year is read back from the entry's text, not from its position. Year lists start at
		// 2012, so the position alone is not the year.
		int year = Integer.parseInt(years.get(wv_year.getSelectedItemPosition()).mText);
		int month = wv_month.getSelectedItemPosition();
		int days_per_month = DAYS_PER_MONTH[month];
		if (1 == month) {
			days_per_month = isLeapYear(year) ? 29 : 28;
		}
		// Keeps the chosen day unless the new month is shorter. For example, day 31 selected with
		// the month moved to April (index 3, 30 days) gives min(31, 30) = 30, and the selection
		// becomes position 29.
		int day = Math.min(wv_day.getSelectedItemPosition() + 1, days_per_month);
		// days is the same list the day wheel's adapter holds. Clearing it and refilling it in
		// place, then calling notifyDataSetChanged, is what updates the wheel.
		days.clear();
		for (int i = 1; i <= days_per_month; ++i) {
			days.add(new TextInfo(i, i < 10 ? "0" + String.valueOf(i) : String.valueOf(i), i == day));
		}
		((WheelTextAdapter) wv_day.getAdapter()).notifyDataSetChanged();
		wv_day.setSelection(day - 1, days);
	}

	private void finishEdit(){
		try {
			// Each side is rebuilt as text such as "2016-03-05" and parsed to compare the two
			// dates. A parse failure falls to the catch, which shows a toast and leaves the screen
			// open.
			Date beginDate = new SimpleDateFormat("yyyy-MM-dd").parse(mbYears.get(wv_byear.getSelectedItemPosition()).mText
					+ "-" + mbMonths.get(wv_bmonth.getSelectedItemPosition()).mText + "-"
					+ mbDays.get(wv_bday.getSelectedItemPosition()).mText);
			long begintime = beginDate.getTime();
			Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(meYears.get(wv_eyear.getSelectedItemPosition()).mText
					+ "-" + meMonths.get(wv_emonth.getSelectedItemPosition()).mText + "-"
					+ meDays.get(wv_eday.getSelectedItemPosition()).mText);
			long endtime = endDate.getTime();
			// Equal begin and end dates are accepted. Only an end before the begin is rejected.
			if (endtime < begintime) {
				Toast.makeText(InputTwoYmdDateActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(InputTwoYmdDateActivity.this, "错误的时间格式", Toast.LENGTH_SHORT).show();
			return;
		}
		// The intent is only handed back through setResult, so the caller gets it as an activity
		// result rather than a new screen being started. Its "time" extra is the begin date, a
		// separator character, then the end date, for example 2016-03-05, the separator,
		// 2016-04-01.
		Intent intent = new Intent(InputTwoYmdDateActivity.this,
				MesActivity.class);
		intent.putExtra("time", mbYears.get(wv_byear.getSelectedItemPosition()).mText
				+ "-"
				+ mbMonths.get(wv_bmonth.getSelectedItemPosition()).mText
				+ "-"
				+ mbDays.get(wv_bday.getSelectedItemPosition()).mText
				+ "至"
				+ meYears.get(wv_eyear.getSelectedItemPosition()).mText
				+ "-"
				+ meMonths.get(wv_emonth.getSelectedItemPosition()).mText
				+ "-"
				+ meDays.get(wv_eday.getSelectedItemPosition()).mText);
		InputTwoYmdDateActivity.this.setResult(Activity.RESULT_OK, intent);
		InputTwoYmdDateActivity.this.finish();
	}

	/**
	 * Resets all twelve arrows to their unfocused images. onFocusChange calls this first, so at
	 * most one column shows highlighted arrows at a time.
	 */
	public void clearControls() {
		iv_byear_up.setImageResource(R.drawable.up);
		iv_bmonth_up.setImageResource(R.drawable.up);
		iv_bday_up.setImageResource(R.drawable.up);
		iv_eyear_up.setImageResource(R.drawable.up);
		iv_emonth_up.setImageResource(R.drawable.up);
		iv_eday_up.setImageResource(R.drawable.up);
		
		iv_byear_down.setImageResource(R.drawable.down);
		iv_bmonth_down.setImageResource(R.drawable.down);
		iv_bday_down.setImageResource(R.drawable.down);
		iv_eyear_down.setImageResource(R.drawable.down);
		iv_emonth_down.setImageResource(R.drawable.down);
		iv_eday_down.setImageResource(R.drawable.down);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		clearControls();
		// When focus is lost, only the reset above runs. A view gaining focus gets its own
		// callback, which sets its highlight.
		if (hasFocus) {
			if(v == ll_byearsel){
				iv_byear_up.setImageResource(R.drawable.up_focus);
				iv_byear_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_bmonthsel){
				iv_bmonth_up.setImageResource(R.drawable.up_focus);
				iv_bmonth_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_bdaysel){
				iv_bday_up.setImageResource(R.drawable.up_focus);
				iv_bday_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_eyearsel){
				iv_eyear_up.setImageResource(R.drawable.up_focus);
				iv_eyear_down.setImageResource(R.drawable.down_focus);
				}else if(v == ll_emonthsel){
				iv_emonth_up.setImageResource(R.drawable.up_focus);
				iv_emonth_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_edaysel){
				iv_eday_up.setImageResource(R.drawable.up_focus);
				iv_eday_down.setImageResource(R.drawable.down_focus);
			}	
		}							
	}

	/**
	 * Turns a list of TextInfo entries into centered text views for one wheel. Text, color and
	 * size are all taken from each entry.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;

		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		/**
		 * Given in dp and converted to pixels with Utils.dpToPixel in the constructor.
		 */
		int mHeight = 50;

		Context mContext = null;

		public WheelTextAdapter(Context context) {
			this.mContext = context;
			mHeight = (int) Utils.dpToPixel(mContext, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		/**
		 * Only the height goes through the dp conversion. The width is stored as given.
		 */
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			// Returns 0 until setData has been called, so a wheel with no list shows no rows.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Wheels read the entries through the shared lists, not through this method, so it
			// always returns null and getItemId always returns 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			// New views get TosGallery layout params of the adapter's item size. A recycled
			// convertView keeps the params and style it already has.
			if (convertView == null) {
				convertView = new TextView(mContext);
				ViewGroup.LayoutParams lp = new TosGallery.LayoutParams(mWidth, mHeight);
				convertView.setLayoutParams(lp);
				v = (TextView) convertView;
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}

			if (v == null)
				v = (TextView) convertView;

			// The color and size from the entry overwrite the black 20 dp defaults set above, so
			// every row, new or recycled, is styled by its own entry.
			TextInfo item = mData.get(position);
			v.setText(item.mText);
			v.setTextColor(item.mColor);
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.mSize);

			return convertView;
		}

	}
}
