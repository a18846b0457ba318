/*
 * Drives the PreView, KindView and ItemView screens under Robolectric against records seeded
 * before each test. It then reads back row texts, progress bars, toasts and started intents.
 * Helpers open a screen with a type, a kind and the date range from main.getMonth(2) and
 * main.getMonth(3). They build a list row straight from its adapter, fire a long press followed by
 * a context-menu choice, and fill and confirm the latest dialog. The dialog helper idles the main
 * looper so that the screen's follow-up work has run before the next assertion.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/** Budgets by kind (PreView), sub-kinds (KindView) and projects (ItemView). */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
	/**
	 * Opened afresh before each test. Tests use it both to seed records and to query tables
	 * directly.
	 */
	private DBHelper db;

	/**
	 * Settings are loaded and the language is set to "zh" before any screen is built, because the
	 * asserted labels are that language's strings. Writing premoney on row 1 of kind_table gives
	 * kind 1 a budget of 500.
	 */
	@Before
	public void addRecords() {
		main.loadSettings(RuntimeEnvironment.getApplication());
		main.setLang(RuntimeEnvironment.getApplication(), "zh");
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// kind 1 with sub-kind 1; account 1 has rate 1 and account 3 rate 30; project 1 and 2
		db.insertOut("150", main.getDate(0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		db.insertOut("10", main.getDate(0), "1", "1", "3", "", "2", main.getDate(1), "", "", "", "0");
		db.insertIn("1000", main.getDate(0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		db.update("kind_table", 1, "premoney", "500");
	}

	/**
	 * Runs the screen through its full setup with the given type and kind extras. Kind may be
	 * null, as the PreView and ItemView tests pass it. Every screen opened here covers the same
	 * range, taken from main.getMonth(2) and main.getMonth(3).
	 */
	private static <T extends Activity> T open(Class<T> screen, int type, String kind) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("type", type);
		intent.putExtra("kind", kind);
		intent.putExtra("startDate", main.getMonth(2));
		intent.putExtra("endDate", main.getMonth(3));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Asks the adapter for a fresh row view instead of reading a laid-out child. Rows can then be
	 * read without a layout pass and right after the list data changes.
	 */
	private static View row(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the long-click listener with a null view and id 0, so only the position reaches the
	 * screen. It then picks the context-menu item by its id. Ids are screen-specific: on PreView,
	 * for example, 3 renames and 2 deletes.
	 */
	private static void longPress(Activity screen, int list, int position, int menu) {
		ListView view = (ListView) screen.findViewById(list);
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, 0);
		screen.onContextItemSelected(new RoboMenuItem(menu));
	}

	private static void input(String text) {
		input(R.id.input, text);
	}

	/** Types text into the given field of the latest dialog and presses OK. */
	private static void input(int field, String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the OK button posted, such as a list refresh
		// or a toast, before callers assert.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	@Test
	public void kindsShowTheirBudgetTotalAndProgress() {
		PreView pre = open(PreView.class, 1, null);
		View food = row(pre, R.id.prelist, 0);
		// 150 + 10 x 30
		assertEquals("- $ 450", text(food, R.id.preOut));
		assertEquals("預算 $ 500", text(food, R.id.preMoney));
		// Progress is the amount spent as a percentage of the budget: 450 / 500 = 90.
		assertEquals(90, ((ProgressBar) food.findViewById(R.id.preProgress)).getProgress());
		assertEquals("預算合計:$ 500", text(pre.getWindow().getDecorView(), R.id.acc_queryTotal));
		assertEquals("期間合計:$ 450", text(pre.getWindow().getDecorView(), R.id.acc_queryTotal2));

		// The type button starts an activity whose intent carries type 2, while this screen was
		// opened with type 1.
		pre.findViewById(R.id.mBtnType_pre).performClick();
		assertEquals(2, shadowOf(pre).getNextStartedActivity().getIntExtra("type", 0));
	}

	/**
	 * Reads the pic column of the row whose kindtext matches. If no row matches, moveToFirst
	 * returns false and getString throws, so a lost name fails the test.
	 */
	private String icon(String table, String name) {
		Cursor c = db.DB().rawQuery("select pic from " + table + " where kindtext = ?", new String[] { name });
		c.moveToFirst();
		String pic = c.getString(0);
		c.close();
		return pic;
	}

	@Test
	public void renamingAKindKeepsItsIcon() {
		// Type 1 reads kind_table and type 2 reads in_kind_table, so both expense and income kinds
		// are checked.
		for (int type = 1; type <= 2; type++) {
			String table = type == 1 ? "kind_table" : "in_kind_table";
			PreView pre = open(PreView.class, type, null);
			String name = text(row(pre, R.id.prelist, 1), R.id.preTitle);
			String before = icon(table, name);
			// Menu item 3 opens the rename dialog, whose field is input_kind rather than the
			// default input.
			longPress(pre, R.id.prelist, 1, 3);
			input(R.id.input_kind, "Car");
			assertEquals(before, icon(table, "Car"));
		}
	}

	@Test
	public void subKindsAreListedAddedRenamedAndDeleted() {
		// Kind "1" lists the sub-kinds of kind 1. Row 0 is sub-kind 1, which carries both seeded
		// expenses.
		KindView kinds = open(KindView.class, 1, "1");
		ListView list = (ListView) kinds.findViewById(R.id.prelist_kind);
		int count = list.getAdapter().getCount();
		assertEquals("- $ 450", text(row(kinds, R.id.prelist_kind, 0), R.id.preOut_Kind));
		// The add button's dialog appends the new sub-kind as the last row, at index count.
		kinds.findViewById(R.id.mBtnKind_kind).performClick();
		input("Snack");
		assertEquals(count + 1, list.getAdapter().getCount());
		// Tapping a sub-kind row opens its rename dialog.
		shadowOf(list).performItemClick(count);
		input("Sweets");
		assertEquals("Sweets", text(row(kinds, R.id.prelist_kind, count), R.id.preTitle_Kind));
		// Menu item 0 deletes the unused new sub-kind, and the screen toasts kind_delete1.
		longPress(kinds, R.id.prelist_kind, count, 0);
		assertEquals(count, list.getAdapter().getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kind_delete1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void projectsShowTheirTotalsAndOpenTheirRecords() {
		ItemView items = open(ItemView.class, 0, null);
		// Row 0 is project 1, with the 1000 income and the 150 expense. Row 1 is project 2, whose
		// 10 on the rate-30 account shows as 300.
		View first = row(items, R.id.prelist_item, 0);
		assertEquals("+ $ 1000", text(first, R.id.preIn_Item));
		assertEquals("- $ 150", text(first, R.id.preOut_Item));
		assertEquals("- $ 300", text(row(items, R.id.prelist_item, 1), R.id.preOut_Item));
		// every seeded project keeps its own name
		assertEquals("結婚籌備", text(row(items, R.id.prelist_item, 2), R.id.preTitle_Item));
		// the recount counts every record of the project, whatever its date
		db.insertOut("20", "2019/05/01", "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		// Menu item 1 recounts the project's totals: 150 + 20 = 170, while the income stays at
		// 1000.
		longPress(items, R.id.prelist_item, 0, 1);
		assertEquals("- $ 170", text(row(items, R.id.prelist_item, 0), R.id.preOut_Item));
		assertEquals("+ $ 1000", text(row(items, R.id.prelist_item, 0), R.id.preIn_Item));

		ListView list = (ListView) items.findViewById(R.id.prelist_item);
		int count = list.getAdapter().getCount();
		// The new project lands at index count. Menu item 0 renames it and menu item 2 deletes it.
		items.findViewById(R.id.mBtnKind_item).performClick();
		input("Trip");
		longPress(items, R.id.prelist_item, count, 0);
		input("Journey");
		assertEquals("Journey", text(row(items, R.id.prelist_item, count), R.id.preTitle_Item));
		longPress(items, R.id.prelist_item, count, 2);
		assertEquals(count, list.getAdapter().getCount());

		// Tapping row 1 starts an intent whose item extra is "2", the id of the second project.
		shadowOf(list).performItemClick(1);
		assertEquals("2", shadowOf(items).getNextStartedActivity().getStringExtra("item"));
	}

	@Test
	public void kindsSubKindsAndProjectsInUseAreNotDeleted() {
		// sub-kind 2 (the second row) and project 3 (the third row) are used by an amount with cents
		db.insertOut("12.5", main.getDate(0), "1", "2", "1", "", "3", main.getDate(1), "", "", "", "0");
		PreView pre = open(PreView.class, 1, null);
		// Menu item 2 tries to delete kind 1, which has records. The screen refuses with
		// pre_delete1 and keeps all 10 kinds.
		longPress(pre, R.id.prelist, 0, 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pre_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals(10, ((ListView) pre.findViewById(R.id.prelist)).getAdapter().getCount());

		KindView kinds = open(KindView.class, 1, "1");
		int count = ((ListView) kinds.findViewById(R.id.prelist_kind)).getAdapter().getCount();
		// Menu item 0 on row 1 tries to delete sub-kind 2, which the new record uses, so the row
		// count is unchanged.
		longPress(kinds, R.id.prelist_kind, 1, 0);
		assertEquals(count, ((ListView) kinds.findViewById(R.id.prelist_kind)).getAdapter().getCount());

		ItemView items = open(ItemView.class, 0, null);
		// Menu item 2 on row 2 tries to delete project 3. It is refused with item_delete1 and all
		// 5 projects stay.
		longPress(items, R.id.prelist_item, 2, 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.item_delete1), ShadowToast.getTextOfLatestToast());
		assertEquals(5, ((ListView) items.findViewById(R.id.prelist_item)).getAdapter().getCount());
	}
}
