// Stand-in for the Unity engine's player: a message to the engine is printed as one line
// gameObject.method(arg), where the engine would hand it to the scene's script.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		System.out.println(gameObject + "." + method + "(" + arg + ")");
	}
}
