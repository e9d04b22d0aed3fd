/*
 * Runs the TV home screen: six focusable channel tiles that each open another screen, a swipeable,
 * auto-flipping ad banner with dot indicators, and a background login-and-sync chain. onCreate
 * reads the member list and current role id from GlobalValueManager, shows the role icon, shows
 * any cached ads and then refreshes them with GetBannerTask. If the role id matches a member that
 * has a number, it logs in. A successful login uploads unuploaded local readings; after that
 * upload, or directly when there is nothing to upload, GetBloodPressTask downloads readings and
 * stores them locally. Every task reports back through onSuccess and onFail, which branch on the
 * task's type, while adIndex and pointIvs are shared by the banner code and the flipper callbacks.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.dialog.UserDialog;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetBannerTask;
import com.belvetia.bloodpressuretv.task.GetBloodPressTask;
import com.belvetia.bloodpressuretv.task.LoginTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressListTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.util.PackageUtil;
import com.belvetia.bloodpressuretv.view.AdViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Serves as the callback for all of its SessionTasks, the focus listener for the tiles and banner,
 * the touch and gesture listener for the banner, and the flipper's change-state listener.
 */
public class BloodPressActivity extends BaseActivity implements
		SessionTask.Callback, View.OnFocusChangeListener, View.OnTouchListener,
		GestureDetector.OnGestureListener, AdViewFlipper.OnViewFlipperChangeState {

	/**
	 * Each of the six tiles has a plain and a focused background that onFocusChange swaps, and a
	 * click handler that routes through oper_just.
	 */
	private RelativeLayout channel_0;
	private RelativeLayout channel_1;
	private RelativeLayout channel_2;
	private RelativeLayout channel_3;
	private RelativeLayout channel_4;
	private RelativeLayout channel_5;
	/**
	 * Banner container; it only gets the focus background swap and has no click handler of its
	 * own.
	 */
	private LinearLayout channel;
	private Animation scaleSmallAnimation;
	private Animation scaleBigAnimation;
	private LinearLayout ll_gdbk;
	private View rl_mainLayout;
	private ImageView iv_main_account_icon;
	/**
	 * Last clicked tile, compared by identity in oper_just; it stays null until a tile is clicked,
	 * so Enter or the center key does nothing before that.
	 */
	private View locview;
	private LoginTask loginTask;
	private UploadBloodPressListTask uploadList;
	private GetBloodPressTask getBloodPressTask;
	/**
	 * Current member's id as a string from the "key_role_id" setting; initRole picks the icon from
	 * it, and Integer.valueOf turns it into the number matched against MembersInfo.loc_id.
	 */
	private String role_id;
	/**
	 * Two values from getMinAndMaxId; index 0 and index 1 are passed in that order to
	 * GetBloodPressTask.
	 */
	private int[] minMaxs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpresstv);
		// Both values must be read before initViews, which uses role_id in initRole and mList in
		// the auto-login loop at its end.
		mList = GlobalValueManager.getInstance(BloodPressActivity.this)
				.getUserInfoList();
		role_id = GlobalValueManager.getInstance(BloodPressActivity.this)
				.getString(BloodPressActivity.this, "key_role_id");
		initViews();
	}

	private void initViews() {
		rl_mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		rl_mainLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(BloodPressActivity.this, R.drawable.gd_bk)));
		iv_main_account_icon = (ImageView) findViewById(R.id.iv_main_account_icon);
		// Needs iv_main_account_icon to be looked up first, because initRole sets its image.
		initRole();
		channel = (LinearLayout) findViewById(R.id.ll_af);
		channel.setOnFocusChangeListener(this);
		channel.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(BloodPressActivity.this, R.drawable.vf_banner)));
		channel_0 = (RelativeLayout) findViewById(R.id.channel_0);
		channel_0.setOnFocusChangeListener(this);
		channel_0.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.knowledge_mbk)));
		channel_1 = (RelativeLayout) findViewById(R.id.channel_1);
		channel_1.setOnFocusChangeListener(this);
		channel_1.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.mall_mbk)));
		channel_2 = (RelativeLayout) findViewById(R.id.channel_2);
		channel_2.setOnFocusChangeListener(this);
		channel_2.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.account_mbk)));
		channel_3 = (RelativeLayout) findViewById(R.id.channel_3);
		channel_3.setOnFocusChangeListener(this);
		channel_3.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.mes_mbk)));
		channel_4 = (RelativeLayout) findViewById(R.id.channel_4);
		channel_4.setOnFocusChangeListener(this);
		channel_4.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.data_mbk)));
		channel_5 = (RelativeLayout) findViewById(R.id.channel_5);
		channel_5.setOnFocusChangeListener(this);
		channel_5.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(
				BloodPressActivity.this, R.drawable.report_mbk)));
		ll_gdbk = (LinearLayout) findViewById(R.id.ll_gdbk);
		adPointLayout = (LinearLayout) findViewById(R.id.ad_point_layout);
		adVf = (AdViewFlipper) findViewById(R.id.ad_view_flipper);
		adVf.setOnTouchListener(this);
		adVf.setFlipInterval(5000);// 设置时间间隔
		adVf.setLongClickable(true);
		adVf.setAutoStart(true);
		// The activity is passed as the gesture listener; onTouch feeds banner touches to this
		// detector so that onFling can change the ad.
		detector = new GestureDetector(BloodPressActivity.this);
		adVf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (adList != null && adList.size() > 0) {
					String type = adList.get(adIndex).getType();
				}
			}
		});
		// Cached ads are shown at once when there are any, then getBannersTask asks for fresh
		// ones; onSuccess later clears and refills this same list object rather than replacing it.
		adList = GlobalValueManager.getInstance(BloodPressActivity.this)
				.getAdList();
		if (!adList.isEmpty()) {
			setBanner();
		}
		getBannersTask();
		// All six tiles share one pattern: remember the clicked view, then let oper_just choose
		// the screen from it.
		channel_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法
			}
		});
		channel_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法
			}
		});
		channel_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法
			}
		});
		channel_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法
			}
		});
		channel_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法
			}
		});
		channel_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locview = v;
				oper_just(); // 调用方法

			}
		});
		// Auto-login runs only when role_id is not empty and members exist, and stops at the first
		// member whose loc_id equals the numeric role id and whose number is set; for example,
		// role_id "5" logs in with the number of the member whose loc_id is 5, so at most one
		// LoginTask starts.
		if (!"".equals(role_id) && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).loc_id == Integer.valueOf(role_id)
						&& mList.get(i).number != null) {
					login(mList.get(i).number);
					return;
				}
			}
		}
	}
	/**
	 * Re-reads the member list and role id and refreshes the icon on every return to this screen;
	 * the auto-login from initViews is not repeated here.
	 */
	protected void onResume() {
		mList = GlobalValueManager.getInstance(BloodPressActivity.this)
				.getUserInfoList();
		role_id = GlobalValueManager.getInstance(BloodPressActivity.this)
				.getString(BloodPressActivity.this, "key_role_id");
		initRole();
		super.onResume();
	}

	/**
	 * Maps role ids "0" to "8" to their icons; any other value, including an empty one, leaves the
	 * current image as it is.
	 */
	public void initRole() {
		if ("1".equals(role_id)) {
			iv_main_account_icon
					.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_main_account_icon
					.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_main_account_icon
					.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_main_account_icon
					.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_main_account_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_main_account_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_main_account_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_main_account_icon
					.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_main_account_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Starts the login without a progress dialog; the empty string and 7 are passed to LoginTask
	 * as they stand, and the result arrives in onSuccess or onFail.
	 */
	private void login(String number) {
		loginTask = new LoginTask(BloodPressActivity.this, number, "", 7);
		loginTask.setCallback(this);
		loginTask.setShowProgressDialog(false);
		loginTask.execute();
	}

	/**
	 * Manifest meta-data key that oper_just reads to choose the message screen.
	 */
	private static final String META_DATA_UMENG = "UMENG_CHANNEL";
	/**
	 * One dot per ad, sized to adList at the last setBanner; changePre and changeNext index into
	 * it.
	 */
	private ImageView[] pointIvs;
	private LinearLayout adPointLayout;
	/**
	 * Index of the ad on display; changePre and changeNext keep it in step with the flipper and
	 * the dots.
	 */
	private int adIndex = 0;
	private AdViewFlipper adVf;
	private List<CommonText> adList;
	private GetBannerTask getBannerTask;
	/** 左右滑动 **/
	private GestureDetector detector;

	/**
	 * 设置广告
	 */
	private void setBanner() {
		adVf.removeAllViews();
		// The rebuilt banner starts at its first ad, like the first dot.
		adIndex = 0;
		// The array is sized here so that setAdPoints can fill each slot with a new dot.
		pointIvs = new ImageView[adList.size()];
		adPointLayout.removeAllViews();
		setAdPoints();
		adVf.setOnViewFlipperChangeState(this);
		for (int i = 0; i < adList.size(); i++) {
			// Only the first image URL of each ad is shown; views are added in adList order, so ad
			// i matches dot i and adIndex i.
			adVf.addView(getImageView(adList.get(i).getImg_url().get(0)));
		}
	}

	/**
	 * Builds a full-size, center-cropped view and starts an asynchronous load with memory and disk
	 * caching and a loading placeholder; the view is returned before the image has arrived.
	 */
	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);

		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));// 初始化
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.showImageOnLoading(R.drawable.home_loading);
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
		return imageView;
	}

	private void setAdPoints() {
		// The first dot starts pressed to match adIndex 0; each dot gets a 10 pixel left margin to
		// space the row.
		for (int i = 0; i < pointIvs.length; i++) {
			pointIvs[i] = new ImageView(this);
			if (i == 0) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			adPointLayout.addView(pointIvs[i]);
		}
	}

	/**
	 * 获取广告数据
	 */
	private void getBannersTask() {
		getBannerTask = new GetBannerTask(BloodPressActivity.this);
		getBannerTask.setCallback(this);
		getBannerTask.setShowProgressDialog(false);
		getBannerTask.execute();
	}
	/**
	 * Dispatches on the finished task's type; the login, upload, download and store branches form
	 * one chain for the current role.
	 */
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetBannerTask) {
			// Reads from the getBannerTask field, which getBannersTask assigns before execute, so
			// it refers to the task that just finished.
			List<CommonText> list = getBannerTask.getBannerList();
			adList.clear();
			adList.addAll(list);
			GlobalValueManager.getInstance(BloodPressActivity.this).setAdList(
					BloodPressActivity.this);
			if (adList != null && adList.size() > 0) {
				setBanner();
			}
		} else if (task instanceof LoginTask) {
			// Converts the member's unuploaded local readings into upload form; when there are
			// none, the upload is skipped and the download starts at once.
			List<BloodPressInfo> list = DataBaseManager.getInstance(this)
					.getUnUploadBloodPressList(Integer.valueOf(role_id));
			List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist=changUpList(list);
			if(mlist.size()>0){
				uploadList=new UploadBloodPressListTask(BloodPressActivity.this,mlist);
				uploadList.setCallback(this);
				uploadList.setShowProgressDialog(false);
				uploadList.execute();
			}else{
				MembersInfo member = getMemberByRoleId(role_id);
				getDataByPhoneNumber(member);
			}
		} else if (task instanceof UploadBloodPressListTask) {
			// Local readings for this member are deleted only after the upload has succeeded, and
			// only then does the download start.
			DataBaseManager.getInstance(this).deleteBloodPressByMember(Integer.valueOf(role_id));
			MembersInfo member = getMemberByRoleId(role_id);
			getDataByPhoneNumber(member);
		} else if (task instanceof GetBloodPressTask) {
			// Downloaded readings are saved under the current role id, and only when the list is
			// not empty.
			List<BloodPressInfo> list=getBloodPressTask.getBloodPressList();
			if(list.size()>0){
				DataBaseManager.getInstance(this).addBloodPress(list, Integer.valueOf(role_id));	
			}
		
		}
	}

	/**
	 * Linear search over mList; when no member's loc_id matches, it returns a new MembersInfo
	 * instead of null, so callers can always read its fields.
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
	 * Asks the local database for the id range already stored for the member's loc_id and passes
	 * both ends with the member's id to the download task, whose result arrives in onSuccess.
	 */
	public void getDataByPhoneNumber(MembersInfo member) {
		minMaxs=DataBaseManager.getInstance(this)
				.getMinAndMaxId(member.loc_id);
		getBloodPressTask = new GetBloodPressTask(
				BloodPressActivity.this, minMaxs[0],minMaxs[1],
				member.id);
		getBloodPressTask.setCallback(this);
		getBloodPressTask.setShowProgressDialog(false);
		getBloodPressTask.execute();
	}
	/**
	 * Starts empty and is replaced from GlobalValueManager in onCreate and onResume.
	 */
	private List<MembersInfo> mList=new ArrayList<MembersInfo>();
	/**
	 * Copies every field one by one from the local bean to the rpc bean of the same name; an empty
	 * input gives an empty list, which makes the login branch skip the upload. A field added to
	 * both beans must also be copied here.
	 */
	private List<com.belvetia.bloodpressure.rpc.BloodPressInfo> changUpList(
			List<BloodPressInfo> list) {
		List<com.belvetia.bloodpressure.rpc.BloodPressInfo> mlist=new ArrayList<com.belvetia.bloodpressure.rpc.BloodPressInfo>();
		for(int i=0;i<list.size();i++){
			com.belvetia.bloodpressure.rpc.BloodPressInfo bp=new com.belvetia.bloodpressure.rpc.BloodPressInfo();
			bp.id=list.get(i).id;
			bp.high_press=list.get(i).high_press;
			bp.low_press=list.get(i).low_press;
			bp.heart_rate=list.get(i).heart_rate;
			bp.mood=list.get(i).mood;
			bp.remark=list.get(i).remark;
			bp.level=list.get(i).level;
			bp.memberId=list.get(i).memberId;
			bp.time_n=list.get(i).time_n;
			bp.device_no=list.get(i).device_no;
			bp.user_id=list.get(i).user_id;
			bp.type=list.get(i).type;
			bp.mc=list.get(i).mc;
			bp.device_model=list.get(i).device_model;
			bp.device_id=list.get(i).device_id;
			bp.remark_type=list.get(i).remark_type;
			bp.remark_b=list.get(i).remark_b;
			bp.voice_remark_time=list.get(i).voice_remark_time;
			bp.weight=list.get(i).weight;
			mlist.add(bp);
		}
		return mlist;
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		// A timeout is checked before the task type, so a timed-out task of any kind shows the
		// network message; login failures other than wrong credentials, and banner failures, show
		// nothing.
		if (e instanceof TimeoutException) {
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		} else if (task instanceof LoginTask) {
			if (e instanceof WrongUsernameOrPasswordException) {
				String message = getString(R.string.account_login_error);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof UploadBloodPressListTask) {
			Toast.makeText(this, "同步用户数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}else if (task instanceof GetBloodPressTask) {
			Toast.makeText(this, "下载数据失失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes a fresh bitmap on every focus change, using the _focus variant on gain and the plain
	 * one on loss; views other than the banner and the six tiles are ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == channel) {
				channel.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.vf_banner_focus)));
			} else if (v == channel_0) {
				channel_0
						.setBackgroundDrawable(new BitmapDrawable(ImageUtil
								.readBitMap(BloodPressActivity.this,
										R.drawable.knowledge_mbk_focus)));
			} else if (v == channel_1) {
				channel_1.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.mall_mbk_focus)));
			} else if (v == channel_2) {
				channel_2
						.setBackgroundDrawable(new BitmapDrawable(ImageUtil
								.readBitMap(BloodPressActivity.this,
										R.drawable.account_mbk_focus)));
			} else if (v == channel_3) {
				channel_3.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.mes_mbk_focus)));
			} else if (v == channel_4) {
				channel_4.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.data_mbk_focus)));
			} else if (v == channel_5) {
				channel_5.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.report_mbk_focus)));
			}
		} else {
			if (v == channel) {
				channel.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this, R.drawable.vf_banner)));
			} else if (v == channel_0) {
				channel_0.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this, R.drawable.knowledge_mbk)));
			} else if (v == channel_1) {
				channel_1.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this, R.drawable.mall_mbk)));
			} else if (v == channel_2) {
				channel_2.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.account_mbk)));
			} else if (v == channel_3) {
				channel_3.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.mes_mbk)));
			} else if (v == channel_4) {
				channel_4.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.data_mbk)));
			} else if (v == channel_5) {
				channel_5.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.readBitMap(BloodPressActivity.this,
								R.drawable.report_mbk)));
			}
		}
	}

	/**
	 * Both zoom helpers load their animation once and reuse it; setFillAfter keeps the view at its
	 * scaled size after the animation ends.
	 */
	private void zoomIn(View v) {
		if (scaleSmallAnimation == null) {
			scaleSmallAnimation = AnimationUtils.loadAnimation(this,
					R.anim.anim_scale_small);
			scaleSmallAnimation.setFillAfter(true);
		}
		v.startAnimation(scaleSmallAnimation);
	}

	private void zoomOut(View v) {
		if (scaleBigAnimation == null) {
			scaleBigAnimation = AnimationUtils.loadAnimation(this,
					R.anim.anim_scale_big);
			scaleBigAnimation.setFillAfter(true);
		}
		v.startAnimation(scaleBigAnimation);
	}

	/**
	 * Center and Enter reopen the screen of the last clicked tile through oper_just; the arrow
	 * cases only break, so they still reach the default handling below.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:// 键盘的中间键
		case KeyEvent.KEYCODE_ENTER:// 键盘的回车键
			oper_just(); // 调用方法
			break;
		case KeyEvent.KEYCODE_DPAD_UP:// 键盘的上键
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:// 键盘的下建
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:// 键盘的左键
			
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 键盘的右键
			
			break;
		// Shows the quit dialog and keeps the event, so Back does not finish this screen.
		case KeyEvent.KEYCODE_BACK:// 键盘的返回键
			quitApp();
			return true;
		}
		// Keys that are not handled above, arrows included, get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog's listener gets flag 1 on confirm, which dismisses the dialog and ends the whole
	 * process with System.exit(0); any other flag only dismisses it.
	 */
	public  void quitApp(){
		final UserDialog agreeQuitDialog = new UserDialog(
				BloodPressActivity.this, "是否退出血压管家");
		agreeQuitDialog.setOnClickUserDialogListener(new UserDialog.OnClickUserDialogListener() {
			@Override
			public void sendMsg(int flag) {
				if (flag == 1) {
					agreeQuitDialog.dismiss();
					System.exit(0);
					
				} else {
					agreeQuitDialog.dismiss();
				}
			}
		});
		agreeQuitDialog.show();
	}
	
	/**
	 * Chooses the target screen by the identity of locview; channel_3 opens MesActivity when the
	 * channel meta-data equals "guangdian" and WayMesActivity otherwise, and a null or unknown
	 * view starts nothing.
	 */
	public void oper_just() {
		if (locview == channel_0) {
			Intent intent = new Intent(BloodPressActivity.this,
					KnowledgeActivity.class);
			startActivity(intent);
		} else if (locview == channel_1) {
			Intent intent = new Intent(BloodPressActivity.this,
					MallActivity.class);
			startActivity(intent);
		} else if (locview == channel_2) {
			Intent intent = new Intent(BloodPressActivity.this,
					AccountActivity.class);
			startActivity(intent);
		} else if (locview == channel_3) {
			Intent intent;
			String ChannelID = PackageUtil.getMetaData(BloodPressActivity.this,
					META_DATA_UMENG);// 获得渠道号
			if ("guangdian".equals(ChannelID)) {
				intent = new Intent(BloodPressActivity.this, MesActivity.class);
			} else {
				intent = new Intent(BloodPressActivity.this,
						WayMesActivity.class);
			}

			startActivity(intent);
		} else if (locview == channel_4) {
			Intent intent = new Intent(BloodPressActivity.this,
					BpChartViewActivity.class);
			startActivity(intent);
		} else if (locview == channel_5) {
			Intent intent = new Intent(BloodPressActivity.this,
					HealthReportActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so when it is false the banner's own touch handling,
		// including its click listener, still runs.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = false;
		// Only horizontal distance decides, whatever the velocity: a swipe from x 500 to x 350
		// gives 150, above 120, so the next ad slides in from the right; 350 to 500 gives -150 and
		// shows the previous one; anything from -120 to 120 changes nothing and returns false.
		if (e1.getX() - e2.getX() > 120) {// 像左滑动
			// The in and out animations are set before each flip so that the slide direction
			// follows the swipe.
			adVf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			adVf.showNext();// 显示下一个视图
			flag = true;

		} else if (e1.getX() - e2.getX() < -120) {
			adVf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			adVf.showPrevious();// 显示上一张
			flag = true;
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Steps back with wrap-around, so with three ads index 0 becomes 2, then repaints every dot;
	 * pointIvs must already have been built by setBanner.
	 */
	@Override
	public void changePre() {
		if (adIndex > 0) {
			adIndex--;
		} else {
			adIndex = pointIvs.length - 1;
		}

		for (int i = 0; i < pointIvs.length; i++) {
			if (adIndex == i) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}
	}

	@Override
	public void changeNext() {
		// Steps forward with wrap-around, so with three ads index 2 becomes 0, then repaints every
		// dot so that only the current one shows as pressed.
		if (adIndex < pointIvs.length - 1) {
			adIndex++;
		} else {
			adIndex = 0;
		}

		for (int i = 0; i < pointIvs.length; i++) {
			if (adIndex == i) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}
	}

}
