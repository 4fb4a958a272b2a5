/*
 * Button widget built from one info object: it shows the info's label and, on each click, reads
 * the info's url, passing it to onOpenUrl when non-empty and the widget itself to onSubmit
 * otherwise.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import org.json.JSONObject;

/* 按钮(type action): 有url时请求打开页面, 否则提交 */
public class ActionWidget extends BaseWidget {
	public interface Listener {
		void onOpenUrl(String url);

		void onSubmit(BaseWidget widget);
	}

	public ActionWidget(Context context, JSONObject info, final Listener listener) {
		super(context, info);
		Button button = show(new Button(context));
		button.setText(info.optString("label"));
		button.setOnClickListener(v -> {
			String url = info.optString("url");
			if (TextUtils.isEmpty(url)) {
				listener.onSubmit(this);
			} else {
				listener.onOpenUrl(url);
			}
		});
	}
}
