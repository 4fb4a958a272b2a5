/*
 * Base view for widgets built from one JSON info object: a vertical LinearLayout to which
 * subclasses add content views through show, each full width and wrap height. Name, type and value
 * read the info's keys, and optString gives an empty string for an absent key. getText returns
 * getValue, so a subclass that overrides getValue also changes getText; setEnabled passes the flag
 * to every direct child.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

/* 由一条控件信息(type, name, label, value ...)生成的控件 */
public abstract class BaseWidget extends LinearLayout implements TextWidget.TextSource {
	protected final JSONObject info;

	public BaseWidget(Context context, JSONObject info) {
		super(context);
		this.info = info;
		setOrientation(VERTICAL);
	}

	/* 加入显示内容的子控件 */
	protected <T extends View> T show(T view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	public String getName() {
		return info.optString("name");
	}

	public String getType() {
		return info.optString("type");
	}

	public String getValue() {
		return info.optString("value");
	}

	@Override
	public String getText() {
		return getValue();
	}
}
