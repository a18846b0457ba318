/*
 * Starts the main activity under Robolectric and checks four things: where its grid sends the
 * user, the password gate that runs first, the date range handed to the budget screen, and the
 * totals in its summary list. The @Before method reloads the default settings. Tests then write
 * preferences before building each activity so that the screen reads them during setup.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void defaultSettings() {
		main.loadSettings(RuntimeEnvironment.getApplication());
	}

	/**
	 * Commit writes synchronously, so the value is in place before the next buildActivity.
	 */
	private static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	/**
	 * Clicks a grid cell by position, passing a null view and the position as id. Returns the
	 * intent the click started, or null if none was started.
	 */
	private static Intent openFromGrid(main activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.myGrid);
		grid.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTheExpenseScreen() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		Intent next = openFromGrid(activity, 0);
		assertEquals(OutView.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void passwordIsAskedFirstAndCancelEndsTheProgram() {
		setting("keyPWD", "1234");
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// With keyPWD set, EmptyView is started first, and cancelling it finishes main.
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmptyView.class.getName(), ask.getComponent().getClassName());
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void budgetOpensForTheMonthRangeOfTheSettings() {
		// Default settings give the whole current month, from the 1st to the month's last day, for
		// example the 30th in a 30-day month.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		String first = f.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		String last = f.format(c.getTime());
		Intent budget = openFromGrid(Robolectric.buildActivity(main.class).setup().get(), 3);
		assertEquals(PreView.class.getName(), budget.getComponent().getClassName());
		assertEquals(first, budget.getStringExtra("startDate"));
		assertEquals(last, budget.getStringExtra("endDate"));

		// a month from the 25th to the 24th of the next one
		setting("keyMonthStart", "25");
		setting("keyMonthEnd", "24");
		// The expected end moves to the 1st before adding a month so that the step never
		// overshoots a short month, then sets the 24th.
		c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 25);
		String start = f.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 24);
		budget = openFromGrid(Robolectric.buildActivity(main.class).setup().get(), 3);
		assertEquals(start, budget.getStringExtra("startDate"));
		assertEquals(f.format(c.getTime()), budget.getStringExtra("endDate"));
	}

	@Test
	public void todaysTotalsShowPlainNumbersTimesTheAccountRate() {
		main.setLang(RuntimeEnvironment.getApplication(), "zh");
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Cash has rate 1 and Yen has rate 0.25. The returned ids are passed as each record's
		// account.
		long cash = db.insertAcc("Cash", "1", "", "1");
		long yen = db.insertAcc("Yen", "0.25", "", "1");
		String today = main.getDate(0);
		db.insertOut("150", today, "1", "1", Long.toString(cash), "", "1", main.getDate(1), "", "", "", "0");
		db.insertOut("10", today, "1", "1", Long.toString(yen), "", "1", main.getDate(1), "", "", "", "0");
		db.insertIn("12.5", today, "1", "1", Long.toString(cash), "", "1", main.getDate(1), "", "", "", "0");
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ListView sums = (ListView) activity.findViewById(R.id.sumlist);
		android.view.View today0 = sums.getAdapter().getView(0, null, sums);
		// Row 0 is today: 150 x 1 + 10 x 0.25 = 152.5 spent, and the 12.5 income is shown without
		// a trailing zero.
		assertEquals("今日  - $ 152.5", ((TextView) today0.findViewById(R.id.fSum)).getText().toString());
		assertEquals("+ $ 12.5", ((TextView) today0.findViewById(R.id.fIn)).getText().toString());
		// both halves of the row are shown
		assertTrue(sums.getChildAt(0).findViewById(R.id.fIn).getWidth() > 0);
	}
}
