/*
 * Focusable widget that lists promotion labels, one per line, in a TextView. Besides a normal
 * click listener, it keeps separate focus and touch callbacks, which fire when the widget gains
 * focus and on each finger-down.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/* 优惠信息(type promotion): 显示各条优惠的label */
public class PromotionWidget extends BaseWidget {
	private final TextView text;
	private OnClickListener focusListener;
	private OnClickListener touchListener;

	public PromotionWidget(Context context, JSONObject info) {
		super(context, info);
		text = show(new TextView(context));
		setFocusable(true);
		setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && focusListener != null) {
				focusListener.onClick(v);
			}
		});
		setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
				touchListener.onClick(v);
			}
			// Returning false leaves the event unconsumed, so the click listener still runs.
			return false;
		});
	}

	public void setClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void setFocusListener(OnClickListener listener) {
		focusListener = listener;
	}

	public void setTouchListener(OnClickListener listener) {
		touchListener = listener;
	}

	public void setPromotions(JSONArray promotions) {
		setPromotions(promotions, null);
	}

	/* 只显示tag相同的优惠; tag为null时全部显示 */
	public void setPromotions(JSONArray promotions, String tag) {
		// Non-object entries are skipped and a null array gives empty text; with tags a and b, tag
		// "b" keeps only the second label.
		StringBuilder labels = new StringBuilder();
		for (int i = 0; promotions != null && i < promotions.length(); i++) {
			JSONObject promotion = promotions.optJSONObject(i);
			if (promotion != null && (tag == null || tag.equals(promotion.optString("tag")))) {
				labels.append(labels.length() > 0 ? "\n" : "").append(promotion.optString("label"));
			}
		}
		text.setText(labels);
	}
}
