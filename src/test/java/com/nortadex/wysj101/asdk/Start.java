package com.nortadex.wysj101.asdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (run with -Dtest=Start): sets MainActivity up, then plays the engine's side,
 * calling each method named in the system property "calls" ("name" or "name:arg1|arg2", separated
 * by ";") with String arguments, idling the main looper after each; then destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			int colon = call.indexOf(':');
			String name = colon < 0 ? call.trim() : call.substring(0, colon).trim();
			String[] args = colon < 0 ? new String[0] : call.substring(colon + 1).split("\\|", -1);
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			Method method = MainActivity.class.getMethod(name, types);
			System.out.println("engine calls " + name + Arrays.toString(args));
			method.invoke(controller.get(), (Object[]) args);
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause().stop().destroy();
	}
}
