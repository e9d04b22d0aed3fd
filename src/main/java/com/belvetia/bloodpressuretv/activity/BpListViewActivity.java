/*
 * Shows the current role's blood-pressure records for a date range as pages of seven cells in a
 * ViewPager, either one cell per stored record ("次") or one per day of averages built by getDay
 * ("天"). onCreate works out the range and the mode from the intent or from today, and onResume
 * re-reads the role, draws what is stored locally, then starts a GetBloodPressTask sync. The sync
 * reports back through onSuccess or onFail, and both redraw the list. The range pickers and the
 * mode picker also redraw it. Each redraw goes through showData. That method replaces the views
 * list, which IvDataViewPagerAdapter reads on every call, and it refreshes newlist, which the
 * delete screen receives.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.view.SelectDayTimePopup;
import com.belvetia.bloodpressuretv.view.SelectTheTimePopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TException;

public class BpListViewActivity extends BaseActivity implements SessionTask.Callback
{
	private IvDataViewPagerAdapter bpDataLvAdapter = null;

	private ImageView iv_account_table_icon;// 标识图片
	private Button ib_waytoshow, ib_del;
	private ImageView ib_left, ib_right;
	/**
	 * Adapter last set on the pager by showData; its being non-null tells showData that a previous
	 * list was shown and must be replaced even when the new one is empty.
	 */
	private IvDataViewPagerAdapter ivp;
	private ViewPager seeBpLv;
	/**
	 * Page views built by showData; IvDataViewPagerAdapter and the D-pad handler read this field
	 * directly, so it must be replaced before a new adapter is set.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private TextView bp_chart_category_two;

	private LinearLayout ll_listview;

	/**
	 * Today's date, filled once by initView; the default range ends on this day.
	 */
	private int day = 0;
	private int month = 0;
	private int year = 0;
	private Calendar calendar = null;
	private PopupWindow popupWindow;
	private View popupWindowView;

	/**
	 * Range shown to the user as plain days; startTimeStr and endTimeStr are the same days widened
	 * to 00:00 and 23:59 for the database query.
	 */
	private String startTime, endTime;

	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	/**
	 * Role read from GlobalValueManager; parsed as an int for database calls, so it must hold
	 * digits once onResume has passed its length check.
	 */
	private String role_id;// 角色ID
	private String allId;// 登录ID
	/**
	 * Smallest and largest stored ids for the role, passed as the first two arguments of
	 * GetBloodPressTask.
	 */
	private int[] minMaxs;
	private List<BloodPressInfo> allList;
	private List<BloodPressInfo> loclist = new ArrayList<BloodPressInfo>();

	private TextView type_tv;

	private String dayTime;
	private GetBloodPressTask getBloodPressTask;

	private String startTimeStr = "0", endTimeStr = "0";

	private int response_110 = 110;

	/**
	 * Records or day averages currently paged; delBp hands this list to the delete screen.
	 */
	private List<BloodPressInfo> newlist = new ArrayList<BloodPressInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_list_view);

		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");

		// 接收
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		dayTime = getIntent().getStringExtra("dayTime");

		// Must run before the default endTime below, which is built from the year, month and day
		// it fills.
		initView();
		ll_listview = (LinearLayout) findViewById(R.id.ll_listview);
		ll_listview.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this, R.drawable.gd_bk)));
		// Resolves the role to an account id; a role with no matching member yields "0".
		allId = getIdByRoleid(role_id);
		/******************* 显示权限头像 *****************************************************************************/
		iv_account_table_icon = (ImageView) findViewById(R.id.iv_account_table_icon);
		initRole();

		/*************** 计算一个星期前的时间 ****************************************************************************************************/
		startTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000 - 6 * 24 * 60 * 60);
		endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

		if (endTime == null)
		{
			// Zero-pads month and day, so month 3 and day 5 become "03" and "05".
			endTime = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
		}
		// Ends the query range at the last minute of endTime, so records from that whole day are
		// included.
		endTimeStr = endTime + " 23:59";
		if (startTime == null)
		{
			// Steps back 6 days' worth of seconds (518400) from the end of the range, so the
			// default range covers 7 calendar days including today.
			startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr) - 6 * 24 * 60 * 60);
		}
		startTimeStr = startTime + " 00:00";

		seeBpLv = (ViewPager) findViewById(R.id.bp_data_lv);
		seeBpLv.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		bp_chart_category_two = (TextView) findViewById(R.id.bp_listview_category);
		bp_chart_category_two.setText(startTime + "至" + endTime);
		bp_chart_category_two.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectTheTime(v);
			}
		});
		type_tv = (TextView) findViewById(R.id.type_tv);
		if (dayTime != null)
		{
			type_tv.setText(dayTime);
		}
		type_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				selectDayTime(v);
			}
		});
		ib_waytoshow = (Button) findViewById(R.id.ib_waytoshow);
		ib_waytoshow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				changewaytoshow();
			}
		});
		ib_del = (Button) findViewById(R.id.ib_del);
		ib_del.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				delBp();
			}
		});
		ib_left = (ImageView) findViewById(R.id.ib_left);
		ib_right = (ImageView) findViewById(R.id.ib_right);

		// Switches the arrow images to their focused form while the pager holds focus, hinting
		// that left and right now turn pages.
		seeBpLv.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					freshFocusView(1);
				} else
				{
					freshFocusView(0);
				}
			}
		});
		// In day mode the list holds computed averages rather than stored records, and deleting is
		// turned off.
		if ("天".equals(type_tv.getText().toString()))
		{
			ib_del.setEnabled(false);
			ib_del.setFocusable(false);
		} else
		{
			ib_del.setEnabled(true);
			ib_del.setFocusable(true);
		}
	}

	/**
	 * Picks the arrow images by flag: 1 shows the focused pair and 0 the normal pair; any other
	 * value leaves them unchanged.
	 */
	public void freshFocusView(int flag)
	{
		if (flag == 1)
		{ 
			ib_left.setImageResource(R.drawable.left_focus);
			ib_right.setImageResource(R.drawable.right_focus);
		} else if (flag == 0)
		{
			ib_left.setImageResource(R.drawable.left);
			ib_right.setImageResource(R.drawable.right);
		}
	}

	/**
	 * Copies the shown list into an ArrayList so it can go into the Bundle as a Serializable extra
	 * for DelBpActivity. After this call, loclist refers to the same list as newlist.
	 */
	public void delBp()
	{
		loclist = newlist;
		ArrayList<BloodPressInfo> bpList = new ArrayList<BloodPressInfo>();
		for (int i = 0; i < loclist.size(); i++)
		{
			bpList.add(loclist.get(i));
		}
		Intent intent = new Intent(BpListViewActivity.this, DelBpActivity.class);
		Bundle bundleObject = new Bundle();
		bundleObject.putSerializable("list", bpList);
		intent.putExtras(bundleObject);
		startActivity(intent);
	}

	public void initView()
	{
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Sets the avatar for role ids "0" to "8"; any other value, including null, keeps the layout's
	 * image.
	 */
	public void initRole()
	{
		if ("1".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id))
		{
			iv_account_table_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Finds the member whose loc_id equals the role and returns its id as a string. An empty role
	 * is treated as "0". A member id of 0 and no match both give "0".
	 */
	public String getIdByRoleid(String role_id)
	{
		int id = 0;
		if ("".equals(role_id))
		{
			role_id = "0";
		}
		for (int i = 0; i < mList.size(); i++)
		{
			if (mList.get(i).loc_id == Integer.valueOf(role_id))
			{
				id = mList.get(i).id;
				break;
			}
		}
		return id == 0 ? "0" : String.valueOf(id);
	}

	/**
	 * Opens the chart view with the same range and mode, then finishes this screen, so the two
	 * views replace each other instead of stacking.
	 */
	public void changewaytoshow()
	{
		Intent intent = new Intent(BpListViewActivity.this, BpChartViewActivity.class);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("dayTime", type_tv.getText().toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Handles the range popup. Flags 0, 1 and 2 set ranges ending today of 7, 14 and 30 days (6,
	 * 13 and 29 days back from the end), and flag 3 opens the custom picker. Each of the first
	 * three redraws with the current mode.
	 */
	public void selectTheTime(View v)
	{
		final SelectTheTimePopup popup = new SelectTheTimePopup(this, v);
		popup.showPopup(ll_listview);
		popup.setOnGetTheTimeDataListener(new SelectTheTimePopup.OnGetTheTimeDataListener()
		{
			@Override
			public void obtainMessage(int flag)
			{
				if (flag == 0)
				{
					popup.dismiss();

					// These two values are overwritten below from endTime, which is derived from
					// the date stored in onCreate.
					startTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000 - 6 * 24 * 60 * 60);
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
					endTimeStr = endTime + " 23:59";
					startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr) - 6 * 24 * 60 * 60);
					startTimeStr = startTime + " 00:00";

					bp_chart_category_two.setText(startTime + "至" + endTime);
					showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
				} else if (flag == 1)
				{
					popup.dismiss();

					startTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000 - 13 * 24 * 60 * 60);
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
					endTimeStr = endTime + " 23:59";
					startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr) - 13 * 24 * 60 * 60);
					startTimeStr = startTime + " 00:00";
					bp_chart_category_two.setText(startTime + "至" + endTime);

					showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
				} else if (flag == 2)
				{
					popup.dismiss();

					startTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000 - 29 * 24 * 60 * 60);
					endTimeStr = AESUtil.getDateToString(new Date().getTime() / 1000);

					endTime = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
					endTimeStr = endTime + " 23:59";
					startTime = AESUtil.getDateToString(AESUtil.getStringToDate(endTimeStr) - 29 * 24 * 60 * 60);
					startTimeStr = startTime + " 00:00";

					bp_chart_category_two.setText(startTime + "至" + endTime);

					showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
				} else if (flag == 3)
				{
					popup.dismiss();
					showTimeSelect();
				}

			}
		});
	}

	/**
	 * Handles the mode popup. Flag 0 sets per-record mode and enables delete, and flag 1 sets
	 * day-average mode and disables it. Both redraw over the current range.
	 */
	public void selectDayTime(View v)
	{
		final SelectDayTimePopup popup = new SelectDayTimePopup(this, v);
		popup.showPopup(ll_listview);
		popup.setOnGetDayTimeDataListener(new SelectDayTimePopup.OnGetDayTimeDataListener()
		{
			@Override
			public void obtainMessage(int flag)
			{
				if (flag == 0)
				{
					type_tv.setText("次");
					popup.dismiss();
					if ("天".equals(type_tv.getText().toString()))
					{
						ib_del.setEnabled(false);
						ib_del.setFocusable(false);
					} else
					{
						ib_del.setEnabled(true);
						ib_del.setFocusable(true);
					}
					showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
				} else if (flag == 1)
				{
					type_tv.setText("天");
					popup.dismiss();
					if ("天".equals(type_tv.getText().toString()))
					{
						ib_del.setEnabled(false);
						ib_del.setFocusable(false);
					} else
					{
						ib_del.setEnabled(true);
						ib_del.setFocusable(true);
					}
					showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
				}
			}
		});
	}

	/**
	 * The chosen range comes back in onActivityResult under this request code.
	 */
	public void showTimeSelect()
	{

		Intent intent = new Intent(this, InputTwoYmdDateActivity.class);

		startActivityForResult(intent, response_110);
	}

	/**
	 * Expects a "time" extra of the form start + "至" + end. The part before the separator becomes
	 * startTime and the part after it becomes endTime, both widened to whole days before the
	 * redraw. A string without the separator makes indexOf return -1, and substring then throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == response_110 && data != null)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				bp_chart_category_two.setText(bundle.getString("time"));
				String time = bundle.getString("time");
				startTime = time.substring(0, time.indexOf("至"));
				endTime = time.substring(time.indexOf("至") + 1);
				endTimeStr = endTime + " 23:59";
				startTimeStr = startTime + " 00:00";
				showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the list for the mode, from getDay when flag is 1 and otherwise straight from the
	 * database in ascending time order, then splits it into pages of seven. The loop runs size/7 +
	 * 1 times. For 16 records that gives pages of 7, 7 and 2. For 14 records the third pass
	 * collects nothing and adds no page, which is what the glist size check prevents.
	 */
	public void showData(String beginTime, String finishTime, int flag)
	{
		 
		
		if(1 == flag)
		{
			// getDay reads the startTimeStr and endTimeStr fields, not the arguments; every caller
			// passes those same fields.
			newlist = getDay();
		}else
		{
			newlist = DataBaseManager.getInstance(this).getBloodPressListByTimeAndCategoryAsc(beginTime + "", finishTime + "", Integer.parseInt(role_id), 0);

		}
		views = new ArrayList<View>();
		List<HashMap<String, BloodPressInfo>> list = new ArrayList<HashMap<String, BloodPressInfo>>();
		List<HashMap<String, BloodPressInfo>> glist = new ArrayList<HashMap<String, BloodPressInfo>>();
		HashMap<String, BloodPressInfo> hm;
		 
		// 每页放 7 条记录
		for (int i = 0; i < newlist.size() / 7 + 1; i++)
		{

			if (newlist.size() >= (i + 1) * 7)
			{
				glist = new ArrayList<HashMap<String, BloodPressInfo>>();
				for (int k = 0; k < 7; k++)
				{
					hm = new HashMap<String, BloodPressInfo>();
					// Each cell's map has a single entry keyed by id plus time, and the grid
					// adapter only reads its value.
					hm.put(String.valueOf(newlist.get(i * 7 + k).getId()) + newlist.get(i * 7 + k).getTime(), newlist.get(i * 7 + k));
					glist.add(hm);
				}
				GridView gv = new GridView(BpListViewActivity.this);
				// Seven columns match the cell width that getView sets: the pager width divided by
				// 7.
				gv.setNumColumns(7);
				gv.setFocusable(false);
				gv.setHorizontalSpacing(0);
				gv.setAdapter(new DataListGridAdapter(BpListViewActivity.this, glist));
				View view = LayoutInflater.from(this).inflate(R.layout.activity_data_vfitem, null);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_data_vp_item);
				ll.addView(gv);
				views.add(view);
			} else
			{
				glist = new ArrayList<HashMap<String, BloodPressInfo>>();
				for (int k = 0; k < newlist.size() % 7; k++)
				{
					hm = new HashMap<String, BloodPressInfo>();
					hm.put(String.valueOf(newlist.get(i * 7 + k).getId()) + newlist.get(i * 7 + k).getTime(), newlist.get(i * 7 + k));
					glist.add(hm);
				}
				if (glist.size() > 0)
				{
					GridView gv = new GridView(BpListViewActivity.this);
					gv.setNumColumns(7);
					gv.setFocusable(false);
					gv.setHorizontalSpacing(0);
					gv.setAdapter(new DataListGridAdapter(BpListViewActivity.this, glist));
					View view = LayoutInflater.from(this).inflate(R.layout.activity_data_vfitem, null);
					LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_data_vp_item);
					ll.addView(gv);
					views.add(view);
				}
			}

		}
		// With no records, a pager that showed pages gets the new, empty adapter too.
		if (views.size() > 0 || ivp != null)
		{
			// A new adapter, not just a notify, makes the pager drop views from the old list; the
			// adapter reads the replaced views field.
			ivp = new IvDataViewPagerAdapter();
			seeBpLv.setAdapter(ivp);
			ivp.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on every return to the screen, so a role changed elsewhere is picked up. Without a
	 * role, it asks the user to add an account instead of loading.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		initRole();

		if (role_id != null && role_id.length() > 0)
		{
			// Uses the int overload, which skips the empty-string check because the length was
			// checked above.
			allId = getIdByRoleid(Integer.valueOf(role_id));
			minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(Integer.parseInt(role_id));
			allList = DataBaseManager.getInstance(this).getBloodPressList(Integer.parseInt(role_id));
			// The progress dialog is shown only when nothing is stored locally for this role.
			// Either way the list is rebuilt in onSuccess or onFail; it is built here first, so a
			// sync that times out leaves no other role's pages.
			showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
			if (!allList.isEmpty())
			{
				bpDataLvAdapter = new IvDataViewPagerAdapter();

				// Both branches start the same sync; they differ only in whether a progress dialog
				// is shown.
				getBloodPressTask = new GetBloodPressTask(BpListViewActivity.this, minMaxs[0], minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(BpListViewActivity.this);
				getBloodPressTask.setShowProgressDialog(false);
				getBloodPressTask.execute();

			} else
			{
				getBloodPressTask = new GetBloodPressTask(BpListViewActivity.this, minMaxs[0], minMaxs[1], Integer.parseInt(allId));
				getBloodPressTask.setCallback(BpListViewActivity.this);
				getBloodPressTask.setShowProgressDialog(true);
				getBloodPressTask.execute();

			}
		} else
		{
			/*****************
			 * 弹出提示
			 *****************************************************/
			isUserLoginDialog();
		}
	}

	/**
	 * Same lookup as the String overload, taking the role already parsed; returns "0" when nothing
	 * matches or the matched id is 0.
	 */
	public String getIdByRoleid(int role_id)
	{
		int id = 0;// 大于0是一个标准
		for (int i = 0; i < mList.size(); i++)
		{
			if (mList.get(i).loc_id == role_id)
			{
				id = mList.get(i).id;
				break;
			}
		}
		return id == 0 ? "0" : String.valueOf(id);
	}
	/************************************* 设置数据的适配器 ************************************************************************************/
	public class IvDataViewPagerAdapter extends PagerAdapter
	{

		/**
		 * Reads the activity's views field on every call, so the count follows whichever list
		 * showData built last.
		 */
		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view)
		{
			container.removeView((View) view);
		}

		/**
		 * Adds the prebuilt page and returns the view itself as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = views.get(position);
			container.addView(view);// 加载page
			return views.get(position);
		}

	}

	/**
	 * Prompts the user to add an account; choosing flag 1 opens the account editor, and any other
	 * flag just closes the dialog.
	 */
	public void isUserLoginDialog()
	{
		final UserDialog loginDialog = new UserDialog(this, "如需使用该功能,请先添加账户");
		loginDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener()
		{

			@Override
			public void sendMsg(int flag)
			{
				if (flag == 1)
				{
					loginDialog.dismiss();
					to_EditUser();
				} else
				{
					loginDialog.dismiss();
				}
			}
		});
		loginDialog.show();

	}

	public void to_EditUser()
	{
		startActivity(new Intent(BpListViewActivity.this, AccountEditActivity.class));

	}

	public void finish(View view)
	{
		finish();
	}

	@Override
	public void onSuccess(SessionTask task)
	{
		if (task instanceof GetBloodPressTask)
		{
			List<BloodPressInfo> list = getBloodPressTask.getBloodPressList();
			DataBaseManager.getInstance(this).addBloodPress(list, Integer.valueOf(role_id));
			showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e)
	{
		// Checks run in order. Timeout, Thrift's own errors and AException only show a toast. The
		// rpc exceptions are TExceptions too, but also TBase, so they pass the second check. Only
		// other failures of GetBloodPressTask rebuild the page from local data.
		if (e instanceof TimeoutException)
		{
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		} else if (e instanceof TException && !(e instanceof org.apache.thrift.TBase))
		{

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

		} else if (e instanceof AException)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetBloodPressTask)
		{
			showData(startTimeStr, endTimeStr, ("天".equals(type_tv.getText()) ? 1 : 0));

			if (e instanceof SessionExpiredException)
			{
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException)
			{
				if ("0".equals(role_id))
				{
					isUserLoginDialog();
				}
			} else
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/********************************************* 设置天的列表信息 *************************************************************************************************************/
	public class DataListGridAdapter extends BaseAdapter
	{

		/**
		 * Context used only to inflate each cell layout.
		 */
		private Context mContext;
		/**
		 * One single-entry map per cell, at most seven, as built by showData.
		 */
		private List<HashMap<String, BloodPressInfo>> list;

		public DataListGridAdapter(Context context, List<HashMap<String, BloodPressInfo>> list)
		{
			super();
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates a new cell on every call without reusing convertView. Stored records have no
		 * time string, so they show time_n seconds with hours and minutes. Day averages carry a
		 * time string, so they show only the date.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.bloodpress_lv_item, null);
			BloodPressInfo bp = new BloodPressInfo();
			HashMap<String, BloodPressInfo> hp = list.get(position);
			Set<String> set = hp.keySet();
			// Each map holds one entry, so the loop ends with that entry's record.
			for (Iterator<String> it = set.iterator(); it.hasNext();)
			{
				String key = it.next();
				bp = hp.get(key);
			}
			TextView tv_time = (TextView) view.findViewById(R.id.tv_vp_itembp_time);

			if (bp.getTime() == null)
			{
				tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bp.getTime_n() * 1000L)));
			} else
			{
				tv_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(bp.getTime()) * 1000L)));
			}
			TextView tv_h = (TextView) view.findViewById(R.id.tv_vp_itembp_h);
			tv_h.setText(bp.getHigh_press());
			TextView tv_l = (TextView) view.findViewById(R.id.tv_vp_itembp_l);
			tv_l.setText(bp.getLow_press());
			TextView tv_r = (TextView) view.findViewById(R.id.tv_vp_itembp_r);
			tv_r.setText(bp.getHeart_rate());
			TextView tv_level = (TextView) view.findViewById(R.id.tv_vp_itembp_level);
			// Maps levels 1 to 7 to their labels; any other level keeps the first label.
			String level = "理想";
			if (bp.getLevel() == 1)
			{
				level = "理想";
			} else if (bp.getLevel() == 2)
			{
				level = "正常";
			} else if (bp.getLevel() == 3)
			{
				level = "正常高";
			} else if (bp.getLevel() == 4)
			{
				level = "低血压";
			} else if (bp.getLevel() == 5)
			{
				level = "轻度";
			} else if (bp.getLevel() == 6)
			{

				level = "中度";
			} else if (bp.getLevel() == 7)
			{

				level = "重度";
			}
			tv_level.setText(level);

			TextView tv_hl = (TextView) view.findViewById(R.id.tv_vp_itembp_hl);
			// Pulse pressure is high minus low, so readings 130 and 85 show 45; both strings must
			// parse as integers.
			tv_hl.setText(String.valueOf((Integer.valueOf(bp.getHigh_press()) - Integer.valueOf(bp.getLow_press()))));
			// One seventh of the pager's width and its full height, so seven cells fill a page.
			view.setLayoutParams(new AbsListView.LayoutParams(seeBpLv.getWidth() / 7, seeBpLv.getHeight()));

			return view;
		}
	}

	/**
	 * Walks the range's records in ascending time and groups runs that share a calendar day. When
	 * the day changes, it emits the finished group's averages and restarts the sums with the
	 * current record. The last record always emits its group. For example, 120/80 and 130/90 on
	 * one day and then 140/85 on the next yield 125/85 and 140/85. Integer division truncates, so
	 * 121 and 124 average to 122.
	 */
	private List<BloodPressInfo> getDay()
	{
		String indexTime = "";// 用于存储计算的某一天
		int high = 0;// 存储高血压
		int low = 0;// 存储低血压
		int hr = 0;// 存储心跳
		int count = 0;// 当天中Detail的次数
		// Number of records in the current day that carry a weight; the weight average divides by
		// this, not by count.
		int ww = 0;
		double w = 0;//weight
		// time_n of the day's first record, stored as the time string of the emitted average.
		String sourceTime = "";
		List<BloodPressInfo> list = DataBaseManager.getInstance(BpListViewActivity.this).getBloodPressListByTimeAndCategoryAsc(startTimeStr + "", endTimeStr + "", Integer.parseInt(role_id), 0);
		List<BloodPressInfo> dayList = new ArrayList<BloodPressInfo>();
		if (!list.isEmpty())
		{
			indexTime = AESUtil.getYMDTime(list.get(0).getTime_n() + "");
			sourceTime = list.get(0).getTime_n() + "";
			
			
			for (int i = 0; i < list.size(); i++)
			{
				if (indexTime.equals(AESUtil.getYMDTime(list.get(i).getTime_n() + "")))
				{
					
					high += Integer.parseInt(list.get(i).getHigh_press());
					low += Integer.parseInt(list.get(i).getLow_press());
					hr += Integer.parseInt(list.get(i).getHeart_rate());
					if(list.get(i).getWeight() != null && list.get(i).getWeight().length()>0)
					{
						w += Double.parseDouble(list.get(i).getWeight());
						ww++;
					}
					count++;
					if (i == list.size() - 1)
					{
						BloodPressInfo bpInfo = new BloodPressInfo();
						bpInfo.setTime(sourceTime);

						bpInfo.setHigh_press((high / count) + "");
						bpInfo.setLow_press((low / count) + "");
						bpInfo.setHeart_rate((hr / count) + "");
						if(ww != 0 )
						{
							// Weight is averaged only over records that have one; a day with none
							// gets an empty string.
							bpInfo.setWeight((w / ww) + "");
						}else{
							bpInfo.setWeight("");
						}
						
						// Level is recomputed from the averaged low and high, not averaged from
						// the records' levels.
						bpInfo.setLevel(AESUtil.parseLevel((low / count), high / count));
						
						dayList.add(bpInfo);
					}
				} else
				{
					BloodPressInfo bpInfo = new BloodPressInfo();
					bpInfo.setTime(sourceTime);

					bpInfo.setHigh_press((high / count) + "");
					bpInfo.setLow_press((low / count) + "");
					bpInfo.setHeart_rate((hr / count) + "");
					if(ww != 0 )
					{
						bpInfo.setWeight((w / ww) + "");
					}else{
						bpInfo.setWeight("");
					}
					
					bpInfo.setLevel(AESUtil.parseLevel((low / count), high / count));
					
					dayList.add(bpInfo);
					indexTime = AESUtil.getYMDTime(list.get(i).getTime_n() + "");
					sourceTime = list.get(i).getTime_n()+"";
					// Restarts the sums with the current record, which opens the new day's group.
					count = 1;
					high = Integer.parseInt(list.get(i).getHigh_press());
					low = Integer.parseInt(list.get(i).getLow_press());
					hr = Integer.parseInt(list.get(i).getHeart_rate());
					w = 0;
					ww = 0;
					if(list.get(i).getWeight() != null && list.get(i).getWeight().length()>0)
					{
						w = Double.parseDouble(list.get(i).getWeight());
						ww = 1;
					}
					// The last record can open a new day by itself, so its one-record group is
					// emitted here.
					if (i == list.size() - 1)
					{
						BloodPressInfo bpInfo1 = new BloodPressInfo();
						bpInfo1.setTime(sourceTime);

						bpInfo1.setHigh_press((high / count) + "");
						bpInfo1.setLow_press((low / count) + "");
						bpInfo1.setHeart_rate((hr / count) + "");
						if(ww != 0 )
						{
							bpInfo1.setWeight((w / ww) + "");
						}else{
							bpInfo1.setWeight("");
						}
						
						bpInfo1.setLevel(AESUtil.parseLevel((low / count), high / count));
						
						dayList.add(bpInfo1);
					}
					
				}
			}

		}
		return dayList;

	}

	/**
	 * While the pager has focus, D-pad left and right turn pages, stopping at the first and last
	 * page, and the key is reported as handled. Other keys, or the arrows without that focus, go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if (getCurrentFocus() == seeBpLv)
			{
				if (seeBpLv.getCurrentItem() > 0)
				{
					seeBpLv.setCurrentItem(seeBpLv.getCurrentItem() - 1);
				}
			} else
			{
				flag = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			if (getCurrentFocus() == seeBpLv)
			{
				if (seeBpLv.getCurrentItem() < views.size() - 1)
				{
					seeBpLv.setCurrentItem(seeBpLv.getCurrentItem() + 1);
				}
			} else
			{
				flag = super.onKeyDown(keyCode, event);
			}
		} else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
