// Stand-in for the ad service's SDK entry point, which is not rebuilt here: it only logs the call.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK
{
	/**
	 * The returnAds flag is ignored here, while the real StartApp SDK uses it to turn return ads
	 * on or off.
	 */
	public static void init(Activity activity, String appId, boolean returnAds)
	{
		Log.i("StartAppSDK", "init " + appId);
	}
}
