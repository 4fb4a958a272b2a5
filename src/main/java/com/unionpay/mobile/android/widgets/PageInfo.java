package com.unionpay.mobile.android.widgets;

/* 页面信息, 由表单保存 */
public class PageInfo {
}
