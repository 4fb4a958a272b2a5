/*
 * Shows a titled list dialog of labels and returns it, with the click listener receiving the
 * picked index; Listener passes a field's name and new value onward.
 */
package com.unionpay.mobile.android.upwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/* 选项控件弹出的选择列表 */
public class PopupWidget {
	/* 选中一项后通知字段的变化 */
	public interface Listener {
		void onFieldChanged(String name, String value);
	}

	public static AlertDialog show(Context context, String title, String[] labels,
			DialogInterface.OnClickListener onPick) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(labels, onPick).show();
	}
}
