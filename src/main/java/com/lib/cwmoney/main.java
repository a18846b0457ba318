package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher screen, and the settings and helpers that every screen shares. The settings are
 * read from the default SharedPreferences by loadSettings; their defaults serve the screens that
 * the widget opens before this one has run.
 */
public class main extends Activity {
	/**
	 * These match the defaults in loadSettings.
	 */
	public static String keyLang = "zh", keySign = "$", keyPWD = "", keyIn = "+", keyOut = "-";
	public static String keyAppName = "com.lib.cwmoney";
	public static boolean keyVib, keyGPS, keyRate, keyHideBalance, keyTrans, keyAutocalc;
	// keyAlertN remember that a screen's one-time hint was shown
	public static boolean keyAlert1, keyAlert2, keyAlert3, keyAlert6, keyAlert7;
	// true once the password was given in this run
	public static boolean pwdchk;
	public static int keyFeeKind, keyFeeSKind, keyMonthStart, keyMonthEnd;
	public static long vibrate = 30;
	private static int keyBG;
	/**
	 * exit uses self to close this screen from any other screen.
	 */
	private static main self;

	private static final int PWD_CODE = 9001;
	private static final int PREF_CODE = 9002;
	private static final String BACKUP_FILE = "cwmoney_backup.db";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		keyAppName = getPackageName();
		// Settings load before showScreen, because setLang reads keyLang and getBG reads keyBG.
		loadSettings(this);
		showScreen();
		// 密碼
		if (!keyPWD.equals("") && !pwdchk) {
			startActivityForResult(new Intent(this, EmptyView.class), PWD_CODE);
		}
	}

	// the totals are shown on every return to this screen
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this covers the first showing. restore calls showSums
		// itself, because closing its dialog does not resume the activity.
		showSums();
	}

	private void showScreen() {
		setLang(this, keyLang);
		setContentView(R.layout.main);
		setTitle(getResources().getString(R.string.app_name));
		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_main);
		if (getBG() != -1) {
			layoutbg.setBackgroundResource(getBG());
		}

		// Each entry: icon, label and the screen it opens
		final int[] icons = { R.drawable.add_out, R.drawable.add_in, R.drawable.list, R.drawable.report };
		final int[] labels = { R.string.main_button1, R.string.main_button2, R.string.main_button3,
				R.string.main_button4 };
		// icons, labels and screens are parallel arrays, and the click position indexes all three.
		final Class<?>[] screens = { OutView.class, InView.class, RecView.class, PreView.class };
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("icon", icons[i]);
			entry.put("text", getResources().getString(labels[i]));
			entries.add(entry);
		}
		GridView grid = (GridView) findViewById(R.id.myGrid);
		grid.setAdapter(new SimpleAdapter(this, entries, R.layout.mainbutton, new String[] { "icon", "text" },
				new int[] { R.id.myImage, R.id.myText }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vibrate(main.this);
				Intent intent = new Intent(main.this, screens[position]);
				// The report opens on the current month range.
				if (screens[position] == PreView.class) {
					intent.putExtra("type", 1);
					intent.putExtra("startDate", getMonth(2));
					intent.putExtra("endDate", getMonth(3));
				}
				startActivity(intent);
			}
		});

		// Today's and this month's totals; a row opens its records, paged by day or by month
		ListView sumList = (ListView) findViewById(R.id.sumlist);
		sumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vibrate(main.this);
				Intent intent = new Intent(main.this, RecView.class);
				// Row 0 is today, as a one-day range; row 1 is the month range. The order matches
				// the ranges in showSums.
				intent.putExtra("mode", position == 0 ? 1001 : 1003);
				intent.putExtra("startDate", position == 0 ? getDate(0) : getMonth(2));
				intent.putExtra("endDate", position == 0 ? getDate(0) : getMonth(3));
				startActivity(intent);
			}
		});

		Button btnAcc = (Button) findViewById(R.id.mBtnAcc);
		Button btnBackup = (Button) findViewById(R.id.mBtnBackup);
		Button btnSet = (Button) findViewById(R.id.mBtnSet);
		Button btnExit = (Button) findViewById(R.id.mBtnExit);
		btnAcc.setOnClickListener(OnBtnClick);
		btnBackup.setOnClickListener(OnBtnClick);
		btnSet.setOnClickListener(OnBtnClick);
		btnExit.setOnClickListener(OnBtnClick);
	}

	private void showSums() {
		ListView sumList = (ListView) findViewById(R.id.sumlist);
		// The rows keep this order: today first, then the month range.
		String[][] ranges = { { getDate(0), getDate(0) }, { getMonth(2), getMonth(3) } };
		int[] labels = { R.string.main_sum1, R.string.main_sum2 };
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		DBHelper MDB = new DBHelper(this);
		for (int i = 0; i < ranges.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// Type "1" is an expense, shown with keyOut; type "2" is an income, shown with keyIn.
			row.put("out", getResources().getString(labels[i]) + "  " + keyOut + " " + keySign + " "
					+ float2Str("", sumOf(MDB, "1", ranges[i])));
			row.put("in", keyIn + " " + keySign + " " + float2Str("", sumOf(MDB, "2", ranges[i])));
			rows.add(row);
		}
		MDB.close();
		sumList.setAdapter(new SimpleAdapter(this, rows, R.layout.sum_layout, new String[] { "out", "in" },
				new int[] { R.id.fSum, R.id.fIn }));
	}

	/** The total of one record type in a date range, each amount times its account's rate (0 counts as 1). */
	private static float sumOf(DBHelper MDB, String type, String[] range) {
		// Dates compare as text, which orders correctly only because they are zero-padded
		// yyyy/MM/dd. A record with no account row has a null rate, so its product is null and
		// sum() leaves it out.
		Cursor c = MDB.DB().rawQuery("select sum(CAST(i_money AS FLOAT) * (case when CAST(accrate AS FLOAT) = 0"
				+ " then 1 else CAST(accrate AS FLOAT) end)) from rec_table left join acc_table"
				+ " on acc_table._id = rec_table.i_account where i_type = ? and i_date >= ? and i_date <= ?",
				new String[] { type, range[0], range[1] });
		// An aggregate query always returns one row. Its value is NULL when no records match.
		float sum = c.moveToFirst() ? c.getFloat(0) : 0;
		c.close();
		return sum;
	}

	private View.OnClickListener OnBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			vibrate(main.this);
			switch (v.getId()) {
			case R.id.mBtnAcc:
				startActivity(new Intent(main.this, AccView.class));
				break;
			case R.id.mBtnSet:
				// The request code lets onActivityResult reload the settings and redraw on return.
				startActivityForResult(new Intent(main.this, PrefView.class), PREF_CODE);
				break;
			case R.id.mBtnBackup:
				String[] items = { getResources().getString(R.string.main_menu1_1),
						getResources().getString(R.string.main_menu1_2) };
				new AlertDialog.Builder(main.this).setTitle(getResources().getString(R.string.main_menu1_title))
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)
									backup();
								else
									restore();
							}
						}).setNegativeButton("Cancel", null).show();
				break;
			case R.id.mBtnExit:
				exit();
				break;
			}
		}
	};

	private File backupFile() {
		// the folder the photos use
		File path = new File(Environment.getExternalStorageDirectory() + "/cwmoney");
		// mkdir's result is ignored: it is false both when the folder already exists and when it
		// cannot be made.
		path.mkdir();
		return new File(path, BACKUP_FILE);
	}

	/** Copies every table of the open database into the backup file, replacing what it held. */
	private void backup() {
		try {
			DBHelper MDB = new DBHelper(this);
			DBHelper_EX MDB_EX = new DBHelper_EX(this, backupFile().getPath());
			// Dropping first means tables left in an older backup do not survive beside the new
			// copy.
			MDB_EX.DropAll(MDB_EX.DB());
			for (String table : DBHelper.TABLES) {
				MDB_EX.CopyTo(MDB, MDB_EX, table);
			}
			MDB_EX.close();
			mMakeTextToast(this, getResources().getString(R.string.main_backupok), false);
		} catch (Exception e) {
			// Any failure, such as unwritable external storage, shows only the write error.
			mMakeTextToast(this, getResources().getString(R.string.main_writeerr), false);
		}
	}

	/** After a confirmation, replaces every table of the open database with the backup's rows. */
	private void restore() {
		final File file = backupFile();
		// The check comes before the confirmation, so a missing file never reaches the drop.
		if (!file.exists()) {
			mMakeTextToast(this, getResources().getString(R.string.main_sdbnoexist), false);
			return;
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.main_menu1_2))
				.setMessage(getResources().getString(R.string.main_restore1))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBHelper MDB = new DBHelper(main.this);
						DBHelper_EX MDB_EX = new DBHelper_EX(main.this, file.getPath());
						// The open database is dropped before copying, so only the backup's rows
						// remain.
						MDB.DropAll(MDB.DB());
						for (String table : DBHelper.TABLES) {
							MDB_EX.CopyFrom(MDB_EX, MDB, table);
						}
						MDB_EX.close();
						mMakeTextToast(main.this, getResources().getString(R.string.main_restoreok), false);
						// The totals must be redrawn here, because onResume does not run after the
						// dialog.
						showSums();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PWD_CODE) {
			if (resultCode == RESULT_OK)
				pwdchk = true;
			else
				finish();
		}
		// 設定變更
		if (requestCode == PREF_CODE && resultCode == RESULT_OK) {
			loadSettings(this);
			showScreen();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Reads every setting from the default SharedPreferences. */
	public static void loadSettings(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		keyLang = sp.getString("keyLang", "zh");
		keySign = sp.getString("keySign", "$");
		keyPWD = sp.getString("keyPWD", "");
		keyIn = sp.getString("keyIn", "+");
		keyOut = sp.getString("keyOut", "-");
		keyVib = sp.getBoolean("keyVib", false);
		keyGPS = sp.getBoolean("keyGPS", false);
		keyRate = sp.getBoolean("keyRate", false);
		keyHideBalance = sp.getBoolean("keyHideBalance", false);
		keyTrans = sp.getBoolean("keyTrans", false);
		keyAutocalc = sp.getBoolean("keyAutocalc", false);
		keyAlert1 = sp.getBoolean("keyAlert1", false);
		keyAlert2 = sp.getBoolean("keyAlert2", false);
		keyAlert3 = sp.getBoolean("keyAlert3", false);
		keyAlert6 = sp.getBoolean("keyAlert6", false);
		keyAlert7 = sp.getBoolean("keyAlert7", false);
		keyFeeKind = sp.getInt("keyFeeKind", 0);
		keyFeeSKind = sp.getInt("keyFeeSKind", 0);
		// These are stored as text. Empty or bad text reads 0, and a fraction is truncated: "1.9"
		// gives 1.
		keyMonthStart = (int) parseFloat(sp.getString("keyMonthStart", "0"));
		keyMonthEnd = (int) parseFloat(sp.getString("keyMonthEnd", "0"));
		// This is the vibration length in milliseconds.
		vibrate = (long) parseFloat(sp.getString("keyVibrate", "30"));
		keyBG = (int) parseFloat(sp.getString("keyBG", "0"));
	}

	private static void vibrate(Context context) {
		if (keyVib) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibrate);
		}
	}

	/** "en" shows the English strings, anything else the Chinese ones. */
	public static void setLang(Context context, String lang) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// Each screen calls this before setContentView, so its layout picks up the strings.
		config.locale = "en".equalsIgnoreCase(lang) ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void mMakeTextToast(Context context, String str, boolean isLong) {
		OutView.mMakeTextToast(context, str, isLong);
	}

	/** 0 for null, empty or unparsable text. */
	public static float parseFloat(String str) {
		try {
			// A null str throws inside the try, so it also gives 0.
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The number as plain text after prefix: rounded half up to 4 decimals, so float noise such as
	 * 10.000001 reads 10; no grouping, no exponent and no trailing zeros.
	 */
	public static String float2Str(String prefix, float value) {
		// BigDecimal cannot hold NaN or infinity, so these print as "NaN" or "Infinity".
		if (Float.isNaN(value) || Float.isInfinite(value))
			return prefix + value;
		// Float.toString gives the shortest decimal, so 0.1f is "0.1" and not 0.100000001490116….
		return prefix + new BigDecimal(Float.toString(value)).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Two digits: 7 gives "07". */
	public static String format(int x) {
		String s = "" + x;
		// Only one character is padded: -5 stays "-5", and 123 stays "123".
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/** The string at id's position in ids, or "" when id is not there. */
	public static String getStrByID(List<Integer> ids, List<String> strs, int id) {
		int pos = ids.indexOf(id);
		if (pos < 0 || pos >= strs.size() || strs.get(pos) == null)
			return "";
		return strs.get(pos);
	}

	/** id's position in ids, or 0 (the first entry) when id is not there. */
	public static int getPosByID(List<Integer> ids, int id) {
		int pos = ids.indexOf(id);
		// The fallback cannot be told apart from a real match at position 0.
		return pos < 0 ? 0 : pos;
	}

	public static String getDate(int type) {
		return getDate(type, 0);
	}

	/** Type 0: the date addDays from today as yyyy/MM/dd; type 1: with the time, for i_create. */
	public static String getDate(int type, int addDays) {
		Calendar c = Calendar.getInstance();
		// The Calendar rolls across months and years: one day after the 31st of January is the 1st
		// of February.
		c.add(Calendar.DAY_OF_MONTH, addDays);
		// Zero padding keeps text order equal to date order for the queries.
		return new SimpleDateFormat(type == 1 ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd").format(c.getTime());
	}

	public static String getMonth(int type) {
		return getMonth(type, 0);
	}

	/**
	 * Type 2: the first day, type 3: the last day of the month range addMonths from this one. The
	 * range starts on keyMonthStart (1 when 0) and ends on the month's last day when keyMonthEnd is
	 * 0, else on day keyMonthEnd of the following month.
	 */
	public static String getMonth(int type, int addMonths) {
		Calendar c = Calendar.getInstance();
		// Moving months from day 1 means the month is not shifted by a day missing from the target
		// month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, addMonths);
		// A lenient Calendar rolls a start day past the month's end into the next month: day 31 of
		// a 30-day month becomes the 1st of the next.
		c.set(Calendar.DAY_OF_MONTH, keyMonthStart == 0 ? 1 : keyMonthStart);
		if (type == 3) {
			if (keyMonthEnd == 0) {
				// This is the actual length of that month, for example 29 in a leap February.
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			} else {
				c.set(Calendar.DAY_OF_MONTH, keyMonthEnd);
				// With start 25 and end 24, the range runs from the 25th of this month to the 24th
				// of the next.
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
			}
		}
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	/** The icon of an expense kind: "k1".."k15", anything else k99. */
	public static int getImage(String key) {
		int[] icons = { R.drawable.k1, R.drawable.k2, R.drawable.k3, R.drawable.k4, R.drawable.k5, R.drawable.k6,
				R.drawable.k7, R.drawable.k8, R.drawable.k9, R.drawable.k10, R.drawable.k11, R.drawable.k12,
				R.drawable.k13, R.drawable.k14, R.drawable.k15 };
		for (int i = 0; i < icons.length; i++) {
			// Keys such as "k0", "k16" or null fall through to k99.
			if (("k" + (i + 1)).equals(key))
				return icons[i];
		}
		return R.drawable.k99;
	}

	/** The icon of an income kind: "i1".."i7", anything else i99. */
	public static int getImageIn(String key) {
		int[] icons = { R.drawable.i1, R.drawable.i2, R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6,
				R.drawable.i7 };
		for (int i = 0; i < icons.length; i++) {
			if (("i" + (i + 1)).equals(key))
				return icons[i];
		}
		return R.drawable.i99;
	}

	/** The background chosen in the settings, or -1 for none. */
	public static int getBG() {
		int[] backgrounds = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };
		// keyBG 1 to 3 picks a background, and any other value, including the default 0, gives -1.
		return keyBG >= 1 && keyBG <= backgrounds.length ? backgrounds[keyBG - 1] : -1;
	}

	/** A small copy of the photo file, or null when there is none. */
	public static Bitmap getSmallPic(String path) {
		if (path == null || path.equals("") || !new File(path).exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// The scale is a power of two that fits both sides in 160: 1000×600 gives 8, which decodes
		// as 125×75.
		while (options.outWidth / scale > 160 || options.outHeight / scale > 160)
			scale *= 2;
		// New options clear inJustDecodeBounds so the second pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Plays the raw resource resId, or the sound at uri when resId is -1. */
	public static void playSound(Context context, int resId, Uri uri) {
		MediaPlayer player = null;
		try {
			// create returns null when the sound cannot be loaded, and thrown errors are dropped
			// too; either way nothing plays.
			player = resId != -1 ? MediaPlayer.create(context, resId) : MediaPlayer.create(context, uri);
		} catch (Exception e) {
		}
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Each player frees itself when it ends, because no reference is kept.
					mp.release();
				}
			});
			player.start();
		}
	}

	/** Ends the program: the launcher screen closes, and the caller closes itself. */
	public static void exit() {
		// The flag is cleared so the next launch asks for the password again.
		pwdchk = false;
		if (self != null)
			self.finish();
	}
}
