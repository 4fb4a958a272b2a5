package com.unionpay.mobile.android.global;

/* 全局数值 */
public class GlobalValues {
	/* 控件间的默认边距(像素) */
	public static int defaultMargin = 10;
}
