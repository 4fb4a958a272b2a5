/*
 * Bridges a Unity game and a payment/login SDK reached through the `out` facade. `onCreate`
 * obtains the facade, opens the SDK launch screen with `callBackListener`, registers the
 * `callback` result object and forwards each lifecycle event to the SDK. Unity calls `login`,
 * `pay`, `exit` and `outInGame`. Every SDK result goes back to Unity through `sendMessageToUnity`.
 * Two flags set by the callbacks steer later calls: `isinit` blocks login and pay until
 * initialization succeeds, and `hasExitBox` chooses how `exit` quits.
 */
package com.nortadex.wysj101.asdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Set in onCreate and used by every other method, so nothing here may run before onCreate.
	 */
	private OutFace out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		out = OutFace.getInstance(this);
		out.setDebug(false);

		// Initialization does not start here: it begins when the launch screen reports position 0
		// to callBackListener, and its result reaches initback in the callback object registered
		// on the next line.
		out.outInitLaunch(this, true, callBackListener);
		out.callBack(callback, "");
		out.outOnCreate(this);

	}

	/**
	 * 游戏参数:
	 * cpid:游戏cp标识符
	 * gameid:游戏ID
	 * gamekey:SDK秘钥
	 * gamename:产品名称
	 */
	private final String cpid = "";
	private final String gameid = "";
	private final String gamekey = "";
	private final String gamename = "";
	/**
	 * False until the launch callback reports otherwise, so an early exit() asks Unity to show its
	 * own dialog.
	 */
	private boolean hasExitBox;

	/**
	 * The result arrives asynchronously in initback, which sets isinit only on "0".
	 */
	public void init() {
		out.init(cpid, gameid, gamekey, gamename);
	}

	public void login() {
		// Until initback has reported success, a login request only triggers init, so Unity must
		// call login again after a successful initResult.
		if (!isinit) {
			init();
		} else {
			try {

				// The SDK call is posted to the UI thread of the current Unity activity, and any
				// exception, including a failed cast, is reported to Unity as CommonLog.
				MainActivity main = (MainActivity) UnityPlayer.currentActivity;
				main.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						out.login(MainActivity.this, "", "");
					}
				});
			} catch (Exception e) {
				sendMessageToUnity("CommonLog", "Exit error: " + e.toString());
			}

		}
	}

	// 角色扮演的信息
	public void outInGame(String rolestring) {
		Log.d("", "上传角色信息:" + rolestring);
		// The role string is forwarded unchanged.
		out.outInGame(rolestring);
	}

	// 定义一个界面回调的oulaunch,也就是初始化界面用到的oulaunch
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void callback(int position, boolean haveExit) {
			hasExitBox = haveExit;
			if (position == 0) {
				Log.d("", "outInitLaunch");
				init();
			} else {

				out.outInitLaunch(MainActivity.this, true, callBackListener);
			}

		}
	};

	/**
	 * Becomes true only when initback receives "0" and is never reset.
	 */
	private boolean isinit;

	public void exit() {
		// Without an SDK exit box, Unity gets OnShowExit with an empty argument and handles
		// quitting itself. Otherwise the SDK quit runs on the UI thread.
		if (!hasExitBox) {
			sendMessageToUnity("OnShowExit", "");
		} else {
			try {
				MainActivity main = (MainActivity) UnityPlayer.currentActivity;
				main.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						out.outQuit(MainActivity.this);
					}
				});
			} catch (Exception e) {
				sendMessageToUnity("CommonLog", "Exit error: " + e.toString());
			}
		}
	}

	/**
	 * @param sum
	 * 道具价格
	 * 
	 * @param desc
	 * 道具名称
	 * 
	 * @param cusString
	 * 自定义回调字段
	 */
	public void pay(String customorderid, String url, String sum, String desc,
			String cusString) {
		// Same gate as login: before a successful init, a pay request only starts init. The
		// arguments pass through unchanged, with an extra empty string at the end.
		if (!isinit) {
			init();
		} else {
			try {

				MainActivity main = (MainActivity) UnityPlayer.currentActivity;
				main.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						out.pay(MainActivity.this, customorderid, url, sum,
								desc, cusString, "");
					}
				});
			} catch (Exception e) {
				sendMessageToUnity("CommonLog", "Exit error: " + e.toString());
			}

		}
	}

	/**
	 * loginback and payback pack their arguments into JSON for Unity, and queryback only logs.
	 */
	public OutFace.FlyFishSDK callback = new OutFace.FlyFishSDK() {

		@Override
		public void initback(String callBackString) {
			Log.d("", callBackString + "");
			// "0" means success. Any other string leaves isinit false, but initResult is still
			// sent so Unity also sees failures.
			if ("0".equals(callBackString)) {
				isinit = true;
			} else {
				Log.d("", "");

			}
			sendMessageToUnity("initResult", callBackString);
		}

		@Override
		public void loginback(String callBackString, String userid,
				String username, String nickname) {
			// For example, Unity receives
			// {"callBackString":…,"userid":…,"username":…,"nickname":…} under loginResult.
			sendMessageToUnity("loginResult", toJson("callBackString", callBackString,
					"userid", userid, "username", username, "nickname", nickname));
		}
		@Override
		public void payback(String exchannel, String cpid, String skuid, String orderid,
				String amount, String cpstring) {
			sendMessageToUnity("payResult", toJson("exchannel", exchannel, "cpid", cpid,
					"skuid", skuid, "orderid", orderid, "amount", amount, "cpstring", cpstring));
		}

		@Override
		public void queryback(String callBackString, String condition,
				String month, String isPay) {
			Log.d("", callBackString + " = " + condition + "=" + month
					+ " = " + isPay);
		}
	};

	/**
	 * Each lifecycle override calls super first and then forwards the event to the SDK.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		out.outOnStart(this);
		Log.d("", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		out.outRestart(this);
		Log.d("", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		out.outOnResume(this);
		Log.d("", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		out.outOnPause(this);
		Log.d("", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		out.outOnStop(this);
		Log.d("", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		out.outDestroy(this);
		Log.d("", "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		out.outNewIntent(this, intent);
		Log.d("", "onNewIntent");
	}

	// 参数名与参数值交替给出, 组成一个JSON对象
	private static String toJson(String... namesAndValues) {
		// Arguments are read in pairs: each even index is a key and the next index is its value,
		// so toJson("a","1","b","2") gives {"a":"1","b":"2"}. A null value removes its key in
		// JSONObject.put. On a JSONException, whatever was built so far is returned.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				json.put(namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (JSONException e) {
			Log.d("", e.toString());
		}
		return json.toString();
	}

	private void sendMessageToUnity(String functionName, String json) {
		Log.d("", "Android call unity function:" + functionName + ", args:"
				+ json);
		// Calls the method named functionName on the Unity GameObject "SDKListener", with json as
		// its string argument.
		UnityPlayer.UnitySendMessage("SDKListener", functionName, json);
	}
}
