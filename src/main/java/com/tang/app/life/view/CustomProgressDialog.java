/*
 * Builds a loading dialog with a fixed theme and layout. The constructor is private, so
 * createDialog is the only way to make one, and the content view is set before setMessage looks up
 * the message TextView.
 */
package com.tang.app.life.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tang.app.life.R;

/**
 * 加载中对话框：转圈进度和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public void setMessage(String message) {
		TextView messageView = (TextView) findViewById(R.id.custom_progress_message);
		messageView.setText(message);
	}
}
