/*
 * Shows a goods catalogue: a product list beside a detail pane with name, summary, price and
 * picture, plus a quantity field and a buy button. Goods come from GlobalValueManager's cached
 * list and are refreshed by GetStoreGoodsTask, with a progress dialog only when the cache is
 * empty. Selecting a list item calls ShowGoods, which records the item in gdinfo. The summary text
 * opens that item's details page in a WebView, and the buy button starts QrCodeActivity with a URL
 * built from gdinfo and the quantity. onKeyDown adds D-pad control for scrolling the web page and
 * stepping the quantity.
 */
package com.belvetia.bloodpressuretv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.adapter.ProductLvAdapter;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.GetStoreGoodsTask;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.util.LoadImageUtil;
import com.belvetia.bloodpressuretv.view.MemListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class MallActivity extends BaseActivity implements SessionTask.Callback {

	private MemListView lv_product;
	/**
	 * Goods list shared with GlobalValueManager; onSuccess clears and refills this same object,
	 * and the adapter is built on it.
	 */
	private List<GoodsInfo> mList;
	private ProductLvAdapter adapter;
	private TextView titleTv;
	private TextView contentTv;
	private TextView integralTv;
	private ImageView iv;
	private GetStoreGoodsTask getStoreGoodsTask;
	private int page = 1;
	private Button btn_buy;
	private LinearLayout ll_amount;
	private EditText et_gdamount;
	private LinearLayout ll_gddetail;
	private LinearLayout ll_goods_detail_url;
	private TextView integral_mall_item_content;
	private ScrollView sv_wv_content;
	private WebSettings webSettings;
	private LinearLayout ll_showgoodsdetail;
	private LinearLayout ll_goodsdetail;
	private WebView wv_content;
	/**
	 * Goods last shown by ShowGoods. It stays null until the first one is shown, and while it is
	 * null buyAndPay and showGoodsDetail return without doing anything.
	 */
	private GoodsInfo gdinfo;
	private RelativeLayout rl_goods_detail;
	private List<MembersInfo> mMemberList = new ArrayList<MembersInfo>();
	private ImageView iv_account_mall_icon;
	private String role_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because initRole, called from there, uses role_id.
		mMemberList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id  = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		setContentView(R.layout.activity_mall);
		initView();
	}

	private void initView() {
		ll_gddetail = (LinearLayout) findViewById(R.id.ll_gddetail);
		ll_gddetail.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.readBitMap(this, R.drawable.gd_bk)));
		sv_wv_content = (ScrollView) findViewById(R.id.sv_wv_content);
		rl_goods_detail = (RelativeLayout) findViewById(R.id.ll_goods_detail);
		iv_account_mall_icon = (ImageView) findViewById(R.id.iv_account_mall_icon);
		initRole();
		ll_goodsdetail = (LinearLayout) findViewById(R.id.ll_goods_details);
		ll_goods_detail_url = (LinearLayout) findViewById(R.id.ll_goods_detail_url);
		// The summary panel starts visible and the web-detail panel hidden; ShowGoods and
		// showGoodsDetail swap these two.
		ll_goodsdetail.setVisibility(View.VISIBLE);
		ll_goods_detail_url.setVisibility(View.GONE);
		ll_amount = (LinearLayout) findViewById(R.id.ll_amount);
		et_gdamount = (EditText) findViewById(R.id.et_gdamount);
		// The quantity starts at 1, the lowest value the D-pad left key steps down to.
		et_gdamount.setText("1");
		wv_content = (WebView) findViewById(R.id.wv_content);

		webSettings = wv_content.getSettings();
		webSettings.setBuiltInZoomControls(false);// 不显示缩放按钮
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		// JavaScript is enabled for the goods details pages that showGoodsDetail loads into
		// wv_content.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);// 支持数据缓存

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buyAndPay();
			}

		});

		ll_showgoodsdetail = (LinearLayout) findViewById(R.id.ll_goodsdetail);
		integral_mall_item_content = (TextView) findViewById(R.id.integral_mall_item_content);
		// Clicking the summary opens the details page; onKeyDown does the same for ENTER or center
		// while this view has focus.
		integral_mall_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showGoodsDetail();
			}
		});

		titleTv = (TextView) findViewById(R.id.integral_mall_item_title);
		// Same view as integral_mall_item_content, so the clickable text is the goods summary.
		contentTv = (TextView) findViewById(R.id.integral_mall_item_content);
		integralTv = (TextView) findViewById(R.id.integral_mall_item_integral);
		iv = (ImageView) findViewById(R.id.integral_mall_item_iv);
		lv_product = (MemListView) findViewById(R.id.lv_product);

		mList = GlobalValueManager.getInstance(this).getJiFenMallGoodsList();
		// Empty cache: fetch with a dialog and let onSuccess build the adapter. Otherwise show the
		// first cached item, then refresh silently.
		if (mList.isEmpty()) {
			getStoreGoodsTask(true);
		} else {
			if (mList.size() > 0) {
				ShowGoods(mList.get(0));
			}
			adapter = new ProductLvAdapter(this, mList);
			lv_product.setAdapter(adapter);
			getStoreGoodsTask(false);
		}
		// Selection rather than click updates the detail pane, so moving through the list with the
		// D-pad shows each item.
		lv_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				GoodsInfo goods = (GoodsInfo) adapterView
						.getItemAtPosition(position);
				ShowGoods(goods);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	/**
	 * gdinfo is the last item passed to ShowGoods. The count is parsed from the quantity field, so
	 * "03" for goods_id 12 sends goods_id=12&count=3. With no goods shown or no quantity there is
	 * nothing to buy.
	 */
	public void buyAndPay() {
		if (gdinfo == null || "".equals(et_gdamount.getText().toString().trim())) {
			return;
		}
		Intent mIntent = new Intent(MallActivity.this, QrCodeActivity.class);
		mIntent.putExtra(
				"url",
				"http://shop.example/shangcheng_tv/index.php?goods_id="
						+ gdinfo.goods_id+"&count="+ Integer.valueOf(et_gdamount.getText().toString()));
		startActivity(mIntent);
	}

	/**
	 * Same mapping as elsewhere: role_id strings "0" to "8" choose an avatar drawable; any other
	 * value, including null, leaves the icon unchanged.
	 */
	public void initRole() {
		if ("1".equals(role_id)) {// 就是爷爷
			iv_account_mall_icon
					.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_mall_icon
					.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * Hides the summary panel, shows the web panel scrolled to the top, loads gdinfo's details URL
	 * and moves focus to the web panel.
	 */
	public void showGoodsDetail() {
		if (gdinfo == null) {
			return;
		}
		ll_goodsdetail.setVisibility(View.GONE);
		ll_goods_detail_url.setVisibility(View.VISIBLE);
		sv_wv_content.fullScroll(View.FOCUS_UP);
		wv_content.loadUrl(gdinfo.getDetails_url());
		ll_goods_detail_url.requestFocus();
	}

	/**
	 * Always switches back to the summary panel, so choosing another item closes an open details
	 * page. The price is shown with a 元 suffix, so a price of 25 reads "25元".
	 */
	private void ShowGoods(GoodsInfo goods) {
		ll_goodsdetail.setVisibility(View.VISIBLE);
		ll_goods_detail_url.setVisibility(View.GONE);
		gdinfo = goods;
		titleTv.setText(goods.getGoods_name());
		contentTv.setText(goods.getGoods_summary());
		integralTv.setText(goods.getPrice() + "元");

		LoadImageUtil.displayImage(goods.small_image, iv, this,
				R.drawable.bkg_image_loading);

	}

	/**
	 * Builds a new task for the current page on every call; flag only controls whether the
	 * progress dialog appears.
	 */
	private void getStoreGoodsTask(boolean flag) {
		getStoreGoodsTask = new GetStoreGoodsTask(this, page);
		getStoreGoodsTask.setShowProgressDialog(flag);
		getStoreGoodsTask.setCallback(this);
		getStoreGoodsTask.execute();
	}
	/* (non-Javadoc)
	 * @see com.belvetia.bloodpressuretv.activity.BaseActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up and down scroll the web content by 20 pixels and consume the key, but only while
		// focus is on the view with id ll_goodsurl.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (ll_gddetail.findFocus() != null
					&& ll_gddetail.findFocus().getId() == R.id.ll_goodsurl) {
				sv_wv_content.scrollBy(0, -20);
				return true;
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (ll_gddetail.findFocus() != null
					&& ll_gddetail.findFocus().getId() == R.id.ll_goodsurl) {
				sv_wv_content.scrollBy(0, 20);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (ll_gddetail.findFocus() != null
					&& ll_gddetail.findFocus().getId() == R.id.ll_amount) {
				// Adds one to the quantity, e.g. "3" becomes "4". The key is not consumed here, so
				// it also reaches BaseActivity.
				if (!("".equals(et_gdamount.getText().toString().trim())))
					et_gdamount.setText(String.valueOf(Integer
							.valueOf(et_gdamount.getText().toString().trim()) + 1));
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (ll_gddetail.findFocus() != null
					&& ll_gddetail.findFocus().getId() == R.id.ll_amount) {
				// Subtracts one only when the value is above 1, so "2" becomes "1" and "1" stays
				// "1". The key is consumed whenever the quantity row has focus.
				if (!("".equals(et_gdamount.getText().toString().trim()))&&Integer
						.valueOf(et_gdamount.getText().toString().trim()) > 1)
					et_gdamount.setText(String.valueOf(Integer
							.valueOf(et_gdamount.getText().toString().trim()) - 1));
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// ENTER or center on the summary opens the details page, and the key still passes on
			// to BaseActivity.
			if (ll_gddetail.findFocus() != null
					&& ll_gddetail.findFocus().getId() == R.id.integral_mall_item_content) {
				showGoodsDetail();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetStoreGoodsTask) {
			List<GoodsInfo> list = ((GetStoreGoodsTask) task).getGoodsInfos();
			if (mList != null) {
				if (page == 1) {
					mList.clear();
				}
				mList.addAll(list);
				GlobalValueManager.getInstance(this).setJiFenMallGoodsList(this);
				if(adapter==null){
					adapter = new ProductLvAdapter(this, mList);
					lv_product.setAdapter(adapter);
				}
				
				adapter.notifyDataSetChanged();
			}
		
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (e instanceof TimeoutException)
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		else if (task instanceof GetStoreGoodsTask)
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();

	}

}
