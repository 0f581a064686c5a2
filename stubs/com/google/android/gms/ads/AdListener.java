// Stand-in for the ad SDK's listener, which is not served: only what com.utils.library.ads calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}
}
