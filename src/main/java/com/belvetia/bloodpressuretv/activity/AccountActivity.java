/*
 * Shows the household's member accounts as pages of a TV-style pager: one page per stored member,
 * in list order, followed by an add page. The details of the current page are shown beside it.
 * Selecting a page or moving focus onto the pager swaps the role icons between dimmed, normal and
 * focused images. The buttons switch the saved role, delete a member or edit its phone number. The
 * saved role id under key_role_id, the member list from GlobalValueManager and the page list are
 * shared state, and their indexes must stay aligned. Switching to a member that has a phone number
 * starts a login; its success chains an upload of pending local readings, a local delete, and a
 * download whose readings are stored back into the database.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.DelAccountDialog;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.LoginTask;
import com.belvetia.bloodpressuretv.task.LogoutTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressListTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Acts as the callback for every task it starts (login, logout, upload and download), so onSuccess
 * and onFail tell them apart by the task's runtime type.
 */
public class AccountActivity extends BaseActivity implements SessionTask.Callback,
		View.OnFocusChangeListener {

	/**
	 * Root layout; onKeyDown asks it which child holds focus to decide whether Enter targets the
	 * pager.
	 */
	private LinearLayout ll_account;
	private ViewPager vp;
	private IvViewPagerAdapter ivp;
	/**
	 * Pages in display order. Index i shows mList.get(i) for every i below mList.size(), and the
	 * add page sits last at index mList.size().
	 */
	private ArrayList<View> views;
	private ImageView iv_account_view_icon;
	/**
	 * Member list shared with GlobalValueManager; it is reloaded in onCreate and onResume and
	 * shrunk by removeRole.
	 */
	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	// 添加页及八个角色页
	private View view_0, view_1, view_2, view_3, view_4, view_5, view_6,
			view_7, view_8;
	// 账户详情
	private TextView tv_age, tv_weight, tv_height, tv_his, tv_phone;
	/**
	 * The three buttons act on the member of the current page and are hidden on the add page.
	 */
	private Button bt_del, bt_selaccount, bt_edittel;
	private String role_id, number; // 存储在本地的某一个账户
	/**
	 * Page to open with; constructViews sets it to the page whose tag equals the saved role id.
	 */
	private int viewIndex = 0;
	/**
	 * Member of the saved role when it was last loaded; selAccount and removeRole use it to decide
	 * whether to log out.
	 */
	private MembersInfo member;
	private LoginTask loginTask;
	private LogoutTask logoutTask;
	private UploadBloodPressListTask uploadList;
	private GetBloodPressTask getBloodPressTask;
	/**
	 * Holds the two values from getMinAndMaxId: index 0 is sent as the lower bound and index 1 as
	 * the upper bound of the download request.
	 */
	private int[] minMaxs;// 数据本地数据库最大最小id
	private View locView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounttv);
		// Loads the member list and saved role before initView, because the page list and the
		// header icon are built from them.
		this.mList = GlobalValueManager.getInstance(this).getUserInfoList();
		this.role_id = GlobalValueManager.getInstance(this).getString(this,
				"key_role_id");
		// Integer.valueOf inside getLocMember throws NumberFormatException if the saved role id is
		// null or not numeric.
		this.member = getLocMember();
		initView();
	}

	private void initView() {
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		// The background is read as a bitmap through ImageUtil and wrapped in a drawable rather
		// than set from the resource id.
		Bitmap bmp = ImageUtil.readBitMap(this, R.drawable.gd_bk);
		BitmapDrawable bd = new BitmapDrawable(bmp);
		ll_account.setBackgroundDrawable(bd);
		iv_account_view_icon = (ImageView) findViewById(R.id.iv_account_view_icon);
		// Needs role_id and iv_account_view_icon to be set already; an unknown role id leaves the
		// header icon as the layout defines it.
		initRole();

		bt_del = (Button) findViewById(R.id.bt_del);
		bt_selaccount = (Button) findViewById(R.id.bt_selaccount);
		bt_edittel = (Button) findViewById(R.id.bt_edittel);
		vp = (ViewPager) findViewById(R.id.vf_imgview);
		// Every page change reloads the details for the new page and re-dims its neighbours, so
		// the dimmed, normal and focused icons follow the selection.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				initCurRole();
				freshView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Only the current page changes here: gaining focus shows its focused icon and losing
		// focus shows its normal icon.
		vp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					freshFocusView(vp.getCurrentItem(), 1);
				} else {
					freshFocusView(vp.getCurrentItem(), 0);
				}

			}
		});
		// Each page gets a tag holding its role digit as a string; "0" marks the add page.
		// constructViews matches these tags against the saved role id, and removeRole saves them
		// back as the new role.
		view_0 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_0.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.add_dis_icon);
		view_0.setTag("0");

		view_1 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_1.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.grandpa_dis_icon);
		view_1.setTag("1");

		view_2 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_2.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.grandma_dis_icon);
		view_2.setTag("2");

		view_3 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_3.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.grandfather_dis_icon);
		view_3.setTag("3");

		view_4 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_4.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.grandmother_dis_icon);
		view_4.setTag("4");

		view_5 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_5.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.father_dis_icon);
		view_5.setTag("5");

		view_6 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_6.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.mother_dis_icon);
		view_6.setTag("6");

		view_7 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_7.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.son_dis_icon);
		view_7.setTag("7");

		view_8 = LayoutInflater.from(this).inflate(R.layout.activity_vfitem,
				null);
		((ImageView) view_8.findViewById(R.id.iv_vfitem))
				.setImageResource(R.drawable.daughter_dis_icon);
		view_8.setTag("8");

		// Runs while ivp is still null, so it only fills views and viewIndex; the adapter is set
		// up just below.
		constructViews();
		vp.setPageMargin(10);
		ivp = new IvViewPagerAdapter();
		vp.setAdapter(ivp);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_his = (TextView) findViewById(R.id.tv_his);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Runs after the adapter is set so views.get(vp.getCurrentItem()) resolves; the current
		// item is still 0 here, so the details shown are those of the first page.
		initCurRole();
		vp.setCurrentItem(viewIndex);
		freshView(viewIndex);
		bt_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delAccount();
			}
		});
		bt_selaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selAccount();
			}
		});
		bt_edittel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTel();
			}
		});
	}

	/**
	 * Scans mList for the member whose loc_id equals the saved role id, and also stores the match
	 * in member. If nothing matches it returns an empty MembersInfo without assigning the field.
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

	public void selAccount() {
		// Reads the member at the current index, so it relies on views and mList being aligned;
		// the buttons are hidden on the add page.
		role_id = String.valueOf(mList.get(vp.getCurrentItem()).loc_id);
		// The old member is logged out only when the role actually changes and it had a phone
		// number. Re-selecting the same role leaves its session alone.
		if (Integer.valueOf(role_id) != member.loc_id) {
			if (member.number != null) {
				logout(member.number);
			}
		}
		number = mList.get(vp.getCurrentItem()).number;
		String role = "";
		// Maps role ids 1 to 8 to the label shown in the toast; any other id leaves the label
		// empty.
		if ("1".equals(role_id)) {
			role = "爷爷";
		}
		if ("2".equals(role_id)) {
			role = "奶奶";
		}
		if ("3".equals(role_id)) {
			role = "姥爷";
		}
		if ("4".equals(role_id)) {
			role = "姥姥";
		}
		if ("5".equals(role_id)) {
			role = "爸爸";
		}
		if ("6".equals(role_id)) {
			role = "妈妈";
		}
		if ("7".equals(role_id)) {
			role = "儿子";
		}
		if ("8".equals(role_id)) {
			role = "女儿";
		}
		// The new role is saved before the login starts, so onSuccess reads the new role_id when
		// it picks which readings to upload and download.
		GlobalValueManager.getInstance(this).setString(this, "key_role_id",
				role_id);
		Toast.makeText(this, "账户切换至:" + role, Toast.LENGTH_SHORT).show();
		if (number != null) {
			login(number);
		}

		// Closes the screen right after starting the tasks; their results still arrive through
		// this activity's callbacks.
		finish();
	}

	/**
	 * Starts a LogoutTask with no progress dialog and this activity as callback; the number
	 * argument is not passed to the task.
	 */
	public void logout(String number) {
		logoutTask = new LogoutTask(this);
		logoutTask.setCallback(this);
		logoutTask.setShowProgressDialog(false);
		logoutTask.execute();
	}

	private void login(String number) {
		// Logs in with the member's phone number and an empty password string; success starts the
		// upload and download chain in onSuccess.
		loginTask = new LoginTask(this, number, "", 7);
		loginTask.setCallback(this);
		loginTask.setShowProgressDialog(false);
		loginTask.execute();
	}

	public void delAccount() {
		final DelAccountDialog agreeDelAccountDialog = new DelAccountDialog(
				this, "是否删除账户");

		agreeDelAccountDialog
				.setOnClickAgreeDelAccountDialogListener(new DelAccountDialog.OnClickAgreeDelAccountDialogListener() {

					@Override
					public void sendMsg(int flag) {
						// Flag 1 confirms the delete; any other flag only closes the dialog.
						if (flag == 1) {
							agreeDelAccountDialog.dismiss();
							removeRole();
						} else {
							agreeDelAccountDialog.dismiss();
						}

					}
				});
		agreeDelAccountDialog.show();
	}

	public void editTel() {
		Intent intent = new Intent(this, AccountEdittelActivity.class);
		// Passes the current page's member as the userInfo extra; the button is enabled only for
		// members without a phone number (see initCurRole).
		intent.putExtra("userInfo", mList.get(vp.getCurrentItem()));
		startActivity(intent);
	}

	/**
	 * Dims the pages on both sides of index, then gives the page at index its focused icon if the
	 * pager holds focus, otherwise its normal icon. Pages are told apart by identity against the
	 * view fields. Example: on index 0 of three pages, only index 1 is dimmed.
	 */
	public void freshView(int index) {
		if (index > 0) {
			freshDisView(index - 1);
		}
		if (index < views.size() - 1) {
			freshDisView(index + 1);
		}
		if (views.get(index) == view_1) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandpa_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandpa_icon);
			}
		} else if (views.get(index) == view_2) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandma_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandma_icon);
			}

		} else if (views.get(index) == view_3) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandfather_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandfather_icon);
			}
		} else if (views.get(index) == view_4) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandmother_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandmother_icon);
			}
		} else if (views.get(index) == view_5) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.father_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.father_icon);
			}

		} else if (views.get(index) == view_6) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.mother_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.mother_icon);
			}

		} else if (views.get(index) == view_7) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.son_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.son_icon);
			}

		} else if (views.get(index) == view_8) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.daughter_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.daughter_icon);
			}

		} else if (views.get(index) == view_0) {
			if (getCurrentFocus() == vp) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.add_focus_icon);
			} else {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.add_icon);
			}
		}
	}

	/**
	 * Flag 0 sets the normal icon and flag 1 the focused icon of the page at index; any other flag
	 * changes nothing.
	 */
	public void freshFocusView(int index, int flag) {
		if (flag == 0) {
			if (views.get(index) == view_1) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandpa_icon);
			} else if (views.get(index) == view_2) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandma_icon);

			} else if (views.get(index) == view_3) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandfather_icon);
			} else if (views.get(index) == view_4) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandmother_icon);
			} else if (views.get(index) == view_5) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.father_icon);
			} else if (views.get(index) == view_6) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.mother_icon);
			} else if (views.get(index) == view_7) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.son_icon);
			} else if (views.get(index) == view_8) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.daughter_icon);
			} else if (views.get(index) == view_0) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.add_icon);
			}
		} else if (flag == 1) {
			if (views.get(index) == view_1) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandpa_focus_icon);
			} else if (views.get(index) == view_2) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandma_focus_icon);

			} else if (views.get(index) == view_3) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandfather_focus_icon);
			} else if (views.get(index) == view_4) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.grandmother_focus_icon);
			} else if (views.get(index) == view_5) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.father_focus_icon);
			} else if (views.get(index) == view_6) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.mother_focus_icon);
			} else if (views.get(index) == view_7) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.son_focus_icon);
			} else if (views.get(index) == view_8) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.daughter_focus_icon);
			} else if (views.get(index) == view_0) {
				((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
						.setImageResource(R.drawable.add_focus_icon);
			}
		}
	}

	/**
	 * Sets the dimmed icon of the page at index, matched by identity against the view fields.
	 */
	public void freshDisView(int index) {
		if (views.get(index) == view_1) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.grandpa_dis_icon);
		} else if (views.get(index) == view_2) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.grandma_dis_icon);

		} else if (views.get(index) == view_3) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.grandfather_dis_icon);
		} else if (views.get(index) == view_4) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.grandmother_dis_icon);
		} else if (views.get(index) == view_5) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.father_dis_icon);
		} else if (views.get(index) == view_6) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.mother_dis_icon);
		} else if (views.get(index) == view_7) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.son_dis_icon);
		} else if (views.get(index) == view_8) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.daughter_dis_icon);
		} else if (views.get(index) == view_0) {
			((ImageView) views.get(index).findViewById(R.id.iv_vfitem))
					.setImageResource(R.drawable.add_dis_icon);
		}
	}

	/**
	 * Sets the header icon from the saved role id. Ids 1 to 8 show that role's round icon, "0"
	 * shows the local account icon, and anything else leaves the icon unchanged.
	 */
	public void initRole() {

		if ("1".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_view_icon
					.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_view_icon
					.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_view_icon
					.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_view_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Derives the role of the current page from which view field it is; the add page, and any
	 * unmatched page, yields 0.
	 */
	private void initCurRole() {
		int locroleid = 0;
		if (views.get(vp.getCurrentItem()) == view_1) {
			locroleid = 1;
		} else if (views.get(vp.getCurrentItem()) == view_2) {
			locroleid = 2;
		} else if (views.get(vp.getCurrentItem()) == view_3) {
			locroleid = 3;
		} else if (views.get(vp.getCurrentItem()) == view_4) {
			locroleid = 4;
		} else if (views.get(vp.getCurrentItem()) == view_5) {
			locroleid = 5;
		} else if (views.get(vp.getCurrentItem()) == view_6) {
			locroleid = 6;
		} else if (views.get(vp.getCurrentItem()) == view_7) {
			locroleid = 7;
		} else if (views.get(vp.getCurrentItem()) == view_8) {
			locroleid = 8;
		}

		// The loop does not break, so if several members share the loc_id the last one's details
		// stay on screen. If none matches, the fields keep their previous text.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == locroleid) {
				tv_age.setText(String.valueOf(mList.get(i).age));
				tv_weight.setText(String.valueOf(mList.get(i).weight));
				tv_height.setText(String.valueOf(mList.get(i).height));
				// A history value of 0 shows the "none" label; any other value shows the
				// family-hypertension label.
				tv_his.setText(mList.get(i).his == 0 ? "无" : "家族高血压");
				tv_phone
						.setText(mList.get(i).number == null ? "无"
								: mList.get(i).number);
				// A member that already has a phone number cannot have it edited here, so the
				// button is disabled and skipped by focus navigation.
				if (mList.get(i).number != null) {
					bt_edittel.setEnabled(false);
					bt_edittel.setFocusable(false);
				} else {
					bt_edittel.setEnabled(true);
					bt_edittel.setFocusable(true);
				}
			}
		}
		// The add page has no member, so the actions are hidden and every detail shows the unknown
		// string.
		if (locroleid == 0) {
			bt_del.setVisibility(View.GONE);
			bt_selaccount.setVisibility(View.GONE);
			bt_edittel.setVisibility(View.GONE);
			tv_age.setText(getString(R.string.unknow));
			tv_weight.setText(getString(R.string.unknow));
			tv_height.setText(getString(R.string.unknow));
			tv_his.setText(getString(R.string.unknow));
			tv_phone.setText(getString(R.string.unknow));
		} else {
			bt_del.setVisibility(View.VISIBLE);
			bt_selaccount.setVisibility(View.VISIBLE);
			bt_edittel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the page list in mList order and appends the add page. Example: members with
	 * loc_ids 5 and 6 and saved role "6" give pages [view_5, view_6, view_0] and viewIndex 1.
	 */
	private void constructViews() {
		views = new ArrayList<View>();
		views.clear();

		// A member whose loc_id is outside 1 to 8 gets no page, and then the indexes of views no
		// longer match those of mList.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == 1) {
				views.add(view_1);
			}
			if (mList.get(i).loc_id == 2) {
				views.add(view_2);
			}
			if (mList.get(i).loc_id == 3) {
				views.add(view_3);
			}
			if (mList.get(i).loc_id == 4) {
				views.add(view_4);
			}
			if (mList.get(i).loc_id == 5) {
				views.add(view_5);
			}
			if (mList.get(i).loc_id == 6) {
				views.add(view_6);
			}
			if (mList.get(i).loc_id == 7) {
				views.add(view_7);
			}
			if (mList.get(i).loc_id == 8) {
				views.add(view_8);
			}
		}
		views.add(view_0);
		// 设置初始viewIndex
		for (int i = 0; i < views.size(); i++) {
			if (role_id.equals(views.get(i).getTag())) {
				viewIndex = i;
				break;
			}
		}
		// ivp is null only during the first build from initView. Later calls, from onResume,
		// replace the adapter so the pager shows the rebuilt list.
		if (ivp != null) {
			ivp = new IvViewPagerAdapter();
			vp.setAdapter(ivp);
			vp.setCurrentItem(viewIndex);
			freshView(viewIndex);
			initCurRole();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the members, the saved role and its member on every resume and rebuilds the pages from them.
		this.mList = GlobalValueManager.getInstance(this).getUserInfoList();
		this.role_id = GlobalValueManager.getInstance(this).getString(this,
				"key_role_id");
		this.member = getLocMember();
		// Called before constructViews so the header reflects the reloaded role even if the pages
		// are unchanged.
		initRole();

		constructViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter or centre acts only while focus is inside the pager; findFocus returns the focused
		// child of the root layout.
		if ((KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
				&& ll_account.findFocus().getId() == R.id.vf_imgview) {
			Intent intent = new Intent(this, AccountEditActivity.class);
			// A current index equal to mList.size() means the add page. Any other index opens the
			// editor with that member.
			if (vp.getCurrentItem() != mList.size()) {
				intent.putExtra("userInfo", mList.get(vp.getCurrentItem()));
				startActivity(intent);
			} else {
				// Eight members fill every role, so the add page shows a notice instead of opening
				// the editor; below eight it opens the editor with no userInfo extra.
				if (mList.size() == 8) {
					isAccountFullDialog();
				} else {
					startActivity(intent);
				}
			}
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			// Left on the first page is consumed by returning true, so focus does not leave the
			// pager on that side.
			if (this.getCurrentFocus().getId() == R.id.vf_imgview
					&& vp.getCurrentItem() == 0) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both dialog flags only dismiss it; the dialog exists just to tell the user that every role
	 * is taken.
	 */
	public void isAccountFullDialog() {
		final UserDialog loginDialog = new UserDialog(this, "可用账户已满，如需添加，请先删除已有账户");

		loginDialog
				.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener() {

					@Override
					public void sendMsg(int flag) {
						if (flag == 1) {
							loginDialog.dismiss();
						} else {
							loginDialog.dismiss();
						}

					}
				});
		loginDialog.show();
	}

	public void removeRole() {
		int index = vp.getCurrentItem();
		// Removes the same index from mList and views so the two stay aligned; the tag is read
		// before the view is removed.
		mList.remove(index);
		String cur_role = (String) views.get(index).getTag();
		views.remove(vp.getCurrentItem());

		// Asks GlobalValueManager to store the member list after the removal.
		GlobalValueManager.getInstance(this).setUserInfoList(this);
		if (ivp != null) {
			ivp = new IvViewPagerAdapter();
			vp.setAdapter(ivp);
			ivp.notifyDataSetChanged();
			// Selects the page before the removed one, or page 0 if the first was removed.
			// Example: pages [5, 6, add] with index 1 removed leave [5, add] with page 0 selected.
			if (index > 0) {
				vp.setCurrentItem(index - 1);
				freshView(index - 1);
			} else {
				vp.setCurrentItem(0);
				freshView(0);
			}

			// If the removed member was the saved role, the selected page's tag becomes the new
			// role. In the example above, role "6" becomes "5"; if only the add page remains, the
			// role becomes "0".
			if (cur_role.equals(role_id)) {
				if (member.number != null) {
					logout(member.number);
				}
				if (index > 0) {
					GlobalValueManager.getInstance(this).setString(this,
							"key_role_id", (String) views.get(index - 1).getTag());
				} else {
					GlobalValueManager.getInstance(this).setString(this,
							"key_role_id", (String) views.get(0).getTag());
				}
				role_id = GlobalValueManager.getInstance(this).getString(this,
						"key_role_id");
				initRole();
			}
			// Deletes the removed role's local blood pressure records, whether or not it was the
			// saved role.
			DataBaseManager.getInstance(this).deleteBloodPressByRoleId(
					cur_role);
			initCurRole();
		}

	}

	// 关闭当前窗体
	public void closeWindow() {
		finish();
	}

	/**
	 * Serves the prebuilt page views. The same View objects are reused, so destroyItem must detach
	 * a page from the container before instantiateItem can add it again.
	 */
	public class IvViewPagerAdapter extends PagerAdapter {

		public IvViewPagerAdapter() {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			// Returns the page itself as the key, which is what isViewFromObject compares by
			// identity.
			return views.get(position);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			locView = v;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// A finished login uploads the role's readings that are not yet uploaded, converted to the
		// rpc bean type.
		if (task instanceof LoginTask) {
			List<BloodPressInfo> list = DataBaseManager.getInstance(this)
					.getUnUploadBloodPressList(Integer.valueOf(role_id));
			List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist = changUpList(list);
			// With no pending readings no upload runs, so the download starts at once.
			if (mlist.size() > 0) {
				uploadList = new UploadBloodPressListTask(this,
						mlist);
				uploadList.setCallback(this);
				uploadList.setShowProgressDialog(false);
				uploadList.execute();
			} else {
				getDataByPhoneNumber(getMemberByRoleId(role_id));
			}
		} else if (task instanceof UploadBloodPressListTask) {
			// After a successful upload, the role's local readings are deleted and then fetched
			// again from the server for that member.
			DataBaseManager.getInstance(this).deleteBloodPressByMember(
					Integer.valueOf(role_id));
			MembersInfo member = getMemberByRoleId(role_id);
			getDataByPhoneNumber(member);
		} else if (task instanceof GetBloodPressTask) {
			// Downloaded readings are stored under the current role only when the list is
			// non-empty.
			List<BloodPressInfo> list = getBloodPressTask.getBloodPressList();
			if (list.size() > 0) {
				DataBaseManager.getInstance(this).addBloodPress(list,
						Integer.valueOf(role_id));
			}
		}
	}

	/**
	 * Sends the member's smallest and largest local record ids as the range, with the member's id,
	 * then starts the download without a progress dialog.
	 */
	public void getDataByPhoneNumber(MembersInfo member) {
		minMaxs = DataBaseManager.getInstance(this).getMinAndMaxId(
				member.loc_id);
		getBloodPressTask = new GetBloodPressTask(this,
				minMaxs[0], minMaxs[1], member.id);
		getBloodPressTask.setCallback(this);
		getBloodPressTask.setShowProgressDialog(false);
		getBloodPressTask.execute();
	}

	/**
	 * Same lookup as getLocMember but leaves member unchanged; an unknown role yields an empty
	 * MembersInfo, whose loc_id and id are then used for the download.
	 */
	public MembersInfo getMemberByRoleId(String roleId) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).loc_id == Integer.valueOf(roleId)) {
				return mList.get(i);
			}
		}
		return new MembersInfo();
	}

	/**
	 * Copies each local reading field by field into the rpc reading type, keeping the order; an
	 * empty list yields an empty list.
	 */
	private List<com.belvetia.bloodpressure.rpc.BloodPressInfo> changUpList(
			List<BloodPressInfo> list) {
		List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist = new ArrayList<com.belvetia.bloodpressure.rpc.BloodPressInfo>();
		for (int i = 0; i < list.size(); i++) {
			com.belvetia.bloodpressure.rpc.BloodPressInfo bp = new com.belvetia.bloodpressure.rpc.BloodPressInfo();
			bp.id = list.get(i).id;
			bp.high_press = list.get(i).high_press;
			bp.low_press = list.get(i).low_press;
			bp.heart_rate = list.get(i).heart_rate;
			bp.mood = list.get(i).mood;
			bp.remark = list.get(i).remark;
			bp.level = list.get(i).level;
			bp.memberId = list.get(i).memberId;
			bp.time_n = list.get(i).time_n;
			bp.device_no = list.get(i).device_no;
			bp.user_id = list.get(i).user_id;
			bp.type = list.get(i).type;
			bp.mc = list.get(i).mc;
			bp.device_model = list.get(i).device_model;
			bp.device_id = list.get(i).device_id;
			bp.remark_type = list.get(i).remark_type;
			bp.remark_b = list.get(i).remark_b;
			bp.voice_remark_time = list.get(i).voice_remark_time;
			bp.weight = list.get(i).weight;
			mlist.add(bp);
		}
		return mlist;
	}
	
	@Override
	public void onFail(SessionTask task, Exception e) {
		// A timeout shows the network message whatever the task is. Otherwise only a
		// wrong-credentials login and a failed download show messages; other failures are silent.
		if (e instanceof TimeoutException) {
			Toast.makeText(this,
					"网络存在问题", Toast.LENGTH_SHORT).show();
		} else if (task instanceof LoginTask) {
			if (e instanceof WrongUsernameOrPasswordException) {
				String message = getString(R.string.account_login_error);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof GetBloodPressTask) {
			Toast.makeText(this, "下载数据失失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

}
