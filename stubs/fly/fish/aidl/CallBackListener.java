// Stand-in for the sign-in and payment SDK's launch callback (the SDK is not rebuilt).
package fly.fish.aidl;

public interface CallBackListener {
	void callback(int position, boolean haveExit);
}
