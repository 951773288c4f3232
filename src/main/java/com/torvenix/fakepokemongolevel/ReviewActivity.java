/*
 * Shows a level card built from the name, level and character id sent by LevelActivity, with an XP
 * figure drawn at random and kept across launches in the private file "myxp.bin". onCreate loads
 * the stored XP and level, resets the XP when the level has changed, takes the level's XP total
 * from xpForLevel and lets addRandomXp pick and save the shown XP. The save button renders the
 * card layout into a bitmap and writes it as a PNG under external storage; the share button can
 * only send that file once a save has set screenshotDir and screenshotFileName. A back press after
 * a successful save shows an ad before the screen closes.
 */
package com.torvenix.fakepokemongolevel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ReviewActivity extends AppCompatActivity
{
	TextView nameView;
	TextView levelView;
	TextView xpView;
	TextView timeView;
	ImageView levelImageView;
	RelativeLayout reviewLayout;
	Integer currentXp = 0;
	Integer savedLevel = 0;
	String screenshotDir;
	String screenshotFileName;
	boolean screenshotSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		String name = getIntent().getStringExtra("Name");
		String level = getIntent().getStringExtra("Level");
		int charId = getIntent().getIntExtra("Id", 0);
		// The level string has already been limited to digits by LevelActivity, so it parses as an
		// int.
		Integer newLevel = Integer.valueOf(level);
		// Loading must come before the comparison below, since savedLevel and currentXp both start
		// at 0 when no file exists.
		loadProgress();
		String time = formatTimestamp(0);
		// A new level starts its XP from 0 and is saved at once, so XP stored for one level is
		// never reused as the lower bound for another.
		if (!(newLevel.equals(savedLevel)))
		{
			savedLevel = newLevel;
			currentXp = 0;
			saveProgress();
		}
		// Levels above 40 go to the default branch of xpForLevel.
		Integer totalxp = xpForLevel(newLevel);
		Integer randomXp = addRandomXp(totalxp);
		String finalXp = randomXp + " / " + totalxp + " XP";
		nameView = (TextView) findViewById(R.id.tvName);
		levelView = (TextView) findViewById(R.id.tvLevel);
		xpView = (TextView) findViewById(R.id.tvXP);
		timeView = (TextView) findViewById(R.id.tvTime);
		levelImageView = (ImageView) findViewById(R.id.ivLevelReview);
		reviewLayout = (RelativeLayout) findViewById(R.id.rlLevelReview);
		nameView.setText(name);
		levelView.setText("Level " + level);
		xpView.setText(finalXp);
		timeView.setText(time);
		if (charId == 0)
		{
			levelImageView.setImageResource(R.drawable.malelevelreview);
		} else
		{
			levelImageView.setImageResource(R.drawable.femalelevelreview);
		}
	}

	private boolean loadProgress()
	{
		boolean result = false;
		try
		{
			FileInputStream fis = openFileInput("myxp.bin");
			ObjectInputStream inputstream = new ObjectInputStream(fis);
			// The reads must follow the order saveProgress writes them in: XP first, then level.
			currentXp = (Integer) inputstream.readObject();
			savedLevel = (Integer) inputstream.readObject();
			inputstream.close();
			result = true;
		} catch (FileNotFoundException e)
		{
			// Each failure leaves currentXp and savedLevel at their field values, 0 on first
			// launch, and the method returns false.
			Log.e("myClick.java", "loadtags(): File not found");
		} catch (StreamCorruptedException e)
		{
			Log.e("myClick.java", "loadtags(): Stream Corrupted");
		} catch (IOException e)
		{
			Log.e("myClick.java", "loadtags(): IOException");
		} catch (ClassNotFoundException e)
		{
			Log.e("myClick.java", "loadtags(): Class not found exception");
		}
		return result;
	}

	private boolean saveProgress()
	{
		boolean result = false;
		try
		{
			FileOutputStream fos = openFileOutput("myxp.bin", MODE_PRIVATE);
			ObjectOutputStream outputstream = new ObjectOutputStream(fos);
			// The file is opened in private mode and replaced whole on each save.
			outputstream.writeObject(currentXp);
			outputstream.writeObject(savedLevel);
			outputstream.close();
			result = true;
		} catch (FileNotFoundException e)
		{
			Log.e("myClick.java", "savetags(): File not found");
		} catch (StreamCorruptedException e)
		{
			Log.e("myClick.java", "savetags(): Stream Corrupted");
		} catch (IOException e)
		{
			Log.e("myClick.java", "savetags(): IOException");
		}
		return result;
	}

	/**
	 * Uses the stored XP as the lower bound, raised to at least half the level total. E.g. stored
	 * 0, total 5000: rangeMin becomes 2500, rangeMax goes from 1000 to 2600, and the result is
	 * 2500 plus a value below 100. The result is stored as the new currentXp.
	 */
	private Integer addRandomXp(Integer newtotal)
	{
		Integer rangeMin = currentXp;
		Integer rangeMax = rangeMin + 1000;
		Log.e("MaxXP", "MaxXP: " + rangeMax);
		Log.e("XP", "XP: " + newtotal);
		if (rangeMin.compareTo(newtotal) > 0)
		{
			rangeMin = newtotal / 2;
		}
		// Worked case: stored 4500, total 5000 keeps rangeMin 4500, while rangeMax 5500 is capped
		// to 5000 below, giving 4500 to 4999.
		if (rangeMin.compareTo(newtotal / 2) < 0)
		{
			rangeMin = newtotal / 2;
		}
		if (rangeMax.compareTo(rangeMin) <= 0)
		{
			rangeMax = rangeMin + 100;
		}
		if (rangeMax.compareTo(newtotal) > 0)
		{
			rangeMax = newtotal;
		}
		Log.e("MaxXP", "MaxXP: " + rangeMax);
		Log.e("XP", "XP: " + newtotal);
		Random rng = new Random();
		// nextInt's bound is exclusive, so the result is always below rangeMax and so below the
		// level total.
		currentXp = rangeMin + rng.nextInt(rangeMax - rangeMin);
		saveProgress();
		return currentXp;
	}

	private String formatTimestamp(int filename)
	{
		SimpleDateFormat format;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		Date d1 = c.getTime();
		if (filename == 0)
		{
			// Pattern 0 is for the on-card time and the other is for file names, both read from
			// string resources.
			format = new SimpleDateFormat(getResources().getString(R.string.timestamp));
		} else
		{
			format = new SimpleDateFormat(getResources().getString(R.string.filetimestamp));
		}
		return format.format(d1);
	}

	private Integer xpForLevel(Integer level)
	{
		Integer totalxp = 0;
		switch (level)
		{
			case 1:
				totalxp = 1000;
			break;
			case 2:
				totalxp = 2000;
			break;
			case 3:
				totalxp = 3000;
			break;
			case 4:
				totalxp = 4000;
			break;
			case 5:
				totalxp = 5000;
			break;
			case 6:
				totalxp = 6000;
			break;
			case 7:
				totalxp = 7000;
			break;
			case 8:
				totalxp = 8000;
			break;
			case 9:
				totalxp = 9000;
			break;
			case 10:
				totalxp = 10000;
			break;
			case 11:
				totalxp = 10000;
			break;
			case 12:
				totalxp = 10000;
			break;
			case 13:
				totalxp = 10000;
			break;
			case 14:
				totalxp = 15000;
			break;
			case 15:
				totalxp = 20000;
			break;
			case 16:
				totalxp = 20000;
			break;
			case 17:
				totalxp = 20000;
			break;
			case 18:
				totalxp = 25000;
			break;
			case 19:
				totalxp = 25000;
			break;
			case 20:
				totalxp = 50000;
			break;
			case 21:
				totalxp = 75000;
			break;
			case 22:
				totalxp = 100000;
			break;
			case 23:
				totalxp = 125000;
			break;
			case 24:
				totalxp = 150000;
			break;
			case 25:
				totalxp = 190000;
			break;
			case 26:
				totalxp = 200000;
			break;
			case 27:
				totalxp = 250000;
			break;
			case 28:
				totalxp = 300000;
			break;
			case 29:
				totalxp = 350000;
			break;
			case 30:
				totalxp = 500000;
			break;
			case 31:
				totalxp = 500000;
			break;
			case 32:
				totalxp = 750000;
			break;
			case 33:
				totalxp = 1000000;
			break;
			case 34:
				totalxp = 1250000;
			break;
			case 35:
				totalxp = 1500000;
			break;
			case 36:
				totalxp = 2000000;
			break;
			case 37:
				totalxp = 2500000;
			break;
			case 38:
				totalxp = 3000000;
			break;
			case 39:
				totalxp = 5000000;
			break;
			case 40:
				totalxp = 40000000;
			break;
			// Level 41 gives 41,000,000 here; LevelActivity keeps levels at or below 2147, so the
			// product fits an int.
			default:
				totalxp = level * 1000000;
		}
		return totalxp;
	}

	private boolean ensureScreenshotDir()
	{
		// This sets the shared screenshotDir field, which saveScreenshot and shareScreenshot both
		// read.
		screenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
		boolean created = true;
		try
		{
			File dir = new File(screenshotDir);
			if (!dir.exists())
			{
				// Returns true when the folder already exists or mkdirs created it, and false if
				// creation failed or threw.
				created = dir.mkdirs();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			created = false;
		}
		return created;
	}

	private void saveScreenshot(Bitmap bitmap) throws IOException
	{
		// The timestamp in the name makes saves at different moments write separate files.
		screenshotFileName = "Screenshot_" + formatTimestamp(1) + ".png";
		File file = new File(screenshotDir, screenshotFileName);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
		// The file is also added to the media store, so it appears in the device's image gallery.
		MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(),
			file.getName());
		Toast.makeText(ReviewActivity.this, getString(R.string.hint_save) + file.getAbsolutePath(), Toast.LENGTH_LONG)
			.show();
		// This flag is what lets onKeyDown show an ad on leaving.
		screenshotSaved = true;
	}

	private void saveScreenshotIfPossible(Bitmap bitmap)
	{
		try
		{
			if (ensureScreenshotDir())
			{
				saveScreenshot(bitmap);
				return;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached both when the folder could not be made and when writing the file threw.
		Toast.makeText(ReviewActivity.this, getString(R.string.hint_save_failed), Toast.LENGTH_LONG).show();
	}

	private void shareScreenshot()
	{
		// screenshotFileName is only set inside saveScreenshot, so sharing before any save attempt
		// shows the hint instead.
		if (screenshotDir == null || screenshotFileName == null)
		{
			Toast.makeText(ReviewActivity.this, getString(R.string.hint_share), Toast.LENGTH_LONG).show();
		} else
		{
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			File file = new File(screenshotDir, screenshotFileName);
			// The chooser is given a plain file URI to the PNG last named by saveScreenshot.
			Uri uri = Uri.fromFile(file);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent, "Share Pokemon Go Level Screenshot"));
		}
	}

	// EVENT HANDLER
	public void btnClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnSave:
				// The bitmap matches the layout's current size, and drawing onto its canvas
				// captures the card exactly as shown.
				reviewLayout.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(reviewLayout.getWidth(), reviewLayout.getHeight(),
					Bitmap.Config.ARGB_8888);
				Canvas objCanvas = new Canvas(bm);
				reviewLayout.draw(objCanvas);
				saveScreenshotIfPossible(bm);
			break;

			case R.id.btnShare:
				shareScreenshot();
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.review, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here and closes the screen directly, so the default back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (screenshotSaved)
			{
				StartAppAd.showAd(ReviewActivity.this);
			}
			ReviewActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
