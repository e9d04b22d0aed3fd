/*
 * Lets the user choose between manual and automatic measurement, with a header icon chosen from
 * the stored role id. The hand button always opens MesActivity. The auto button opens
 * AutoMesActivity only when the device reports a Bluetooth adapter, and otherwise shows a long
 * toast instead.
 */
package com.belvetia.bloodpressuretv.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.util.ImageUtil;

/**
 * 
 * @ClassName: WayMesActivity
 * @Description: 测量方式切换界面
 * 
 */
public class WayMesActivity extends BaseActivity {
	private LinearLayout ll_mes;
	private ImageView iv_account_messel_icon;
	private ImageButton ib_hand;
	private ImageButton ib_auto;
	private String role_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mes_select);
		// Must be read before initView, because initRole, called from initView, picks the icon
		// from it.
		role_id = GlobalValueManager.getInstance(this).getString(WayMesActivity.this, "key_role_id");
		initView();
	}

	public void initView() {
		ll_mes = (LinearLayout) findViewById(R.id.ll_mes);
		ll_mes.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(this, R.drawable.gd_bk)));

		iv_account_messel_icon = (ImageView) findViewById(R.id.iv_account_messel_icon);
		initRole();

		ib_hand = (ImageButton) findViewById(R.id.ib_hand);
		ib_auto = (ImageButton) findViewById(R.id.ib_auto);

		ib_hand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				to_mes_byhand();
			}
		});
		ib_auto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				to_mes_auto();
			}
		});
	}

	public void initRole() {
		// Same mapping as in MesActivity: ids "0" to "8" each pick an icon, and any other value,
		// null included, keeps the icon from the layout.
		if ("1".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_account_messel_icon.setImageResource(R.drawable.locaccount_icon);
		}
	}

	/**
	 * 
	 * @Title: to_mes_byhand
	 * @Description: 跳转到手动测量界面
	 * @return void 返回类型
	 */
	public void to_mes_byhand() {
		// This screen is not finished, so it stays beneath the manual entry screen on the back
		// stack.
		Intent mes_byhand = new Intent(WayMesActivity.this, MesActivity.class);
		startActivity(mes_byhand);
	}

	/**
	 * 
	 * @Title: to_mes_auto
	 * @Description:跳转到自动测量界面
	 * @return void 返回类型
	 */
	public void to_mes_auto() {
		// BluetoothAdapter.getDefaultAdapter returns null when the device has no Bluetooth
		// hardware. Only the adapter's presence is tested here, not whether Bluetooth is switched
		// on.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			Intent mes_auto = new Intent(WayMesActivity.this,
					AutoMesActivity.class);
			startActivity(mes_auto);
		} else {
			Toast.makeText(WayMesActivity.this, "当前设备不支持蓝牙设备!",
					Toast.LENGTH_LONG).show();
		}
	}
}
