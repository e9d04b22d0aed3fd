/*
 * Shows health tips on a TV screen: a category list beside a detail pane with each tip's title,
 * content, update date and image inside a scroll view. On create it reads the cached tip list from
 * GlobalValueManager. If that list is empty, it fetches page 1 with a progress dialog. Otherwise
 * it shows the cached items at once and refreshes them without a dialog. Fetch results come back
 * through the SessionTask.Callback methods, which refill the shared list and notify the adapter.
 * Moving the list selection redraws the detail pane, and D-pad up and down scroll the detail text
 * while focus is inside the content container.
 */
package com.belvetia.bloodpressuretv.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.adapter.KnowledgeCateAdapter;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetHealthKnowledgeTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.util.LoadImageUtil;
import com.belvetia.bloodpressuretv.view.MemListView;
import com.belvetia.bloodpressuretv.view.NoFocusScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class KnowledgeActivity extends BaseActivity implements SessionTask.Callback {

	private TextView titleTv;
	private TextView contentTv;
	private TextView dateTv;
	private ImageView iv;
	private GetHealthKnowledgeTask getHealthKnowledgeTask;
	/**
	 * The list object returned by getBpKnowledgeList; onSuccess clears and refills this same
	 * object, so an adapter built on it shows the new items after notifyDataSetChanged.
	 */
	private List<CommonText> allList;
	/**
	 * Page number sent with every fetch; onSuccess replaces the list when it is 1 and appends to
	 * it otherwise.
	 */
	private int page = 1;
	private MemListView lv_knowledge_cate;
	private KnowledgeCateAdapter cateAdapter;
	private NoFocusScrollView sv_knowledge;
	private LinearLayout ll_knowledge;
	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	private String role_id;
	private ImageView iv_account_knowledge_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These values are read before initView because initRole, called from there, needs
		// role_id.
		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		setContentView(R.layout.activity_knowledge);
		initView();
	}

	private void initView() {
		ll_knowledge = (LinearLayout) findViewById(R.id.ll_knowledge_detail);
		ll_knowledge.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(this, R.drawable.gd_bk)));
		sv_knowledge = (NoFocusScrollView) findViewById(R.id.sv_knowledge);
		iv_account_knowledge_icon = (ImageView) findViewById(R.id.iv_account_knowledge_icon);
		// Must run after iv_account_knowledge_icon is looked up, since initRole sets its image.
		initRole();
		titleTv = (TextView) findViewById(R.id.tips_title_tv);
		contentTv = (TextView) findViewById(R.id.tips_content_tv);
		dateTv = (TextView) findViewById(R.id.tips_date_tv);
		iv = (ImageView) findViewById(R.id.tips_iv);

		lv_knowledge_cate = (MemListView) findViewById(R.id.lv_knowledge_cate);

		page = 1;

		allList = GlobalValueManager.getInstance(this).getBpKnowledgeList();
		// With an empty cache no adapter is set here; onSuccess creates one when the data arrives,
		// and the progress dialog covers the wait.
		if (allList.isEmpty()) {
			getHealthKnowledgeTask = new GetHealthKnowledgeTask(this);
			getHealthKnowledgeTask.setType(tType.tips);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(true);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		} else {
			// Cached tips are shown before the network call so the screen fills immediately; the
			// silent refresh then replaces the contents of the same list.
			cateAdapter = new KnowledgeCateAdapter(this, allList, tType.tips);
			lv_knowledge_cate.setAdapter(cateAdapter);
			if (allList.size() > 0) {
				ShowDetail(allList.get(0));
			}

			getHealthKnowledgeTask = new GetHealthKnowledgeTask(this);
			getHealthKnowledgeTask.setType(tType.tips);
			getHealthKnowledgeTask.setCallback(this);
			getHealthKnowledgeTask.setShowProgressDialog(false);
			getHealthKnowledgeTask.setPage(page);
			getHealthKnowledgeTask.execute();
		}

		// Selection rather than click drives the detail pane, so stepping through the list with
		// the D-pad updates it.
		lv_knowledge_cate
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						CommonText ct = (CommonText) adapterView
								.getItemAtPosition(position);
						ShowDetail(ct);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}
	/**
	 * Picks the avatar drawable by comparing role_id with the strings "0" to "8"; any other value,
	 * including null, leaves the icon unchanged.
	 */
	public void initRole(){
		if ("1".equals(role_id)) {// 就是爷爷
			iv_account_knowledge_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_knowledge_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}
	/**
	 * Scrolls to the top first, so a new tip is not shown at the previous tip's scroll offset.
	 * Only the first entry of img_url is loaded, with bkg_image_loading shown until it arrives.
	 */
	private void ShowDetail(CommonText ct) {
		sv_knowledge.fullScroll(NoFocusScrollView.FOCUS_UP);
		titleTv.setText(ct.title);
		contentTv.setText(ct.content);
		dateTv.setText("更新于:" + AESUtil.getDateToStrings(ct.time));

		LoadImageUtil.displayImage(ct.img_url.get(0), iv, this,
				R.drawable.bkg_image_loading);
	}

	/**
	 * Repeats initView's loading logic for position 0; any other position does nothing.
	 */
	private void refreshData(int position) {
		if (position == 0) {
			if (allList.isEmpty()) {
				getHealthKnowledgeTask = new GetHealthKnowledgeTask(this);
				getHealthKnowledgeTask.setType(tType.tips);
				getHealthKnowledgeTask.setCallback(this);
				getHealthKnowledgeTask.setShowProgressDialog(true);
				getHealthKnowledgeTask.setPage(page);
				getHealthKnowledgeTask.execute();
			} else {
				cateAdapter = new KnowledgeCateAdapter(this, allList, tType.tips);
				if (allList.size() > 0) {
					ShowDetail(allList.get(0));
				}
				lv_knowledge_cate.setAdapter(cateAdapter);
				getHealthKnowledgeTask = new GetHealthKnowledgeTask(this);
				getHealthKnowledgeTask.setType(tType.tips);
				getHealthKnowledgeTask.setCallback(this);
				getHealthKnowledgeTask.setShowProgressDialog(false);
				getHealthKnowledgeTask.setPage(page);
				getHealthKnowledgeTask.execute();
			}
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetHealthKnowledgeTask) {
			List<CommonText> list = getHealthKnowledgeTask
					.getHealthKnowledgeList();
			if (list != null) {
				if (page == 1) {
					allList.clear();
					allList.addAll(list);
					GlobalValueManager.getInstance(this).setBpKnowledgeList(this);
				} else {
					allList.addAll(list);
				}
				if (cateAdapter == null) {
					cateAdapter = new KnowledgeCateAdapter(this, allList,
							tType.tips);
					lv_knowledge_cate.setAdapter(cateAdapter);
				}
				
				cateAdapter.notifyDataSetChanged();
			}
		
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (e instanceof TimeoutException)
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

	}
	/* (non-Javadoc)
	 * @see com.belvetia.bloodpressuretv.activity.BaseActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While focus is inside the view with id ll_knowledges, up and down scroll the detail text
		// by 20 pixels per press and consume the key; any other case falls through to
		// BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (ll_knowledge.findFocus() != null 
					&& ll_knowledge.findFocus().getId()==R.id.ll_knowledges) {
				sv_knowledge.scrollBy(0, -20);
			return	true; 
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (ll_knowledge.findFocus() != null && ll_knowledge.findFocus().getId()==R.id.ll_knowledges) {
				sv_knowledge.scrollBy(0, 20);
				return	true; 
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
