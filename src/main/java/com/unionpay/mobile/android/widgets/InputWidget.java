/*
 * Base for widgets the user fills in: isValid matches getValue against the info's regexp, or, with
 * no regexp, only requires a non-empty value; for example, regexp \d{6} rejects "12". isSameWidget
 * compares identity.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/* 需要用户输入或选择的控件, 按regexp校验 */
public abstract class InputWidget extends BaseWidget {
	public interface Listener {
		void onInputChanged(EditWidget widget, String text);
	}

	public InputWidget(Context context, JSONObject info) {
		super(context, info);
	}

	public abstract void reset();

	public boolean isValid() {
		String regexp = info.optString("regexp");
		String value = getValue();
		return TextUtils.isEmpty(regexp) ? !TextUtils.isEmpty(value) : value.matches(regexp);
	}

	public boolean isSameWidget(EditWidget widget) {
		return this == widget;
	}
}
