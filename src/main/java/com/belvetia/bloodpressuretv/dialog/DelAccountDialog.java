/*
 * Full-screen yes/no dialog. The constructor inflates the layout, wires both buttons to this class
 * and shows the caller's text. onCreate installs the inflated view, and onClick reports the choice
 * to a listener as 0 for cancel or 1 for confirm. A click does not close the dialog itself; what
 * happens next is left to the listener.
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

/**
 * 注销账号对话框
 *
 */
public class DelAccountDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button sure_account_btn, cancle_account_btn;
	private TextView agree_delaccount_tv;
	private View customView;
	private OnClickAgreeDelAccountDialogListener listener;
	private String content;

	public DelAccountDialog(Context context, String s) {
		super(context, R.style.FullScreenDialog);

		this.context=context;
		// The layout is inflated in the constructor rather than in onCreate, so the views already
		// exist when the message text is set before the dialog is shown.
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

		// Focus starts on the confirm button.
		sure_account_btn.requestFocus();

		agree_delaccount_tv.setText(s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(customView);

	}

	@Override
	public void onClick(View v) {
		// The listener must be registered before a button is clicked; otherwise either case throws
		// NullPointerException.
		switch (v.getId()) {
		// 取消
		case R.id.cancle_delaccount_btn:
			// 发出 取消 否定标识
			listener.sendMsg(0);
			break;

		// 同意
		case R.id.sure_delaccount_btn:
			// 发出 开启 肯定标识
			listener.sendMsg(1);
			break;
		}

	}

	// 设置方法 接口回调
	public void setOnClickAgreeDelAccountDialogListener(
			OnClickAgreeDelAccountDialogListener listener) {
		// Only one listener is held; a later call replaces the earlier one.
		this.listener = listener;
	}

	/**
	 * Receives 0 when cancel is clicked and 1 when confirm is clicked.
	 */
	public static interface OnClickAgreeDelAccountDialogListener {

		public void sendMsg(int msgType);

	}

}
