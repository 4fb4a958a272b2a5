/*
 * Password field whose characters are masked. keyboardShowing mirrors whether the field holds
 * focus rather than querying the input method; hideKeyboard clears the flag and asks the input
 * method manager to hide the soft keyboard for the field's window.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

/* 密码输入(type password), 输入内容不显示 */
public class UPWidget extends EditWidget {
	private boolean keyboardShowing;

	public UPWidget(Context context, JSONObject info, Listener listener) {
		super(context, info, listener,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit.setOnFocusChangeListener((v, hasFocus) -> keyboardShowing = hasFocus);
	}

	public boolean isKeyboardShowing() {
		return keyboardShowing;
	}

	public void hideKeyboard() {
		keyboardShowing = false;
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
}
