/*
 * Timer task that, when it fires, hands the timeout to the given page-load client's onTimeout.
 */
package com.unionpay.mobile.android.upviews;

import java.util.TimerTask;

/* 页面加载超时: 到时页面仍未加载完成则在UI线程上报失败 */
final class LoadTimeoutTask extends TimerTask {
	private final PayWebView.PageLoadClient client;

	LoadTimeoutTask(PayWebView.PageLoadClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.onTimeout();
	}
}
