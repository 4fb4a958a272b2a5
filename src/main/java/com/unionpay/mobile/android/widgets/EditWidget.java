/*
 * Text-field widget: the EditText is hinted with the info's label, given the subclass's input type
 * and prefilled from the info's value before the watcher is attached, so the prefill is not
 * reported. After that, every change reports the widget and its new text to the listener, and
 * getValue reads the live field rather than the info.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.json.JSONObject;

/* 文本输入控件, 输入变化时通知监听器 */
public abstract class EditWidget extends InputWidget {
	protected final EditText edit;

	public EditWidget(Context context, JSONObject info, final Listener listener, int inputType) {
		super(context, info);
		edit = show(new EditText(context));
		edit.setHint(info.optString("label"));
		edit.setInputType(inputType);
		edit.setText(info.optString("value"));
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				listener.onInputChanged(EditWidget.this, s.toString());
			}
		});
	}

	@Override
	public String getValue() {
		return edit.getText().toString();
	}

	@Override
	public void reset() {
		// Clearing goes through the watcher, so the listener also hears the empty text.
		edit.setText("");
	}
}
