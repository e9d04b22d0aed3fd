/*
 * Shows the blood-pressure records passed in through the intent's "list" extra as one horizontally
 * scrolling row of cells. The user moves through them with the D-pad, and center or enter opens a
 * confirmation dialog that deletes the selected record. onCreate resolves the current member from
 * role_id, and initView schedules initData 200 ms later to build the grid inside sh_data_table.
 * For a member with no number the record is removed from the local database at once. Otherwise a
 * DeleteBloodPressTask runs first, and onSuccess removes the local row using the record saved by
 * delBp.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.belvetia.bloodpressuretv.task.DeleteBloodPressTask;
import com.belvetia.bloodpressuretv.task.SessionTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * 删除血压数据
 */
public class DelBpActivity extends BaseActivity implements SessionTask.Callback {
	private LinearLayout bp_data_table;
	private HorizontalScrollView sh_data_table;
	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	private MembersInfo member;
	private String role_id;
	private ImageView iv_account_delbp_icon;
	private ArrayList<BloodPressInfo> classObject = new ArrayList<BloodPressInfo>();
	private ImageView ib_left;
	private ImageView ib_right;
	private GridView gv;
	/**
	 * Holds the record sent to DeleteBloodPressTask, so onSuccess deletes the same id locally.
	 */
	private BloodPressInfo bloodPressInfo = new BloodPressInfo();
	private DeleteBloodPressTask delBpTask;
	/**
	 * Index of the leftmost of the seven visible columns; only the selection listener changes it.
	 */
	private int start_pos = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mList and role_id must be loaded before getLocMember, which reads both.
		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		member = getLocMember();
		setContentView(R.layout.activity_delbp_view);
		Bundle bundle = getIntent().getExtras();
		// Grid positions follow this list's order, so the selected grid position indexes straight
		// into classObject.
		classObject = (ArrayList<BloodPressInfo>) bundle.getSerializable("list");
		initView();
	}
	
	public void initView(){
		iv_account_delbp_icon = (ImageView)findViewById(R.id.iv_account_delbp_icon);
		initRole();
		sh_data_table = (HorizontalScrollView) findViewById(R.id.sh_data_table);
		//延迟200ms后装载数据
		Handler handler = new Handler();
		// The delay lets sh_data_table get a size; initData sizes the grid from its width and
		// height, which read 0 before layout.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}, 200);
		ib_left = (ImageView) findViewById(R.id.ib_left);
		ib_right = (ImageView) findViewById(R.id.ib_right);
		//焦点变化时更新左右箭头
		sh_data_table.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The arrow images show the focused state only while the scroll view itself holds
				// focus.
				if (hasFocus) {
					freshFocusView(1);
				} else {
					freshFocusView(0);
				}
			}
		});
	}
	/**
	 * 焦点变化时更新按钮图片
	 * @param flag
	 */
	public void freshFocusView(int flag){
		// Flag values other than 0 and 1 leave the images unchanged.
		if (flag == 1) {
			ib_left.setImageResource(R.drawable.left_focus);
			ib_right.setImageResource(R.drawable.right_focus);
		} else if (flag == 0) {
			ib_left.setImageResource(R.drawable.left);
			ib_right.setImageResource(R.drawable.right);
		}
	}
	/**
	 * 获取loc_id等于role_id的成员
	 */
	public MembersInfo getLocMember(){
		// role_id is parsed on each pass, and a non-numeric value throws NumberFormatException.
		// The first match is returned and also stored in member; with no match a new MembersInfo
		// is returned instead.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == Integer.valueOf(role_id)) {
				member = mList.get(i);
				return member;
			}
		}
		return new MembersInfo();
	}
	/**
	 * 初始化用户头像信息
	 */
	public void initRole(){
		// An unlisted role_id leaves the icon as set by the layout.
		if ("1".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_delbp_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}
	/**
	 * 页面数据装载
	 */
	private void initData() {
		List<HashMap<String, BloodPressInfo>> list = new ArrayList<HashMap<String, BloodPressInfo>>();
		HashMap<String, BloodPressInfo> map = new HashMap<String, BloodPressInfo>();
		List<HashMap<String, BloodPressInfo>> glist = new ArrayList<HashMap<String, BloodPressInfo>>();
		// Each record is wrapped in a one-entry map keyed by id plus time; the adapter reads back
		// its only value.
		for (int i = 0; i < classObject.size(); i++) {
			HashMap<String, BloodPressInfo> hm = new HashMap<String, BloodPressInfo>();
			hm.put(classObject.get(i).getId()+ classObject.get(i).getTime(), classObject.get(i));
			glist.add(hm);
		}
		gv = new GridView(this);
		//每屏展示7个item
		gv.setLayoutParams(new AbsListView.LayoutParams(sh_data_table.getWidth() * glist.size() / 7, sh_data_table.getHeight()));
		// One column per record keeps every record in a single row.
		gv.setNumColumns(glist.size());
		gv.setHorizontalSpacing(0);
		gv.setAdapter(new DataListGridAdapter(this, glist));
		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/**
			 * 当item被选中时就会触发这个回调方法
			 * 选中的item超出当前可见范围时，向对应方向滚动一个item的宽度
			 */
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// With width 1400 each column is 200 px. At start_pos 2 the visible range starts
				// at 400, so selecting the cell whose left edge is at 200 scrolls back 200 px and
				// sets start_pos to 1. The next check scrolls right when a left edge passes
				// 1400*(2+6)/7 = 1600, for example the cell at 1800. Each selection change moves
				// the view by one column at most.
				if (view.getLeft()< start_pos*sh_data_table.getWidth()/7) {
					sh_data_table.scrollBy(-sh_data_table.getWidth()/7, 0);
					start_pos = start_pos - 1;
				}
				if (view.getLeft() > (sh_data_table.getWidth() * (start_pos + 6)/7)){
					sh_data_table.scrollBy(sh_data_table.getWidth()/7, 0);
					start_pos = start_pos + 1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
		//LinearLayout是线性布局,横向/纵向
		LinearLayout ll_data_table = new LinearLayout(this);
		ll_data_table.setOrientation(LinearLayout.HORIZONTAL);
		ll_data_table.addView(gv);
		sh_data_table.addView(ll_data_table);
	}
	/**
	 * 按钮响应
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER))
		{
			// Center or enter is consumed only when the grid has focus; every other key goes to
			// the default handling.
			if (getCurrentFocus() == gv) {
				isDelDialog();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * 确认删除的弹窗
	 */
	public void isDelDialog(){
		final UserDialog delDialog = new UserDialog(this,"确定删除该组数据");
		delDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener() {
					@Override
					public void sendMsg(int flag) {
						// Only flag 1 confirms; any other flag just closes the dialog.
						if (flag == 1) {
							delDialog.dismiss();
							sureToDelBp();
						} else {
							delDialog.dismiss();
						}
					}
				});
		delDialog.show();
	}
	/**
	 * 点击确定后
	 * 本地账号就只是从数据库删除，在线账号既要删除本地也要删除云端
	 */
	public void sureToDelBp(){
		// A null number marks a local account. The cast assumes the grid still holds focus, which
		// is the case when this runs from the dialog opened by dispatchKeyEvent.
		if (member.number != null) { 
			delBp(classObject.get(((GridView) getCurrentFocus()).getSelectedItemPosition()));
		} else {//member.number为空，本地账号
			DataBaseManager.getInstance(this).deleteBloodPress(classObject.get(((GridView) getCurrentFocus()).getSelectedItemPosition()).id);
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			// The activity closes right after a local delete, with no network call.
			this.finish();
		}
	}
	/**
	 * member.number不为空，需要删除云端血压数据
	 * @param bloodPressInfo
	 */
	public void delBp(BloodPressInfo bloodPressInfo) {
		this.bloodPressInfo = bloodPressInfo;
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(bloodPressInfo.id);
		// The task is given a list that holds only this one id.
		delBpTask = new DeleteBloodPressTask(DelBpActivity.this, ids);
		delBpTask.setCallback(this);
		delBpTask.setProgressDialogCancle(true);
		delBpTask.execute();
	}
	/**
	 * 当task执行成功时会调用这个方法
	 * 代表云端删除成功了，需要把本地数据库也删除数据
	 */
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof DeleteBloodPressTask) {
			// The local row is removed only after the remote delete succeeds, so a failed task
			// leaves both copies in place.
			DataBaseManager.getInstance(this).deleteBloodPress(bloodPressInfo.id);
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	/**
	 * 当task执行失败时会调用这个方法
	 * 只提示错误信息，不删除数据
	 */
	@Override
	public void onFail(SessionTask task, Exception error) {
		// A timeout is reported with its own message, other task errors show the exception
		// message, and in both cases nothing is deleted and the activity stays open.
		if (error instanceof TimeoutException) {
			Toast.makeText(this, "网络存在问题,数据已在本地保存", Toast.LENGTH_SHORT)
					.show();
		} else if (task instanceof DeleteBloodPressTask) {
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 血压数据列表的装配器
	 */
	public class DataListGridAdapter extends BaseAdapter {
		private Context mContext;
		private List<HashMap<String, BloodPressInfo>> list;

		public DataListGridAdapter(Context context,List<HashMap<String, BloodPressInfo>> gridlist) {
			mContext = context;
			list = gridlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.bloodpress_lv_delitem, null);
			BloodPressInfo bp = new BloodPressInfo();
			HashMap<String, BloodPressInfo> hp = list.get(position);
			Set<String> set = hp.keySet();
			Iterator<String> lter = set.iterator();
			// Each map holds one entry, so the loop ends with bp set to that record.
			while (lter.hasNext()) {
				String key = lter.next();
				bp = hp.get(key);
			}
			TextView tv_time = (TextView) view.findViewById(R.id.tv_vp_itembp_time);
			// When time is null, time_n is used as seconds since the epoch; otherwise the time
			// string is parsed as seconds. In both cases the value is multiplied by 1000 to get
			// milliseconds.
			if (bp.getTime() == null) {
				tv_time.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(bp.getTime_n() * 1000L)));
			} else {
				tv_time.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm"))
						.format(new Date(Long.valueOf(bp.getTime()) * 1000L)));
			}
			TextView tv_h = (TextView) view.findViewById(R.id.tv_vp_itembp_h);
			tv_h.setText(bp.getHigh_press());
			TextView tv_l = (TextView) view.findViewById(R.id.tv_vp_itembp_l);
			tv_l.setText(bp.getLow_press());
			TextView tv_r = (TextView) view.findViewById(R.id.tv_vp_itembp_r);
			tv_r.setText(bp.getHeart_rate());
			TextView tv_level = (TextView) view.findViewById(R.id.tv_vp_itembp_level);
			// Levels 1 to 7 map to their labels, and any other value keeps the first label as a
			// fallback.
			String level = "理想";
			if (bp.getLevel() == 1) {
				level = "理想";
			} else if (bp.getLevel() == 2) {
				level = "正常";
			} else if (bp.getLevel() == 3) {
				level = "正常高";
			} else if (bp.getLevel() == 4) {
				level = "低血压";
			} else if (bp.getLevel() == 5) {
				level = "轻度";
			} else if (bp.getLevel() == 6) {
				level = "中度";
			} else if (bp.getLevel() == 7) {
				level = "重度";
			}
			tv_level.setText(level);
			TextView tv_hl = (TextView) view.findViewById(R.id.tv_vp_itembp_hl);
			// The difference of the two string values, for example "130" and "85" gives "45"; a
			// non-numeric string throws NumberFormatException.
			tv_hl.setText(String.valueOf(Integer.valueOf(bp.getHigh_press())
					- Integer.valueOf(bp.getLow_press())));
			view.setTag(Integer.valueOf(bp.id));
			// Each cell is a seventh of the scroll view width, the same unit used to size the grid
			// and to scroll it in onItemSelected.
			view.setLayoutParams(new AbsListView.LayoutParams(sh_data_table.getWidth() / 7, sh_data_table.getHeight()));
			return view;
		}
		
	}
}
