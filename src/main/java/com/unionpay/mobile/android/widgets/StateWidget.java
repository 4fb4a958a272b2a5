/*
 * Check-box widget labelled from its info and checked at start; each later change of the box,
 * including one made through setState, reports the name and new state. The initial check happens
 * before the listener is attached, so it is not reported.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.widget.CheckBox;

import org.json.JSONObject;

/* 勾选框(type state), 开始时选中; 切换时通知监听器 */
public class StateWidget extends BaseWidget {
	public interface Listener {
		void onStateChanged(String name, boolean status);
	}

	private final CheckBox box;

	public StateWidget(Context context, JSONObject info, final Listener listener) {
		super(context, info);
		box = show(new CheckBox(context));
		box.setText(info.optString("label"));
		box.setChecked(true);
		box.setOnCheckedChangeListener((v, checked) -> listener.onStateChanged(getName(), checked));
	}

	/* 0为未选中 */
	public void setState(int state) {
		box.setChecked(state != 0);
	}
}
