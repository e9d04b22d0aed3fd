/*
 * Full-screen yes/no dialog built from the same layout and button ids as DelAccountDialog,
 * reporting 0 for cancel and 1 for confirm through its own listener type. The constructor prepares
 * the view and the message, and onCreate installs the view. A click does not close the dialog
 * itself, so the listener decides what follows.
 */
package com.belvetia.bloodpressuretv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.bloodpressuretv.R;

public class UserDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button sure_account_btn, cancle_account_btn;
	private TextView agree_delaccount_tv;
	private View customView;
	private OnClickUserDialogListener listener;
	private String content;

	public UserDialog(Context context, String s) {
		super(context, R.style.FullScreenDialog);

		this.context=context;
		// Inflating here lets the message be set before show() triggers onCreate.
		customView = LayoutInflater.from(context).inflate(
				R.layout.activity_delaccount_dialog, null);

		sure_account_btn = (Button) customView
				.findViewById(R.id.sure_delaccount_btn);
		cancle_account_btn = (Button) customView
				.findViewById(R.id.cancle_delaccount_btn);
		agree_delaccount_tv = (TextView) customView
				.findViewById(R.id.agree_delaccount_tv);

		sure_account_btn.setOnClickListener(this);
		cancle_account_btn.setOnClickListener(this);

		agree_delaccount_tv.setText(s);
		
		// Focus starts on the confirm button, after the message text is set.
		sure_account_btn.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(customView);

	}

	@Override
	public void onClick(View v) {
		// The listener must be registered first; otherwise either button throws
		// NullPointerException here.
		switch (v.getId()) {
		// 取消注销账号
		case R.id.cancle_delaccount_btn:
			// 发出 否定标识
			listener.sendMsg(0);
			break;

		// 注销账号
		case R.id.sure_delaccount_btn:
			// 发出 肯定标识
			listener.sendMsg(1);
			break;
		}

	}

	// 设置方法 接口回调
	public void setOnClickUserDialogListener(
			OnClickUserDialogListener listener) {
		// A later call replaces the previous listener.
		this.listener = listener;
	}

	/**
	 * Same contract as the DelAccountDialog listener: 0 means cancel and 1 means confirm.
	 */
	public static interface OnClickUserDialogListener {
		public void sendMsg(int msgType);

	}

}
