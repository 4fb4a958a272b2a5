/*
 * Robolectric tests for PayWebView that record its load listener's calls and reach its web view
 * and chrome clients through the shadow.
 */
package com.unionpay.mobile.android.upviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unionpay.mobile.android.languages.LanguageStrings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayWebViewTest {
	private final List<String> events = new ArrayList<>();
	private final PayWebView web = new PayWebView(Robolectric.setupActivity(Activity.class),
			new PayWebView.WebLoadListener() {
				@Override
				public void onPageReady() {
					events.add("ready");
				}

				@Override
				public void onPageFailed() {
					events.add("failed");
				}
			});

	private PayWebView.PageLoadClient client() {
		return (PayWebView.PageLoadClient) shadowOf(web).getWebViewClient();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fullProgressMakesThePageReady() {
		// Progress 50 reports nothing; only reaching 100 reports ready, once the main looper is
		// idled.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertEquals(List.of("ready"), events);
	}

	@Test
	public void loadErrorAndTimeoutShowTheErrorPage() {
		// A load error replaces the page with one holding the load-error text but leaves the
		// listener uncalled.
		client().onReceivedError(web, -2, "offline", "http://localhost/pay");
		assertTrue(shadowOf(web).getLastLoadData().data.contains(LanguageStrings.current.pageLoadError));
		assertEquals(List.of(), events);

		// The page is blanked first, so the later assertion sees the error page that the timeout
		// loaded.
		web.loadData("", "text/html", "utf-8");
		// Runs the timeout directly instead of waiting for a timer; the failure reaches the
		// listener after idling.
		new LoadTimeoutTask(client()).run();
		idle();
		assertTrue(shadowOf(web).getLastLoadData().data.contains(LanguageStrings.current.pageLoadError));
		assertEquals(List.of("failed"), events);
	}

	@Test
	public void postMessageRunsTheScriptInThePage() {
		// The script runs by being loaded as a javascript: url.
		web.postMessage("pay.done('ok')");
		idle();
		assertEquals("javascript:pay.done('ok')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linksStayInThisView() {
		// Returning true means the client handled the link, here by loading it in this view.
		assertTrue(client().shouldOverrideUrlLoading(web, "http://localhost/next"));
		assertEquals("http://localhost/next", shadowOf(web).getLastLoadedUrl());
	}
}
