/*
 * Shows the start screen, where the StartApp SDK is initialised and shows its splash, then checks
 * the app's signing certificate against two fixed MD5 fingerprints. Tapping a character button
 * opens LevelActivity with an "Id" extra of 0 or 1. computeHexDigest turns the certificate bytes
 * into the colon-separated hex form that isSignatureValid compares.
 */
package com.torvenix.fakepokemongolevel;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.security.MessageDigest;

public class MainActivity extends AppCompatActivity
{
	String warningText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_main);
		// The check runs after the layout is set, so a failed check ends the app once the screen
		// is already built.
		if (!isSignatureValid())
		{
			// warningText is always null, so this deliberately crashes the app
			// when the signing certificate is not a known one.
			warningText.charAt(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void btnClick(View view)
	{
		Intent intent = new Intent(this, LevelActivity.class);
		// Any other view id adds no "Id" extra, and LevelActivity then falls back to its default
		// of 0.
		switch (view.getId())
		{
			case R.id.button1:
				intent.putExtra(Intent.EXTRA_TEXT, "MALE");
				intent.putExtra("Id", 0);
			break;

			case R.id.button2:
				intent.putExtra("Id", 1);
			break;
		}
		startActivity(intent);
	}

	private boolean isSignatureValid()
	{
		boolean valid = false;

		try
		{
			PackageManager pm = getPackageManager();
			String packageName = getPackageName();
			int flags = PackageManager.GET_SIGNATURES;

			// Only the first signature in the array is hashed and compared.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);

			Signature signature = packageInfo.signatures[0];
			byte[] signatureBytes = signature.toByteArray();

			String md5sum = computeHexDigest(signatureBytes, "MD5");

			// computeHexDigest emits lowercase hex, so the digest is uppercased before it is
			// compared with the uppercase fingerprints.
			if (md5sum.toUpperCase().equals("9A:DA:89:9D:9F:5E:D7:AA:CA:EE:25:2D:BE:06:F9:D7")
				|| md5sum.toUpperCase().equals("CE:18:7E:D6:7E:05:C2:D8:87:9B:F6:6B:BF:DF:C8:B9"))
			{
				valid = true;
			}
		} catch (Exception e)
		{
		}

		return valid;
	}

	/**
	 * Compute a hex digest of byte[].
	 */
	protected static String computeHexDigest(byte[] bytes, String algorithm) throws Exception
	{
		// Format byte[] to hex String
		MessageDigest digester = MessageDigest.getInstance(algorithm);
		// Compute digest
		digester.update(bytes);
		byte[] digestBytes = digester.digest();
		String digestString = "";

		// Each byte becomes two hex digits with a colon between pairs, e.g. bytes 0x0A, 0xFF give
		// "0a:ff"; the mask stops negative bytes from giving eight digits.
		for (int i = 0; i < digestBytes.length; i++)
		{
			if (i != 0)
				digestString += ":";

			int b = digestBytes[i] & 0xff;
			String hexString = Integer.toHexString(b);

			if (hexString.length() == 1)
				digestString += "0";

			digestString += hexString;
		}

		return digestString;
	}
	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
}
