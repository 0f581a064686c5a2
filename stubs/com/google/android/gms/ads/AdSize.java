// Stand-in for the ad SDK's banner size, which is not served: only what com.utils.library.ads calls.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
