/*
 * Lets a TV remote user create or edit one family member profile on a single screen: a role taken
 * from up to eight slots, plus age, height, weight and a two-choice history, each picked on a
 * wheel with the up and down keys. The member passed in the intent sets the mode: with none, the
 * free slot ids are collected and the role can be cycled; with one, its values are preloaded and
 * the role is fixed. Focus decides which wheel or the role row onKeyDown moves, and onFocusChange
 * highlights that row's arrows. finishEdit writes the result into the shared member list and saves
 * it. For a new member it also switches the stored role id, logs out the previously active account
 * through LogoutTask and opens AccountEdittelActivity.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.bean.TextInfo;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.LogoutTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.util.Utils;
import com.belvetia.bloodpressuretv.view.TosGallery;
import com.belvetia.bloodpressuretv.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Also acts as the LogoutTask callback and as the one focus listener for all five selector rows.
 */
public class AccountEditActivity extends BaseActivity implements SessionTask.Callback,View.OnFocusChangeListener{
	/**
	 * Labels for the history wheel; finishEdit stores the selected index, so member.his is later
	 * read back as a position in this array.
	 */
	private static final String HIS_NAME[] = { "无", "家族高血压" };
	
	private LinearLayout ll_account,ll_role,ll_rolesel,ll_agesel,ll_weightsel,ll_heightsel,ll_hissel; //布局
	private WheelView wv_age,wv_weight,wv_height,wv_his;
	private Button btn_finish;		//完成按钮
	private ImageView iv_role_up,iv_role_down,iv_age_up,iv_age_down,iv_weight_up,iv_weight_down;	//性别和年龄控制
	private ImageView iv_height_up,iv_height_down,iv_his_up,iv_his_down;		//体重、身高、的有无控制
	private ImageView iv_account_view_icon;		//显示子账户头像

	/**
	 * member is the profile being edited, taken from the intent and null when adding; new_member
	 * is built fresh by finishEdit. getLocMember overwrites member, but it is only called at the
	 * very end of an insert.
	 */
	private MembersInfo member,new_member;		//子账户的实体类
	private View view;//展示角色
	/**
	 * Only ever set to "insert", and only when member is null; in edit mode it stays null, so
	 * every "insert".equals check in finishEdit is false.
	 */
	private String mode;		//子账户编辑模式
	/**
	 * Read once in onCreate from the stored key_role_id; it picks the header icon and, in
	 * getLocMember, the previously active account. finishEdit updates the stored value but not
	 * this field.
	 */
	private String role_id;		//当前账户角色
	
	//数据源
	private ArrayList<TextInfo> mAge = new ArrayList<TextInfo>();
	/**
	 * These lists and mAge above hold one TextInfo per selectable value and are built once in
	 * preparedata. Each range starts at 0 and steps by 1, so a list index equals the value it
	 * shows, which is why setSelection is given raw values such as 65.
	 */
	private ArrayList<TextInfo> mHeight = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mWeight = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mHis = new ArrayList<TextInfo>();
	/**
	 * Inclusive bounds of the age wheel: 0 to 150 gives 151 entries, the last at index 150.
	 */
	private int mAge_b = 0;
	private int mAge_e = 150;
	
	/**
	 * Height and weight both run from 0 to 250 inclusive, 251 entries each.
	 */
	private int mHeight_b = 0;
	private int mHeight_e = 250;
	private int mWeight_b = 0;
	private int mWeight_e = 250;
	
	/**
	 * Start-up wheel positions; initrole replaces them with per-role values, and in insert mode
	 * with a free slot that happens before preparedata first reads them.
	 */
	private int mAge_def = 40;
	private int mHeight_def = 175;
	private int mWeight_def = 70;
	
    /**
     * Role of the first free slot, set by initIdList; it stays 1 when no slot is free. selrole
     * tracks the current choice through locposition instead.
     */
    private int role=1;		//表示角色
    /**
     * Scratch copy of the focused wheel's selected index, written by onKeyDown before each bounds
     * check.
     */
    private int position=0;		//年龄、体重、身高、疾病的下标
    
    /**
     * Member list from GlobalValueManager; finishEdit edits this list in place before calling
     * setUserInfoList(this), which receives no list argument.
     */
    private List<MembersInfo> mList = new ArrayList<MembersInfo>();			//登陆的所有子账户
    /**
     * Slot ids "1" to "8" not used by any member in mList, in ascending order; filled only when
     * adding.
     */
    private List<String> id_list = new ArrayList<String>();		//未经使用的账户Id
    /**
     * Index into id_list of the role now shown; selrole keeps it within 0 to size-1, and
     * finishEdit takes the new loc_id from it.
     */
    private int locposition;		//角色模式下标
	/**
	 * Held so the task started by logout can report back through onSuccess and onFail.
	 */
	private LogoutTask logoutTask;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountedit);
		
		// The list and the member must be loaded before initView, which branches on member and
		// scans mList for used slots.
		mList = GlobalValueManager.getInstance(this).getUserInfoList();		//获取账户对象
		member = (MembersInfo)getIntent().getSerializableExtra("userInfo");
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		
		initView();		//初始化界面
		
	}
	
	//初始化界面
	private void initView() {
		//获取控件
		ll_account = (LinearLayout)findViewById(R.id.ll_accountedit);
		ll_account.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this, R.drawable.gd_bk))); 
		iv_account_view_icon = (ImageView)findViewById(R.id.iv_account_edit_icon);
		
		//初始化头像
		initRole();
		
		//动态添加角色图标
		ll_role = (LinearLayout)findViewById(R.id.ll_role);
		
		//初始化角色ID
		if(member == null)
			initIdList();
				
		// By now initIdList has run in insert mode while the wheel fields were still null, so its
		// initrole call only set the default values and skipped any selection.
		btn_finish = (Button)findViewById(R.id.bt_finishedit);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
		
		// All five selector rows share this activity as focus listener, which swaps their arrow
		// images.
		ll_rolesel = (LinearLayout)findViewById(R.id.ll_rolesel);
		ll_rolesel.setOnFocusChangeListener(this);
		
		ll_agesel = (LinearLayout)findViewById(R.id.ll_agesel);
		ll_agesel.setOnFocusChangeListener(this);

		ll_heightsel = (LinearLayout)findViewById(R.id.ll_heightsel);
		ll_heightsel.setOnFocusChangeListener(this);
		
		ll_weightsel = (LinearLayout)findViewById(R.id.ll_weightsel);
		ll_weightsel.setOnFocusChangeListener(this);
		
		ll_hissel = (LinearLayout)findViewById(R.id.ll_hissel);
		ll_hissel.setOnFocusChangeListener(this);

		iv_role_up = (ImageView)findViewById(R.id.iv_role_up);
		iv_role_down = (ImageView)findViewById(R.id.iv_role_down);
		
		iv_age_up = (ImageView)findViewById(R.id.iv_age_up);
		iv_age_down = (ImageView)findViewById(R.id.iv_age_down);
		
		iv_weight_up = (ImageView)findViewById(R.id.iv_weight_up);
		iv_weight_down = (ImageView)findViewById(R.id.iv_weight_down);
		
		iv_height_up = (ImageView)findViewById(R.id.iv_height_up);
		iv_height_down = (ImageView)findViewById(R.id.iv_height_down);
		
		iv_his_up = (ImageView)findViewById(R.id.iv_his_up);
		iv_his_down = (ImageView)findViewById(R.id.iv_his_down);
		
		wv_age = (WheelView)findViewById(R.id.wv_age);
		wv_weight = (WheelView)findViewById(R.id.wv_weight);
		wv_height = (WheelView)findViewById(R.id.wv_height);
		wv_his = (WheelView)findViewById(R.id.wv_his);

		// Each wheel gets its own adapter instance, and preparedata hands each one its list.
		wv_age.setAdapter(new WheelTextAdapter(AccountEditActivity.this));
		wv_weight.setAdapter(new WheelTextAdapter(AccountEditActivity.this));
		wv_height.setAdapter(new WheelTextAdapter(AccountEditActivity.this));
		wv_his.setAdapter(new WheelTextAdapter(AccountEditActivity.this));

		wv_age.requestFocus();
		
		// 设置数据源
		preparedata();
		
		// preparedata must run first, because initrole only selects positions in lists that
		// already exist. In insert mode this second initrole call now reaches the wheels and moves
		// them to the free role's defaults, e.g. role 7 puts age at index 15, height at 165 and
		// weight at 60.
		if(member==null){		// 设置可选范围
			initrole(role);
		}else{
			// An existing member keeps its slot, so the role arrows are hidden and the row can't
			// take focus, which leaves onKeyDown no way to reach selrole.
			iv_role_up.setVisibility(View.INVISIBLE);		//角色可见性
			iv_role_down.setVisibility(View.INVISIBLE);
			
			ll_agesel.requestFocus();			//设置默认选项为年龄，并且角色不可选
			ll_rolesel.setFocusable(false);
			
			// Sets the defaults for the member's role, then overrides every wheel with the
			// member's stored values and draws its role icon.
			initrole(member.loc_id);
		}
	}
	
	//初始化头像
	public void initRole(){
		// Maps the stored role id string to a round header icon; "0" has its own icon, and any
		// other value, including null, leaves the layout's image in place.
		if ("1".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if("2".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if("3".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if("4".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if("5".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.father_round_icon);
		} else if("6".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.mother_round_icon);
		} else if("7".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.son_round_icon);
		}else if("8".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.daughter_round_icon);
		}else if("0".equals(role_id)){
			iv_account_view_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Builds the free slot list by starting from 1 to 8 and removing each id already used in
	 * mList, then shows the first free slot. Example: with members at loc_id 1 and 5, id_list
	 * becomes 2,3,4,6,7,8, the grandma_icon drawable is shown and role becomes 2.
	 */
	private void initIdList(){

		for(int i=1;i<=8;i++){
			id_list.add(String.valueOf(i));
		}

		for(int i=0;i<mList.size();i++){
			for(int j=0;j<id_list.size();j++){
				if(Integer.valueOf(id_list.get(j)) == mList.get(i).loc_id){
					// break stops after one removal, since each id appears in the list once.
					id_list.remove(j);
					break;
				}
			}
		}
		
		// Insert mode always starts on the first free slot.
		locposition = 0;
		
		// With no free slot nothing is shown and role keeps 1; finishEdit then refuses to add.
		if(id_list.size() > 0){
			if(id_list.get(0).equals("1")){		//祖父
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandpa_icon);
				ll_role.addView(view);
				role = 1;
				initrole(1);
			}else if(id_list.get(0).equals("2")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandma_icon);
				ll_role.addView(view);
				role = 2;
				initrole(2);
			}else if(id_list.get(0).equals("3")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandfather_icon);
				ll_role.addView(view);
				role = 3;
				initrole(3);
			}else if(id_list.get(0).equals("4")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandmother_icon);
				ll_role.addView(view);
				role = 4;
				initrole(4);
			}else if(id_list.get(0).equals("5")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.father_icon);
				ll_role.addView(view);
				role = 5;
				initrole(5);
			}else if(id_list.get(0).equals("6")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.mother_icon);
				ll_role.addView(view);
				role = 6;
				initrole(6);
			}else if(id_list.get(0).equals("7")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.son_icon);
				ll_role.addView(view);
				role = 7;
				initrole(7);
			}else if(id_list.get(0).equals("8")){
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.daughter_icon);
				ll_role.addView(view);
				role = 8;
				initrole(8);
			}
		}
	}

	/*
	 * 角色模式：使用下标控制
	 */
	private void selrole(int flag){
		// flag is -1 for up and +1 for down, and a move past either end is ignored, so the choice
		// doesn't wrap. The local position shadows the field of that name. After a move the icon
		// is replaced and initrole resets every wheel to that role's defaults, dropping values
		// already picked. Example: id_list 2,3 at locposition 0, down gives 1, shows
		// grandfather_icon and loads role 3 defaults.
		int position = locposition + flag;
		if(position < 0 || position >= id_list.size())
			return;
		locposition = position;
		ll_role.removeAllViews();
		if(id_list.get(locposition).equals("1")){		//祖父
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandpa_icon);
			ll_role.addView(view);
			initrole(1);
		}else if(id_list.get(locposition).equals("2")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandma_icon);
			ll_role.addView(view);
			initrole(2);
		}else if(id_list.get(locposition).equals("3")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandfather_icon);
			ll_role.addView(view);
			initrole(3);
		}else if(id_list.get(locposition).equals("4")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandmother_icon);
			ll_role.addView(view);
			initrole(4);
		}else if(id_list.get(locposition).equals("5")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.father_icon);
			ll_role.addView(view);
			initrole(5);
		}else if(id_list.get(locposition).equals("6")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.mother_icon);
			ll_role.addView(view);
			initrole(6);
		}else if(id_list.get(locposition).equals("7")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.son_icon);
			ll_role.addView(view);
			initrole(7);
		}else if(id_list.get(locposition).equals("8")){
			view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
			((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.daughter_icon);
			ll_role.addView(view);
			initrole(8);
		}
	}
	
	// 设置数据源
	private void preparedata(){
		// Fills the four lists once and selects the current defaults. mHis gets positions 0 and 1
		// with the flag true only for 0; each numeric list flags only its default value at build
		// time, so later role changes move the selection but not the flag.
		for (int i = 0; i < HIS_NAME.length; i++) {		//有无
			mHis.add(new TextInfo(i, HIS_NAME[i], i == 0));
		}
		
		for (int i = mAge_b; i <= mAge_e; i++) {		//年龄
			mAge.add(new TextInfo(i, String.valueOf(i), i == mAge_def));
		}
		
		for(int i=mHeight_b;i<=mHeight_e;i++){			//身高
			mHeight.add(new TextInfo(i,String.valueOf(i),i==mHeight_def));
		}
		
		for(int i=mWeight_b;i<=mWeight_e;i++){			//体重
			mWeight.add(new TextInfo(i,String.valueOf(i),i==mWeight_def));
		}
		
		((WheelTextAdapter) wv_his.getAdapter()).setData(mHis);
		((WheelTextAdapter) wv_age.getAdapter()).setData(mAge);
		((WheelTextAdapter) wv_height.getAdapter()).setData(mHeight);
		((WheelTextAdapter) wv_weight.getAdapter()).setData(mWeight);
		
		// Selecting by value works because index equals value, so an age default of 65 lands on
		// entry 65; notifyDataSetChanged then redraws the entries.
		wv_his.setSelection(0, mHis);
		((WheelTextAdapter) wv_his.getAdapter()).notifyDataSetChanged();
		
		wv_age.setSelection(mAge_def, mAge);
		((WheelTextAdapter) wv_age.getAdapter()).notifyDataSetChanged();
		
		wv_height.setSelection(mHeight_def, mHeight);
		((WheelTextAdapter) wv_height.getAdapter()).notifyDataSetChanged();
		
		wv_weight.setSelection(mWeight_def, mWeight);
		((WheelTextAdapter) wv_weight.getAdapter()).notifyDataSetChanged();
	}
	
	//属性初始化
	private void initrole(int role){
		// Sets the default age, height and weight for role ids 1 to 8; any other id, 0 included,
		// keeps the previous defaults. Wheels are moved only once they exist, and when editing,
		// the member's own values win over the defaults.
		switch(role){
		case 1:		//祖父
			mAge_def = 65;
			mHeight_def = 170;
			mWeight_def = 70;
			break;
		case 2:		//祖母
			mAge_def = 65;
			mHeight_def = 160;
			mWeight_def = 60;
			break;
		case 3:		//老爷
			mAge_def = 65;
			mHeight_def = 170;
			mWeight_def = 70;
			break;
		case 4:		//老奶奶
			mAge_def = 65;
			mHeight_def = 160;
			mWeight_def = 60;
			break;
		case 5:		//主人
			mAge_def = 40;
			mHeight_def = 175;
			mWeight_def = 70;
			break;
		case 6:		//女主人
			mAge_def = 40;
			mHeight_def = 165;
			mWeight_def = 60;
			break;
		case 7:		//公子
			mAge_def = 15;
			mHeight_def = 165;
			mWeight_def = 60;
			break;
		case 8:		//小姐
			mAge_def = 15;
			mHeight_def = 160;
			mWeight_def = 50;
			break;
		default:
			break;
		}
		// wv_his is null when this is called from initIdList, which runs before the wheels are
		// looked up, so selection is skipped then.
		if(wv_his!=null){
			wv_his.setSelection(0, mHis);
			((WheelTextAdapter) wv_his.getAdapter()).notifyDataSetChanged();
			
			wv_age.setSelection(mAge_def, mAge);
			((WheelTextAdapter) wv_age.getAdapter()).notifyDataSetChanged();
			
			wv_height.setSelection(mHeight_def, mHeight);
			((WheelTextAdapter) wv_height.getAdapter()).notifyDataSetChanged();
			
			wv_weight.setSelection(mWeight_def, mWeight);
			((WheelTextAdapter) wv_weight.getAdapter()).notifyDataSetChanged();
		}
		
		// For an existing member, his is used directly as a position, and age, height and weight
		// work as positions because index equals value. The role row is then rebuilt from
		// member.loc_id; an id outside 1 to 8 leaves it empty.
		if(member != null){
			wv_his.setSelection(member.his, mHis);
			((WheelTextAdapter) wv_his.getAdapter()).notifyDataSetChanged();
			
			wv_age.setSelection(member.age, mAge);
			((WheelTextAdapter) wv_age.getAdapter()).notifyDataSetChanged();
			
			wv_height.setSelection(member.height, mHeight);
			((WheelTextAdapter) wv_height.getAdapter()).notifyDataSetChanged();
			
			wv_weight.setSelection(member.weight, mWeight);
			((WheelTextAdapter) wv_weight.getAdapter()).notifyDataSetChanged();
			
			ll_role.removeAllViews();
			switch(member.loc_id){
			case 1:	//祖父
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandpa_icon);
				ll_role.addView(view);
				break;
			case 2:	//祖母
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandma_icon);
				ll_role.addView(view);
				break;
			case 3:	//老爷
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandfather_icon);
				ll_role.addView(view);
				break;
			case 4:	//老奶奶
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.grandmother_icon);
				ll_role.addView(view);
				break;
			case 5:	//父亲
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.father_icon);
				ll_role.addView(view);
				break;
			case 6:	//母亲
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.mother_icon);
				ll_role.addView(view);
				break;
			case 7:	//儿子
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.son_icon);
				ll_role.addView(view);
				break;
			case 8:	//女儿
				view = LayoutInflater.from(this).inflate(R.layout.activity_vfitem, null);
				((ImageView)view.findViewById(R.id.iv_vfitem)).setImageResource(R.drawable.daughter_icon);
				ll_role.addView(view);
				break;
			}
		}
	}
	
	/**
	 * Up and down move the wheel of the focused row by one entry, stopping at the first and last.
	 * On the role row they call selrole, but only while adding. The event is always passed on to
	 * super.onKeyDown, so this method never consumes it on its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {			//上
			// findFocus gives the focused view inside the root layout, and its id tells which row
			// is active.
			if(ll_account.findFocus().getId()==R.id.ll_agesel){		//选择控件为年龄
				position = wv_age.getSelectedItemPosition();
				// Index 0 is the top, so there is no move up from there.
				if (position != 0) {
					wv_age.setSelection(wv_age.getSelectedItemPosition() - 1,mAge);																	
					((WheelTextAdapter) wv_age.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_weightsel){		//选择控件为体重
				position = wv_weight.getSelectedItemPosition();
				if (position != 0) {
					wv_weight.setSelection(wv_weight.getSelectedItemPosition() - 1,mWeight);																	
					((WheelTextAdapter) wv_weight.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_heightsel){			//选择控件为身高
				position = wv_height.getSelectedItemPosition();
				if (position != 0) {
					wv_height.setSelection(wv_height.getSelectedItemPosition() - 1,mHeight);																	
					((WheelTextAdapter) wv_height.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_hissel){		//选择控件为疾病
				position = wv_his.getSelectedItemPosition();
				if (position != 0) {
					wv_his.setSelection(wv_his.getSelectedItemPosition() - 1,mHis);																	
					((WheelTextAdapter) wv_his.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_rolesel){
				// Only while adding; an existing member's role is fixed.
				if(member == null){
					selrole(-1);
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			if(ll_account.findFocus().getId()==R.id.ll_agesel){		//选择控件为年龄
				position = wv_age.getSelectedItemPosition();
				// The last index is size-1, e.g. 150 for age, so there is no move down from there.
				if (position != mAge.size()-1) {
					wv_age.setSelection(wv_age.getSelectedItemPosition() + 1,mAge);																	
					((WheelTextAdapter) wv_age.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_weightsel){		//选择控件为体重
				position = wv_weight.getSelectedItemPosition();
				if (position != mWeight.size()-1) {
					wv_weight.setSelection(wv_weight.getSelectedItemPosition() + 1,mWeight);																	
					((WheelTextAdapter) wv_weight.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_heightsel){			//选择控件为身高
				position = wv_height.getSelectedItemPosition();
				if (position != mHeight.size()-1) {
					wv_height.setSelection(wv_height.getSelectedItemPosition() + 1,mHeight);																	
					((WheelTextAdapter) wv_height.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_hissel){		//选择控件为疾病
				position = wv_his.getSelectedItemPosition();
				if (position != mHis.size()-1) {
					wv_his.setSelection(wv_his.getSelectedItemPosition() + 1,mHis);																	
					((WheelTextAdapter) wv_his.getAdapter()).notifyDataSetChanged();
				} 
			}else if(ll_account.findFocus().getId()==R.id.ll_rolesel){
				if(member == null){
					selrole(1);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 根据编辑模式写入账户列表
	 */
	public void finishEdit(){
		// Builds a new MembersInfo from the wheels, then appends it or replaces the member with
		// the same loc_id, and saves the list. For a new member it also makes that member active
		// and opens AccountEdittelActivity. The activity finishes at the end either way.
		new_member = new MembersInfo();
		// A null member means adding; otherwise number is carried over so the edited entry keeps
		// it.
		if(member == null)
			mode = "insert";
		else
			new_member.number = member.number;
		// With all eight roles taken there is no id for a new member.
		if("insert".equals(mode) && id_list.isEmpty()){
			Toast.makeText(this, "可用账户已满，如需添加，请先删除已有账户", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Values are read back from the selected entries' text, which is the number itself, so age
		// position 65 parses to 65.
		new_member.age = Integer.parseInt(mAge.get(wv_age.getSelectedItemPosition()).mText);
		new_member.height = Integer.parseInt(mHeight.get(wv_height.getSelectedItemPosition()).mText);
		// An edit keeps the member's id; a new member starts with 0.
		new_member.id = member == null ? 0 : member.id;
		// When loc_id is still 0 here, adding takes the slot shown through selrole and editing
		// keeps the member's slot.
		if(new_member.loc_id ==0){
			if("insert".equals(mode)){
				new_member.loc_id = Integer.valueOf(id_list.get(locposition));
			}else{
				new_member.loc_id = member.loc_id;
			}
		}
		
		// History is stored as the wheel index into HIS_NAME, not as text.
		new_member.his = wv_his.getSelectedItemPosition();
		new_member.weight = Integer.parseInt(mWeight.get(wv_weight.getSelectedItemPosition()).mText);

		// 完成编辑，返回子账户
		if(checkId(new_member)){
			// No member holds this loc_id yet, so the entry is appended.
			mList.add(new_member);
			GlobalValueManager.getInstance(this).setUserInfoList(this);
		}else{
			// The slot is taken, so every entry with that loc_id is replaced at its own index,
			// keeping the list order.
			for(int i=0;i<mList.size();i++){
				if(new_member.loc_id == mList.get(i).loc_id){
					mList.remove(i);
					mList.add(i, new_member);
				}
			}
			GlobalValueManager.getInstance(this).setUserInfoList(this);
		}
		//如果是新增账户，自动登陆
		if("insert".equals(mode)){
			// getLocMember searches by the role_id field read in onCreate, so it finds the account
			// that was active before this one even though the stored id changes next.
			MembersInfo locMember = getLocMember();
			//设置角色ID
			GlobalValueManager.getInstance(this).setString(this, "key_role_id", String.valueOf(new_member.loc_id));
			//注销前一个联网账户
			if(locMember.number != null){
				logout(locMember.number);
			}
			// The new member is handed on under the same "userInfo" key this activity reads.
			Intent intent = new Intent(AccountEditActivity.this, AccountEdittelActivity.class);
			intent.putExtra("userInfo", new_member);
			startActivity(intent);
		}
		// Reached in every mode after the save, so this screen is closed once the edit is done.
		finish();
	}
	
	//退出当前联网账户
	public void logout(String number) {
		// Starts a LogoutTask with no progress dialog; results come back through onSuccess and
		// onFail on this activity.
		logoutTask = new LogoutTask(this);
		logoutTask.setCallback(this);
		logoutTask.setShowProgressDialog(false);
		logoutTask.execute();
	}
	
	/**
	 * Returns the first member whose loc_id equals role_id parsed as an integer, so role_id must
	 * hold a number, and also stores it in member. With no match it returns an empty MembersInfo,
	 * whose number finishEdit then checks.
	 */
	public MembersInfo getLocMember() {
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).loc_id == Integer.valueOf(role_id)){
				member = mList.get(i);
				return member;
			}
		}
		return new MembersInfo();
	}
	
	//检索账户列表中是否存在该id账户
	public boolean checkId(MembersInfo member){
		// True when no member in mList has the same loc_id, meaning the entry is new; false when
		// the slot is taken and must be replaced. The parameter hides the member field.
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).loc_id == member.loc_id)
				return false;
		}
		return true;
	}

	/**
	 * Called on both gaining and losing focus, and each call first resets all arrows, so at most
	 * one row shows highlighted arrows. A row that only loses focus ends up plain.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		clearControls();
		if(hasFocus){
			if(v == ll_rolesel){
				iv_role_up.setImageResource(R.drawable.up_focus);
				iv_role_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_agesel){
				iv_age_up.setImageResource(R.drawable.up_focus);
				iv_age_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_weightsel){
				iv_weight_up.setImageResource(R.drawable.up_focus);
				iv_weight_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_heightsel){
				iv_height_up.setImageResource(R.drawable.up_focus);
				iv_height_down.setImageResource(R.drawable.down_focus);
			}else if(v == ll_hissel){
				iv_his_up.setImageResource(R.drawable.up_focus);
				iv_his_down.setImageResource(R.drawable.down_focus);
			}
		}
	}
	
	/**
	 * Restores the plain up and down images on all five rows.
	 */
	public void clearControls(){
		iv_role_up.setImageResource(R.drawable.up);
		iv_age_up.setImageResource(R.drawable.up);
		iv_weight_up.setImageResource(R.drawable.up);
		iv_height_up.setImageResource(R.drawable.up);
		iv_his_up.setImageResource(R.drawable.up);
		iv_role_down.setImageResource(R.drawable.down);
		iv_age_down.setImageResource(R.drawable.down);
		iv_weight_down.setImageResource(R.drawable.down);
		iv_height_down.setImageResource(R.drawable.down);
		iv_his_down.setImageResource(R.drawable.down);
	}

	/**
	 * A finished logout needs no further step here.
	 */
	@Override
	public void onSuccess(SessionTask task) {

	}

	@Override
	public void onFail(SessionTask task, Exception exception) {
		// Only a timeout is shown to the user; other failures show nothing.
		if (exception instanceof TimeoutException) {
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter for the wheel text items
	 */
	protected class WheelTextAdapter extends BaseAdapter {

		/**
		 * mData is the very list given to setData, not a copy, and getCount is 0 until it is set.
		 * Inside this class mHeight means the item height in pixels and hides the activity's
		 * height list of the same name.
		 */
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		/**
		 * Starts as 50 dp and is turned into pixels in the constructor.
		 */
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			this.notifyDataSetChanged();
		}

		/**
		 * Width is used as given, while height is taken in dp and converted; only views made
		 * afterwards get the new size, since reused views keep their layout params.
		 */
		public void setItemSize(int width, int height) {
			this.mWidth = width;
			this.mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		/**
		 * Returns no item and an id of 0; values are read through the activity's own lists
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new TextView is made only when there is no view to reuse, and its size, gravity
			// and black color are set once then.
			TextView textView = null;
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(Color.BLACK);
			}

			if (textView == null)
				textView = (TextView) convertView;

			// Text, color and size come from the TextInfo on every bind, so the entry's color
			// replaces the black set at creation.
			TextInfo info = mData.get(position);
			textView.setText(info.mText);
			textView.setTextColor(info.mColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, info.mSize);

			return convertView;
		}

	}

}
