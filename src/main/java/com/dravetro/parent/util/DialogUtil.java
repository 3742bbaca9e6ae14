package com.dravetro.parent.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calsario.parent.R;

/**
 * 对话框
 */
public class DialogUtil {

	private static ProgressDialog progressDialog;

	/**
	 * 创建自定义布局的对话框
	 * @param context 上下文
	 * @param layout 布局
	 * @return 对话框（未显示）
	 */
	public static Dialog createDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * 显示进度对话框
	 * @param context 上下文
	 * @param message 提示信息
	 */
	public static void showProgress(Context context, String message) {
		dismissProgress();
		progressDialog = ProgressDialog.show(context, null, message);
	}

	/**
	 * 关闭进度对话框
	 */
	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
