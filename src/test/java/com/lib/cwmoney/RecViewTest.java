/*
 * Seeds four records and opens RecView with extras for a date range and filters. It then checks
 * the count and total labels, edits and deletions made through the list, the EmptyView password
 * step RecView starts, and the CashMapView it opens for a record's place. Totals multiply each
 * amount by its account's rate, so the 1000 on account 2 counts as 4400. Results of started
 * screens are fed back with receiveResult to show how RecView reacts.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The records list (RecView), its password screen (EmptyView) and a record's map (CashMapView). */
@RunWith(RobolectricTestRunner.class)
public class RecViewTest {
	private DBHelper db;
	/**
	 * Taken once per test instance from main.getDate(0) and used as the date of three seeded
	 * records.
	 */
	private final String today = main.getDate(0);

	@Before
	public void addRecords() {
		main.loadSettings(RuntimeEnvironment.getApplication());
		main.setLang(RuntimeEnvironment.getApplication(), "zh");
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// account 1 is cash at rate 1, account 2 has rate 4.4
		db.insertOut("150", today, "1", "1", "1", "lunch", "1", main.getDate(1), "", "", "25.03 , 121.56", "0");
		db.insertIn("1000", today, "1", "1", "2", "pay", "2", main.getDate(1), "", "", "", "0");
		db.insertOut("50", today, "1", "1", "1", "[fee]", "1", main.getDate(1), "", "", "", "1");
		// The old record is dated main.getDate(0, -40) and has kind 2.
		db.insertOut("30", main.getDate(0, -40), "2", "1", "1", "old", "1", main.getDate(1), "", "", "", "0");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Opens over main.getDate(0, -60) to main.getDate(0), then applies the extras as name and
	 * value pairs, so a later startDate overrides the default.
	 */
	private static RecView open(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecView.class);
		intent.putExtra("startDate", main.getDate(0, -60));
		intent.putExtra("endDate", main.getDate(0));
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(RecView.class, intent).setup().get();
	}

	/**
	 * Presses a button of the latest dialog and idles the looper so that the list and labels
	 * refresh.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	@Test
	public void theRangeDialogListsTheRecordsWithCountAndTotal() {
		// Opened with no extras, RecView asks for a range in a dialog. Accepting its defaults
		// lists 3 of the 4 records, leaving out the 30: 4400 - 150 - 50 = 4200.
		RecView rec = Robolectric.buildActivity(RecView.class).setup().get();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, ((ListView) rec.findViewById(R.id.reclist)).getAdapter().getCount());
		assertEquals("筆數:3", text(rec, R.id.totalCount));
		// 1000 x 4.4 - 150 - 50
		assertEquals("合計:$ 4200", text(rec, R.id.totalRec));

		RecView cancelled = Robolectric.buildActivity(RecView.class).setup().get();
		// Cancelling the range dialog finishes the screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void filtersListJustTheirRecords() {
		// Account 1 holds the 150, 50 and 30 expenses, all within the range that open gives.
		assertEquals("筆數:3", text(open("account", "1"), R.id.totalCount));
		Intent income = new Intent(RuntimeEnvironment.getApplication(), RecView.class);
		income.putExtra("startDate", today);
		income.putExtra("endDate", today);
		income.putExtra("kind", "1");
		income.putExtra("type", 2);
		// Income of kind 1 today is the 1000 on account 2, and 1000 x 4.4 = 4400.
		assertEquals("合計:$ 4400", text(Robolectric.buildActivity(RecView.class, income).setup().get(), R.id.totalRec));
		// Project 1 from today has the 150 and the 50, while the old record falls before the
		// start.
		assertEquals("筆數:2", text(open("item", "1", "startDate", today), R.id.totalCount));
		assertEquals("合計:$ -50", text(open("trans", "1"), R.id.totalRec));
		// With keyTrans on, the unfiltered list shows 3 of the 4 records, while the trans filter
		// still lists its 1.
		main.keyTrans = true;
		assertEquals("筆數:3", text(open(), R.id.totalCount));
		assertEquals("筆數:1", text(open("trans", "1"), R.id.totalCount));
	}

	@Test
	public void anEditedRecordOfAnAccountWithNoRateStillCounts() {
		// Account 1 gets rate 0 and account 2 an empty rate. The -150 and 1000 totals after each
		// edit show that amounts then count at face value.
		db.update("acc_table", 1, "accRate", "0");
		db.update("acc_table", 2, "accRate", "");
		for (String remark : new String[] { "lunch", "pay" }) {
			boolean out = remark.equals("lunch");
			RecView rec = open("remark", remark);
			ListView list = (ListView) rec.findViewById(R.id.reclist);
			list.getOnItemClickListener().onItemClick(list, null, 0, 0);
			Intent tap = shadowOf(rec).getNextStartedActivity();
			Class<? extends Activity> screen = out ? OutView.class : InView.class;
			Activity edit = Robolectric.buildActivity(screen, tap).setup().get();
			edit.findViewById(out ? R.id.btnSave : R.id.btnSave_in).performClick();
			// Feeding the edit screen's result back makes RecView refresh its total.
			shadowOf(rec).receiveResult(tap, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
			assertEquals(out ? "合計:$ -150" : "合計:$ 1000", text(rec, R.id.totalRec));
		}
	}

	@Test
	public void deletingAnExpenseGivesItsAmountBack() {
		RecView rec = open("remark", "lunch");
		ListView list = (ListView) rec.findViewById(R.id.reclist);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Menu item 1 deletes the record, and account 1's balance then reads 150.
		rec.onContextItemSelected(new RoboMenuItem(1));
		assertEquals(0, EntryTest.count(db, "i_remark = 'lunch'"));
		assertEquals(150, EntryTest.balance(db, 1), 0.001);
		assertEquals("筆數:0", text(rec, R.id.totalCount));
	}

	@Test
	public void aPasswordIsAskedFirst() {
		main.keyPWD = "1234";
		RecView rec = open();
		Intent ask = shadowOf(rec).getNextStartedActivity();
		// The EmptyView is built from the intent that RecView started.
		EmptyView pwd = Robolectric.buildActivity(EmptyView.class, ask).setup().get();
		((EditText) pwd.findViewById(R.id.iPass)).setText("9999");
		// A wrong password toasts empty_pwd and clears the field. The right one sets RESULT_OK.
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(pwd, R.id.iPass));
		((EditText) pwd.findViewById(R.id.iPass)).setText("1234");
		pwd.findViewById(R.id.mPassOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		shadowOf(rec).receiveResult(ask, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
		// Once the password passes, all 4 records in the open range are listed.
		assertEquals("筆數:4", text(rec, R.id.totalCount));

		RecView closed = open();
		// Cancelling the password step finishes RecView.
		shadowOf(closed).receiveResult(shadowOf(closed).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(closed.isFinishing());
	}

	@Test
	public void theMapShowsTheRecordsPlaceOrAHint() {
		RecView rec = open("remark", "lunch");
		ListView list = (ListView) rec.findViewById(R.id.reclist);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Menu item 2 opens CashMapView on the record's place. The label shows the place with zoom
		// 17, and the zoom button raises it to 18.
		rec.onContextItemSelected(new RoboMenuItem(2));
		CashMapView map = Robolectric.buildActivity(CashMapView.class, shadowOf(rec).getNextStartedActivity()).setup().get();
		assertEquals("25.03 , 121.56\nzoom 17", text(map, R.id.myMapView1));
		map.findViewById(R.id.mBtnMapZoom).performClick();
		assertEquals("25.03 , 121.56\nzoom 18", text(map, R.id.myMapView1));

		Intent none = new Intent(RuntimeEnvironment.getApplication(), CashMapView.class);
		// An empty GPSXY extra shows map_hint instead of a place.
		none.putExtra("GPSXY", "");
		map = Robolectric.buildActivity(CashMapView.class, none).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.map_hint), text(map, R.id.text1));
	}
}
