// Stand-in for the ad service's ads, which are not rebuilt here: each call only logs its name,
// with no network and no screen.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd
{
	/**
	 * In the real StartApp SDK this shows a splash ad over the activity; here savedInstanceState
	 * is ignored and nothing is shown.
	 */
	public static void showSplash(Activity activity, Bundle savedInstanceState)
	{
		Log.i("StartAppAd", "showSplash");
	}

	public static void onBackPressed(Context context)
	{
		Log.i("StartAppAd", "onBackPressed");
	}

	public static void showAd(Context context)
	{
		Log.i("StartAppAd", "showAd");
	}
}
