/*
 * Drives OutView and InView under Robolectric against a fresh database and checks what a save
 * writes. That covers the rec_table row, the account balance in acc_table, the result intent, the
 * last-track preference, the GPS listeners and the photo path. Static helpers read one account's
 * balance and count rec_table rows for a where clause, and RecViewTest reuses both. Each test
 * builds its own screens, sets fields and clicks the save buttons. After dialogs or spinner
 * changes it idles the main looper before asserting, because that work is posted rather than run
 * at once.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording and editing expenses (OutView) and incomes (InView). */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	/**
	 * Opened before each test, after settings and the "zh" language are applied. Tests seed and
	 * query through it.
	 */
	private DBHelper db;

	@Before
	public void openDatabase() {
		main.loadSettings(RuntimeEnvironment.getApplication());
		main.setLang(RuntimeEnvironment.getApplication(), "zh");
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the accmoney of the account with the given _id as a float, which tests compare with
	 * a 0.001 tolerance. An unknown id makes getFloat throw.
	 */
	static float balance(DBHelper db, long account) {
		Cursor c = db.DB().rawQuery("select accmoney from acc_table where _id = ?", new String[] { Long.toString(account) });
		c.moveToFirst();
		float money = c.getFloat(0);
		c.close();
		return money;
	}

	/**
	 * The where text goes into the SQL as is, so callers quote string values themselves, as in
	 * i_money = '120'. Passing "1 = 1" counts every record.
	 */
	static int count(DBHelper db, String where) {
		Cursor c = db.DB().rawQuery("select count(*) from rec_table where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** The id of the account that an entry screen's spinner has chosen. */
	private static long accountAt(Activity screen, Spinner acc) {
		// Reads accounts in the order the spinner lists them, by accsort descending. Spinner
		// position 0 is the entry that opens the new-account dialog, so position 1 maps to cursor
		// row 0.
		Cursor c = new DBHelper(screen).DB().rawQuery("select _id from acc_table order by accsort desc", null);
		c.moveToPosition(acc.getSelectedItemPosition() - 1);
		long id = c.getLong(0);
		c.close();
		return id;
	}

	@Test
	public void savingAnExpenseWritesTheRecordAndLowersTheBalance() {
		OutView out = Robolectric.buildActivity(OutView.class).setup().get();
		long account = accountAt(out, (Spinner) out.findViewById(R.id.oAccount));
		float before = balance(db, account);
		((EditText) out.findViewById(R.id.oMoney)).setText("120");
		((EditText) out.findViewById(R.id.oRemark)).setText("lunch");
		out.findViewById(R.id.btnSave).performClick();

		// Here i_type '1' marks the expense, and i_account holds the id the spinner chose.
		assertEquals(1, count(db, "i_type = '1' and i_money = '120' and i_remark = 'lunch' and i_account = '" + account + "'"));
		assertEquals(before - 120, balance(db, account), 0.001);
		// A save stores a nonzero keyLastTrack preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(out).getLong("keyLastTrack", 0) > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(out).getResultCode());
		// The result intent hands the saved amount back as the Money extra.
		assertEquals("120", shadowOf(out).getResultIntent().getStringExtra("Money"));
	}

	@Test
	public void saveAndNewKeepsTheScreenOpenForTheNextIncome() {
		InView in = Robolectric.buildActivity(InView.class).setup().get();
		long account = accountAt(in, (Spinner) in.findViewById(R.id.iAccount));
		float before = balance(db, account);
		((EditText) in.findViewById(R.id.iMoney)).setText("3000");
		// Save-and-new writes an income with i_type '2' and resets the amount to "0" instead of
		// finishing.
		in.findViewById(R.id.btnSaveNew_in).performClick();

		assertEquals(1, count(db, "i_type = '2' and i_money = '3000'"));
		assertEquals(before + 3000, balance(db, account), 0.001);
		assertFalse(in.isFinishing());
		assertEquals("0", ((EditText) in.findViewById(R.id.iMoney)).getText().toString());
	}

	@Test
	public void editingRefundsTheOldAmountFirst() {
		OutView first = Robolectric.buildActivity(OutView.class).setup().get();
		long account = accountAt(first, (Spinner) first.findViewById(R.id.oAccount));
		((EditText) first.findViewById(R.id.oMoney)).setText("100");
		first.findViewById(R.id.btnSave).performClick();
		float afterFirst = balance(db, account);
		// Only one record exists, so the first row is the one just saved.
		Cursor c = db.DB().rawQuery("select _id from rec_table", null);
		c.moveToFirst();
		String id = c.getString(0);
		c.close();

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), OutView.class);
		// Mode "1" together with modeid opens that record for editing. The amount is filled in and
		// the caption becomes out_modify.
		edit.putExtra("mode", "1");
		edit.putExtra("modeid", id);
		OutView out = Robolectric.buildActivity(OutView.class, edit).setup().get();
		assertEquals("100", ((EditText) out.findViewById(R.id.oMoney)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.out_modify),
				((TextView) out.findViewById(R.id.oCaption)).getText().toString());
		((EditText) out.findViewById(R.id.oMoney)).setText("80");
		out.findViewById(R.id.btnSave).performClick();

		assertEquals(1, count(db, "_id = " + id + " and i_money = '80'"));
		assertEquals(1, count(db, "1 = 1"));
		// The old 100 is refunded before the new 80 is taken, so a balance of B - 100 ends at B -
		// 80. No second record is written.
		assertEquals(afterFirst + 100 - 80, balance(db, account), 0.001);
	}

	@Test
	public void editingKeepsTheRecordsOwnSubKind() {
		// 食品酒水 / 午餐 (sub-kind 2, the kind's second) and 薪水 / 獎金收入 (sub-kind 4)
		db.insertOut("100", main.getDate(0), "1", "2", "1", "", "1", main.getDate(1), "", "", "", "0");
		db.insertIn("500", main.getDate(0), "1", "4", "1", "", "1", main.getDate(1), "", "", "", "0");
		Intent range = new Intent(RuntimeEnvironment.getApplication(), RecView.class);
		range.putExtra("startDate", main.getDate(0));
		range.putExtra("endDate", main.getDate(0));
		RecView rec = Robolectric.buildActivity(RecView.class, range).setup().get();
		ListView list = (ListView) rec.findViewById(R.id.reclist);
		// Rows 0 and 1 are the two seeded records. The screen a tap opens decides which spinner,
		// amount and save-button ids the loop uses.
		for (int row = 0; row < 2; row++) {
			list.getOnItemClickListener().onItemClick(list, null, row, 0);
			Intent tap = shadowOf(rec).getNextStartedActivity();
			boolean out = tap.getComponent().getClassName().endsWith("OutView");
			Class<? extends Activity> screen = out ? OutView.class : InView.class;
			Activity edit = Robolectric.buildActivity(screen, tap).setup().get();
			Spinner kinds = (Spinner) edit.findViewById(out ? R.id.oKind_small : R.id.iKind_small);
			assertEquals(out ? "午餐" : "獎金收入", kinds.getSelectedItem());
			((EditText) edit.findViewById(out ? R.id.oMoney : R.id.iMoney)).setText("80");
			edit.findViewById(out ? R.id.btnSave : R.id.btnSave_in).performClick();
			// The edit keeps sub-kind 2 for the expense and sub-kind 4 for the income.
			assertEquals(1, count(db, "i_money = '80' and i_kinds = '" + (out ? 2 : 4) + "'"));
			// Resetting the saved 80 stops the next pass's count from also matching this record.
			db.DB().execSQL("update rec_table set i_money = '1' where i_money = '80'");
			// another kind lists its own sub-kinds, the first one chosen
			((Spinner) edit.findViewById(out ? R.id.oKind : R.id.iKind)).setSelection(2);
			shadowOf(edit.getMainLooper()).idle();
			assertEquals(out ? "日常用品" : "禮金收入", kinds.getSelectedItem());
		}
	}

	@Test
	public void theNewEntryOfASpinnerAddsARowButNoNamelessAccount() {
		OutView out = Robolectric.buildActivity(OutView.class).setup().get();
		Spinner kind = (Spinner) out.findViewById(R.id.oKind);
		int kinds = kind.getCount();
		// Position 0 of a kind spinner is the add entry. Choosing it opens the input_kind dialog,
		// and confirming adds the kind as a new, selected row.
		kind.setSelection(0);
		shadowOf(out.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_kind)).setText("Pets");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(out.getMainLooper()).idle();
		assertEquals(kinds + 1, kind.getCount());
		assertEquals("Pets", kind.getSelectedItem());

		Spinner acc = (Spinner) out.findViewById(R.id.oAccount);
		int accounts = acc.getCount();
		// Confirming the new-account dialog with no name toasts out_account_hint and adds no
		// account.
		acc.setSelection(0);
		shadowOf(out.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(out.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.out_account_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(accounts, acc.getCount());

		// a new income kind keeps the icon that its dialog shows
		InView in = Robolectric.buildActivity(InView.class).setup().get();
		((Spinner) in.findViewById(R.id.iKind)).setSelection(0);
		shadowOf(in.getMainLooper()).idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_kind)).setText("Gifts");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(in.getMainLooper()).idle();
		// Reads the pic column of the new income kind straight from in_kind_table.
		assertEquals("i99", DatabaseUtils.stringForQuery(db.DB(), "select pic from in_kind_table where kindtext = ?", new String[] { "Gifts" }));
	}

	@Test
	public void eachRecordTakesItsOwnScreensPlaceAndTheUpdatesStopWithTheScreen() {
		// Sets up the permission, the keyGPS setting, an enabled GPS provider and a last known fix
		// of 25.5, 121.5, so that the screen records a place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.keyGPS = true;
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.5);
		here.setLongitude(121.5);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<OutView> first = Robolectric.buildActivity(OutView.class).setup();
		((EditText) first.get().findViewById(R.id.oMoney)).setText("5");
		// The first record is saved with save-and-new, so the screen stays up with its location
		// listener registered.
		first.get().findViewById(R.id.btnSaveNew).performClick();
		// save-and-new goes on listening for the next entry; a screen that ends without Save stops
		assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
		// Driving the controller through pause, stop and destroy removes the listener. An InView
		// opened and closed without saving leaves none either.
		first.pause().stop().destroy();
		assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
		Robolectric.buildActivity(InView.class).setup().pause().stop().destroy();
		assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());

		// with no fix this time, the next record has no place rather than the last screen's
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		OutView second = Robolectric.buildActivity(OutView.class).setup().get();
		((EditText) second.findViewById(R.id.oMoney)).setText("7");
		second.findViewById(R.id.btnSave).performClick();
		// The place is stored as latitude, space, comma, space, longitude.
		assertEquals(1, count(db, "i_money = '5' and i_gps = '25.5 , 121.5'"));
		assertEquals(1, count(db, "i_money = '7' and i_gps = ''"));
	}

	/** The media store, asked to turn the camera's file into a content address, knows none. */
	public static class NoMedia extends ContentProvider {
		/**
		 * Every method returns an empty or null answer, so any lookup through this provider finds
		 * nothing.
		 */
		public boolean onCreate() { return true; }
		public Bundle call(String authority, String method, String arg, Bundle extras) { return new Bundle(); }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRebuiltIsAttached() {
		// Registering NoMedia under the media authority keeps the camera flow away from a real
		// media store.
		Robolectric.setupContentProvider(NoMedia.class, "media");
		ActivityController<OutView> out = Robolectric.buildActivity(OutView.class).setup();
		// The photo button starts the camera intent. The activity is then recreated before the
		// result arrives.
		out.get().findViewById(R.id.outPhoto).performClick();
		Intent camera = shadowOf(out.get()).getNextStartedActivity();
		out.recreate();
		// The result reaches the new instance with no data intent, so the stored path has to come
		// from the screen itself.
		shadowOf(out.get()).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) out.get().findViewById(R.id.oMoney)).setText("9");
		out.get().findViewById(R.id.btnSave).performClick();
		assertEquals(1, count(db, "i_money = '9' and i_photo like '%/cwmoney/cwmoney_%.jpg'"));
	}

	@Test
	public void anEmptyOrZeroAmountIsRefused() {
		OutView out = Robolectric.buildActivity(OutView.class).setup().get();
		String hint = RuntimeEnvironment.getApplication().getString(R.string.in_hint1);
		((EditText) out.findViewById(R.id.oMoney)).setText("");
		// An empty amount on Save and "0" on save-and-new both show in_hint1. Neither writes a
		// record, and the screen stays open.
		out.findViewById(R.id.btnSave).performClick();
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		((EditText) out.findViewById(R.id.oMoney)).setText("0");
		out.findViewById(R.id.btnSaveNew).performClick();
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(db, "1 = 1"));
		assertFalse(out.isFinishing());
	}
}
