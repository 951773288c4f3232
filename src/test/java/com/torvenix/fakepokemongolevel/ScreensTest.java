/*
 * Drives the app through Robolectric from the main screen to the level screen to the review
 * screen, always starting each screen with the exact intent the previous screen fired. The helpers
 * chain into one another: main builds the main screen, click fires a view and captures what it
 * started, level and review replay those captured intents, and next and xp check the level form
 * and the XP line. The stub ad classes log each call under a tag, and adCalls reads those logs
 * back in order. Stored XP carries from one review screen to the next within a test, so the order
 * of review calls matters.
 */
package com.torvenix.fakepokemongolevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Each job through the app's screens, opened by the intents the screens themselves build. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/** The main screen: its onCreate stops at the signature check, after its content view is set. */
	private MainActivity main()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// assertThrows fails the test if create ever stops throwing, and get still returns the
		// half-built activity, so its content view can be used.
		assertThrows(NullPointerException.class, controller::create);
		return controller.get();
	}

	private Intent click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Robolectric hands back and consumes the intent the click started, or null when nothing
		// was started, which is how refusals are detected.
		return shadowOf(activity).getNextStartedActivity();
	}

	private LevelActivity level(int button)
	{
		// setup runs the full lifecycle on the LevelActivity built from the button's own intent,
		// so the Id and EXTRA_TEXT extras come from MainActivity.
		return Robolectric.buildActivity(LevelActivity.class, click(main(), button)).setup().get();
	}

	/** Fills in the level screen and presses its Next button; returns what that opens. */
	private Intent next(LevelActivity level, String name, String number)
	{
		((EditText) level.findViewById(R.id.etName)).setText(name);
		((EditText) level.findViewById(R.id.etLevel)).setText(number);
		((ViewGroup) level.findViewById(R.id.background)).getChildAt(2).performClick();
		// The Next button is taken as the third child of the background layout, so a change in
		// that layout's child order breaks this helper.
		return shadowOf(level).getNextStartedActivity();
	}

	private ReviewActivity review(int button, String number)
	{
		return Robolectric.buildActivity(ReviewActivity.class, next(level(button), "Ash", number)).setup().get();
	}

	private String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks "xp / total XP" on the review screen against the total; returns the xp. */
	private int xp(ReviewActivity review, int total)
	{
		// The line is split on single spaces, for example "4321 / 7000 XP" becomes 4321, "/", 7000
		// and "XP".
		String[] parts = text(review, R.id.tvXP).split(" ");
		assertEquals(total + " XP", parts[2] + " " + parts[3]);
		int xp = Integer.parseInt(parts[0]);
		// The shown XP must be at least half the total and below it, for example 3500 to 6999 when
		// the total is 7000.
		assertTrue(xp + " of " + total, xp >= total / 2 && xp < total);
		return xp;
	}

	private List<String> adCalls()
	{
		List<String> calls = new ArrayList<>();
		// This collects the messages the StartAppAd stub logged, in the order it logged them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void startStopsAtTheSignatureCheck()
	{
		MainActivity main = main();
		// Only showSplash is logged, so the splash call runs before the exception is thrown.
		assertEquals(List.of("showSplash"), adCalls());
		assertNotNull(main.findViewById(R.id.button1));
	}

	@Test
	public void mainButtonsOpenTheLevelScreenForTheirCharacter()
	{
		Intent male = click(main(), R.id.button1);
		assertEquals(LevelActivity.class.getName(), male.getComponent().getClassName());
		// button1 gives Id 0 and "MALE", and button2 gives Id 1.
		assertEquals(0, male.getIntExtra("Id", -1));
		assertEquals("MALE", male.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, click(main(), R.id.button2).getIntExtra("Id", -1));
	}

	@Test
	public void mainBackGoesToTheAdServiceThenBack()
	{
		MainActivity main = main();
		main.onBackPressed();
		// Back first calls the ad service's onBackPressed, and the screen then finishes on its
		// own.
		assertEquals(List.of("showSplash", "onBackPressed"), adCalls());
		assertTrue(main.isFinishing());
	}

	@Test
	public void levelBackgroundFollowsTheCharacter()
	{
		assertEquals(R.drawable.male,
			shadowOf(level(R.id.button1).findViewById(R.id.background).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.female,
			shadowOf(level(R.id.button2).findViewById(R.id.background).getBackground()).getCreatedFromResId());
	}

	@Test
	public void levelNextNeedsANameAndALevel()
	{
		LevelActivity level = level(R.id.button2);
		assertNull(next(level, "", ""));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(level.getString(R.string.hint_name), ShadowToast.getTextOfLatestToast());
		assertNull(next(level, "Ash", ""));
		assertEquals(level.getString(R.string.hint_level), ShadowToast.getTextOfLatestToast());
		// Level 0 has no XP total, and from level 2148 on the total would not fit an Integer.
		assertNull(next(level, "Ash", "0"));
		assertNull(next(level, "Ash", "2148"));
		// Each of the four refusals (empty name, empty level, 0 and 2148) showed exactly one
		// toast.
		assertEquals(4, ShadowToast.shownToastCount());
		Intent review = next(level, "Ash", "7");
		assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
		// The Id from button2 is passed through unchanged, and the level travels as the text "7",
		// not as a number.
		assertEquals(1, review.getIntExtra("Id", -1));
		assertEquals("Ash", review.getStringExtra("Name"));
		assertEquals("7", review.getStringExtra("Level"));
	}

	@Test
	public void reviewShowsNameLevelXpTimeAndImage() throws Exception
	{
		ReviewActivity review = review(R.id.button1, "7");
		assertEquals("Ash", text(review, R.id.tvName));
		assertEquals("Level 7", text(review, R.id.tvLevel));
		xp(review, 7000);
		long shown = new SimpleDateFormat(review.getString(R.string.timestamp)).parse(text(review, R.id.tvTime)).getTime();
		// The shown time must parse with the timestamp pattern and fall within two minutes of now.
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 120000);
		assertEquals(R.drawable.malelevelreview, shadowOf(review.levelImageView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void xpStaysInTheLevelAndCarriesOverUntilTheLevelChanges()
	{
		ReviewActivity review = review(R.id.button2, "1");
		assertEquals(R.drawable.femalelevelreview, shadowOf(review.levelImageView.getDrawable()).getCreatedFromResId());
		int xp = xp(review, 1000);
		for (int visit = 0; visit < 2; visit++)
		{
			int again = xp(review(R.id.button2, "1"), 1000);
			// A revisit of the same level never lowers the stored XP.
			assertTrue(again >= xp);
			xp = again;
		}
		xp(review(R.id.button2, "2"), 2000);
		int five = xp(review(R.id.button2, "5"), 5000);
		// A new level starts from nothing stored, so level 4 starts below what level 5 kept.
		assertTrue(xp(review(R.id.button2, "4"), 4000) < five);
		// Past level 40 the total is the level in millions.
		xp(review(R.id.button2, "41"), 41000000);
	}

	private File save(ReviewActivity review)
	{
		click(review, R.id.btnSave);
		// The expected path is rebuilt from the activity's screenshotFileName under external
		// storage.
		return new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/" + review.screenshotFileName);
	}

	/**
	 * Native graphics lets Robolectric actually draw the review view, so real PNG bytes get
	 * written.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveWritesTheReviewAsAPng() throws Exception
	{
		ReviewActivity review = review(R.id.button1, "7");
		File file = save(review);
		String stamp = file.getName().replaceAll("^Screenshot_(.*)\\.png$", "$1");
		SimpleDateFormat format = new SimpleDateFormat(review.getString(R.string.filetimestamp));
		// Formatting the parsed stamp must give the same text back, so the file name matches the
		// filetimestamp pattern exactly.
		assertEquals(stamp, format.format(format.parse(stamp)));
		byte[] png = Files.readAllBytes(file.toPath());
		// Bytes 1 to 3 of every PNG file signature spell "PNG".
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(review.getString(R.string.hint_save) + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareNeedsASaveThenSendsTheFile()
	{
		ReviewActivity review = review(R.id.button1, "7");
		// Share before any save starts nothing and only shows a hint.
		assertNull(click(review, R.id.btnShare));
		assertEquals(review.getString(R.string.hint_share), ShadowToast.getTextOfLatestToast());
		File file = save(review);
		// The intent that was started wraps the actual send intent under EXTRA_INTENT.
		Intent send = click(review, R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private boolean back(ReviewActivity review)
	{
		// onKeyDown is called directly with a back key-down event, and it returns true when the
		// screen handles the key.
		return review.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reviewBackShowsTheAdOnlyAfterASave()
	{
		ReviewActivity review = review(R.id.button1, "7");
		assertTrue(back(review));
		assertTrue(review.isFinishing());
		// The ad log builds up across both review screens in this test, so the later contains
		// check also sees earlier calls.
		assertFalse(adCalls().contains("showAd"));
		review = review(R.id.button1, "7");
		save(review);
		back(review);
		assertTrue(adCalls().contains("showAd"));
	}

	@Test
	public void hexDigestIsLowerCaseColonSeparatedPairs() throws Exception
	{
		// This is the standard MD5 digest of "abc": 16 bytes written as lower-case two-digit hex
		// pairs joined by colons.
		assertEquals("90:01:50:98:3c:d2:4f:b0:d6:96:3f:7d:28:e1:7f:72",
			MainActivity.computeHexDigest("abc".getBytes("US-ASCII"), "MD5"));
	}
}
