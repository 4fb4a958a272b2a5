/*
 * Holds TextSource, the interface for views that give their text.
 */
package com.unionpay.mobile.android.widgets;

public interface TextWidget {
	/* 能给出文本内容的控件 */
	interface TextSource {
		String getText();
	}
}
