/*
 * Hosts payment pages in a JavaScript-enabled WebView and reports loading results to a
 * `WebLoadListener`. All reporting goes through `handler`, whose `handleMessage` handles three
 * codes: 0 runs a script, 1 marks the page ready and 2 shows an error page and reports failure. A
 * 30-second timer is restarted when each page starts loading and cancelled when the page finishes.
 * Intercepted links load inside this view and are recorded in `history`.
 */
package com.unionpay.mobile.android.upviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unionpay.mobile.android.languages.LanguageStrings;

import java.util.ArrayList;
import java.util.Timer;

public final class PayWebView extends WebView implements Handler.Callback {
	/* 进度 */
	private final class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Sends code 1 only when progress reaches 100, so onPageReady can fire once for each
			// page that completes.
			if (newProgress == 100) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/* 页面加载器 */
	final class PageLoadClient extends WebViewClient {

		PageLoadClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops the pending timeout for the page that just finished.
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A cancelled java.util.Timer cannot schedule again, so a new Timer replaces it before
			// the 30000 ms (30 s) timeout is scheduled.
			timeoutTimer.cancel();
			timeoutTimer = new Timer();
			LoadTimeoutTask timeout = new LoadTimeoutTask(this);
			timeoutTimer.schedule(timeout, 30000);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Shows the error page only. The listener hears of failures only through the timeout
			// path, code 2.
			loadErrorPage();
		}

	        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// history is created on first use, and every intercepted URL is appended. Returning
			// true after loadUrl keeps the navigation inside this view.
			if (history == null) {
				history = new ArrayList<String>();
			}
			history.add(url);
			view.loadUrl(url);
			return true;
		}

		/* 超时, 交给UI线程处理 */
		void onTimeout() {
			// Sends code 2 so the failure is handled on the handler's thread.
			handler.sendEmptyMessage(2);
		}
	}

	/*
	 * 定义加载页面的回调接口
	 */
	public static interface WebViewCallback extends WebLoadListener {
	}

    public interface WebLoadListener {
        void onPageReady();
        void onPageFailed();
	}
	private WebSettings settings = null;

	Handler handler = null;
	private WebLoadListener callback = null;
	Timer timeoutTimer = new Timer();
	boolean loaded = false;
	private ArrayList<String> history = null;

        public PayWebView(Context context, WebLoadListener callback) {
                super(context);

		// The Handler binds to the creating thread's Looper, so handleMessage runs there and the
		// view must be built on a thread that has one.
		handler = new Handler(this);
		this.callback = callback;

		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		settings = getSettings();
		settings.setJavaScriptEnabled(true);
		setWebChromeClient(new ProgressChromeClient());
		setWebViewClient(new PageLoadClient());
	}

	/*
	 * 加载错误页面
	 */
	private void loadErrorPage() {
		// Replaces the page with a centered localized load-error message.
		this.loadData(String.format(
				"<div align=\"center\">%s</div>",
				LanguageStrings.current.pageLoadError),
				"text/html", "utf-8");
	}

	/*
	 * Handler消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The message text becomes a javascript: URL, so postMessage("f()") loads
			// "javascript:f()".
			loadUrl("javascript:" + msg.obj);
			return true;
		case 1:
			// The flag is set before the listener is told the page is ready.
			loaded = true;
			callback.onPageReady();
			return true;
		case 2:
			loadErrorPage();
			callback.onPageFailed();
			return true;
		default:
			return false;
		}
	}

	/*
	 * 发送一条消息
	 * 
	 * @param obj 消息实体
	 */
	public void postMessage(String obj) {
		// Queues the script as code 0, so it runs later on the handler's thread.
		Message msg = handler.obtainMessage(0);
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
