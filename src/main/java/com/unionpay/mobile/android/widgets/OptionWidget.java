/*
 * Choice widget: its TextView shows the info's label as a prompt until the user taps it and picks
 * an entry from a popup of the options array's labels. The pick is stored as an index, shown as
 * that entry's label and reported to the listener as name and value; an absent options array gives
 * an empty list.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.widget.TextView;

import com.unionpay.mobile.android.upwidget.PopupWidget;

import org.json.JSONArray;

import org.json.JSONObject;

/* 选项控件(type option): 点击弹出选择列表, 显示选中项 */
public class OptionWidget extends InputWidget {
	private final JSONArray options;
	private final TextView text;
	/**
	 * -1 means nothing is picked, so getValue gives an empty string; picking item 0 of A Bank/A, B
	 * Bank/B gives "A".
	 */
	private int picked = -1;

	public OptionWidget(final Context context, JSONObject info, final PopupWidget.Listener listener) {
		super(context, info);
		options = info.optJSONArray("options") == null ? new JSONArray() : info.optJSONArray("options");
		text = show(new TextView(context));
		reset();
		text.setOnClickListener(v -> {
			String[] labels = new String[options.length()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = options.optJSONObject(i).optString("label");
			}
			PopupWidget.show(context, info.optString("label"), labels, (dialog, which) -> {
				picked = which;
				text.setText(labels[which]);
				listener.onFieldChanged(getName(), getValue());
			});
		});
	}

	@Override
	public String getValue() {
		return picked < 0 ? "" : options.optJSONObject(picked).optString("value");
	}

	@Override
	public void reset() {
		picked = -1;
		text.setText(info.optString("label"));
	}
}
