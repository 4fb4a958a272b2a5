// Stand-in for the sign-in and payment SDK (the SDK and its servers are not rebuilt): answers
// are posted on the main looper; login gives a local guest account; pay answers unpaid unless a
// test's own call to setPaidForTest switches it.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OutFace {
	public interface FlyFishSDK {
		void initback(String callBackString);

		void loginback(String callBackString, String userid, String username, String nickname);

		void payback(String exchannel, String cpid, String skuid, String orderid,
				String amount, String cpstring);

		void queryback(String callBackString, String condition, String month, String isPay);
	}

	private static final String TAG = "OutFace";
	private static OutFace instance;
	private static boolean paid;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FlyFishSDK sdk;
	private String cpid;

	public static synchronized OutFace getInstance(Context context) {
		if (instance == null) {
			instance = new OutFace();
		}
		return instance;
	}

	/** Only tests call this: makes pay answer with payback. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public void callBack(FlyFishSDK sdk, String arg) {
		this.sdk = sdk;
	}

	public void outInitLaunch(Activity activity, boolean landscape, CallBackListener listener) {
		handler.post(() -> listener.callback(0, false));
	}

	public void init(String cpid, String gameid, String gamekey, String gamename) {
		this.cpid = cpid;
		handler.post(() -> sdk.initback("0"));
	}

	public void login(Activity activity, String a, String b) {
		handler.post(() -> sdk.loginback("0", "guest", "guest", "Guest"));
	}

	public void pay(Activity activity, String order, String url, String sum, String desc,
			String cus, String extra) {
		Log.d(TAG, "pay " + order + " " + sum + " notify " + url);
		if (paid) {
			handler.post(() -> sdk.payback("guest", cpid, desc, order, sum, cus));
		} else {
			handler.post(() -> sdk.queryback("1", order, "", "0"));
		}
	}

	public void outQuit(Activity activity) {
		activity.finish();
	}

	public void outInGame(String role) {
		Log.d(TAG, "outInGame " + role);
	}

	public void setDebug(boolean debug) {
		Log.d(TAG, "setDebug " + debug);
	}

	public void outOnCreate(Activity activity) {
		Log.d(TAG, "outOnCreate");
	}

	public void outOnStart(Activity activity) {
		Log.d(TAG, "outOnStart");
	}

	public void outRestart(Activity activity) {
		Log.d(TAG, "outRestart");
	}

	public void outOnResume(Activity activity) {
		Log.d(TAG, "outOnResume");
	}

	public void outOnPause(Activity activity) {
		Log.d(TAG, "outOnPause");
	}

	public void outOnStop(Activity activity) {
		Log.d(TAG, "outOnStop");
	}

	public void outDestroy(Activity activity) {
		Log.d(TAG, "outDestroy");
	}

	public void outNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "outNewIntent");
	}
}
