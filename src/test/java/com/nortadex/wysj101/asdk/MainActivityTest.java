/*
 * Robolectric tests for MainActivity that call its engine-facing methods and check the outcome
 * through the log. Messages to the engine are log lines with an empty tag and a fixed prefix, and
 * SDK calls are logged under the OutFace tag. Most tests expect the init report as the first
 * engine message, so later results are read at index 1.
 */
package com.nortadex.wysj101.asdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import fly.fish.aidl.OutFace;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	/**
	 * Resets the static paid switch so one test's payment setting cannot carry into the next.
	 */
	@After
	public void unpaid() {
		OutFace.setPaidForTest(false);
	}

	private MainActivity launched() {
		// setup runs create, start and resume; idling then runs the tasks waiting on the main
		// looper.
		controller.setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logged(String tag, String prefix) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(tag) && item.msg.startsWith(prefix)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	private static List<String> toUnity() {
		List<String> calls = new ArrayList<>();
		// Keeps only engine messages and strips the prefix, leaving for example "initResult,
		// args:0".
		for (String line : logged("", "Android call unity function:")) {
			calls.add(line.substring("Android call unity function:".length()));
		}
		return calls;
	}

	@Test
	public void launchInitsTheSdkAndTellsTheEngine() {
		launched();
		assertEquals(List.of("initResult, args:0"), toUnity());
	}

	@Test
	public void loginSendsTheGuestAccount() {
		launched().login();
		idle();
		assertEquals("loginResult, args:{\"callBackString\":\"0\",\"userid\":\"guest\","
				+ "\"username\":\"guest\",\"nickname\":\"Guest\"}", toUnity().get(1));
	}

	@Test
	public void loginBeforeInitInitsFirst() {
		// Only create has run, so login must init first; the test expects exactly two init reports
		// and no login result.
		controller.create().get().login();
		idle();
		assertEquals(List.of("initResult, args:0", "initResult, args:0"), toUnity());
	}

	@Test
	public void payIsAnsweredUnpaidUnlessTheTestSwitchesIt() {
		MainActivity activity = launched();
		activity.pay("o-1", "http://localhost/notify", "6", "Gems", "x");
		idle();
		// When unpaid, the SDK logs one line for the order and the engine gets no new message, so
		// only the init report remains.
		assertEquals(List.of("1 = o-1= = 0"), logged("", "1 = "));
		assertEquals(1, toUnity().size());

		OutFace.setPaidForTest(true);
		activity.pay("o-1", "http://localhost/notify", "6", "Gems", "x");
		idle();
		assertEquals("payResult, args:{\"exchannel\":\"guest\",\"cpid\":\"\",\"skuid\":\"Gems\","
				+ "\"orderid\":\"o-1\",\"amount\":\"6\",\"cpstring\":\"x\"}", toUnity().get(1));
	}

	@Test
	public void roleInfoReachesTheSdk() {
		launched().outInGame("{\"roleid\":\"7\"}");
		assertEquals(List.of("outInGame {\"roleid\":\"7\"}"), logged("OutFace", "outInGame"));
	}

	@Test
	public void exitShowsTheGamesBoxOrQuitsThroughTheSdk() {
		MainActivity activity = launched();
		// The first exit only asks the engine to show its exit box; after the callback with true,
		// exit finishes the activity.
		activity.exit();
		assertEquals("OnShowExit, args:", toUnity().get(1));
		assertTrue(!activity.isFinishing());

		activity.callBackListener.callback(0, true);
		activity.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleStepsReachTheSdk() {
		launched();
		// Walks the activity through the rest of its lifecycle; the expected list also holds the
		// forwards made during launch.
		controller.pause().stop().restart().newIntent(new Intent()).destroy();
		assertEquals(List.of("outOnCreate", "outOnStart", "outOnResume", "outOnPause", "outOnStop",
				"outRestart", "outOnStart", "outNewIntent", "outDestroy"), logged("OutFace", "out"));
	}
}
