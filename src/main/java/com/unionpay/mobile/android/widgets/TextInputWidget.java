/*
 * Plain text field: an EditWidget using the text input type, with nothing else added.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.InputType;

import org.json.JSONObject;

/* 普通文本输入(type string) */
public class TextInputWidget extends EditWidget {
	public TextInputWidget(Context context, JSONObject info, Listener listener) {
		super(context, info, listener, InputType.TYPE_CLASS_TEXT);
	}
}
