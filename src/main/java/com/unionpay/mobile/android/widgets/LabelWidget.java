/*
 * Read-only widget that shows the info's label in a single TextView.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

/* 文字标签(type label) */
public class LabelWidget extends BaseWidget {
	public LabelWidget(Context context, JSONObject info) {
		super(context, info);
		show(new TextView(context)).setText(info.optString("label"));
	}
}
