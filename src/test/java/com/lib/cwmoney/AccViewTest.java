/*
 * Robolectric tests of the accounts list, the recalculate button and the transfer screen, all run
 * against the app's database through DBHelper. Each test starts from two accounts: Bank at rate 1
 * and Euro at rate 30, with Euro given a sort value that puts it first in the list. Rows are
 * checked by rendering adapter views, and EntryTest's count and balance helpers read records and
 * account balances back. Dialogs are answered through ok(), which also runs the main looper so
 * their work is done before the asserts.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts (AccView) and transfers between them (TransView). */
@RunWith(RobolectricTestRunner.class)
public class AccViewTest {
	private DBHelper db;
	private long bank, euro;

	@Before
	public void addAccounts() {
		// Settings are loaded and the language is forced to Chinese, so the labels asserted below
		// are the Chinese strings.
		main.loadSettings(RuntimeEnvironment.getApplication());
		main.setLang(RuntimeEnvironment.getApplication(), "zh");
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// Clearing acc_table first leaves exactly these two accounts, so list positions 0 and 1
		// are known.
		db.DB().execSQL("delete from acc_table");
		bank = db.insertAcc("Bank", "1", "", "4");
		euro = db.insertAcc("Euro", "30", "", "2");
		db.update("acc_table", (int) euro, "accsort", "5");
	}

	/**
	 * Builds the row view for a position straight from the adapter, with no recycled view, and
	 * reads one text field from it.
	 */
	private static String row(ListView list, int position, int field) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(field)).getText().toString();
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	@Test
	public void accountsAreListedInSortOrderWithTheirTotal() {
		db.update("acc_table", (int) euro, "accMoney", "10");
		db.update("acc_table", (int) bank, "accMoney", "200.5");
		// a rate of 0 counts as 1
		db.update("acc_table", (int) bank, "accRate", "0");
		AccView acc = Robolectric.buildActivity(AccView.class).setup().get();
		ListView list = (ListView) acc.findViewById(R.id.acclist);
		assertEquals("Euro", row(list, 0, R.id.accTitle));
		assertEquals("$ 10", row(list, 0, R.id.accMoney));
		assertEquals("匯率: 30:1", row(list, 0, R.id.accRate));
		assertEquals("Bank", row(list, 1, R.id.accTitle));
		// The total converts each balance by its rate: 10 x 30 + 200.5 x 1 = 500.5.
		assertEquals("總餘額:$ 500.5", ((TextView) acc.findViewById(R.id.totalAcc)).getText().toString());
	}

	@Test
	public void recalculatingAllGivesInitialMoneyPlusIncomesLessExpenses() {
		db.update("acc_table", (int) bank, "accInit", "1000");
		String b = Long.toString(bank);
		db.insertOut("150", main.getDate(0), "1", "1", b, "", "1", main.getDate(1), "", "", "", "0");
		db.insertOut("25.5", main.getDate(0), "1", "1", b, "", "1", main.getDate(1), "", "", "", "0");
		db.insertIn("300", main.getDate(0), "1", "1", b, "", "1", main.getDate(1), "", "", "", "0");
		AccView acc = Robolectric.buildActivity(AccView.class).setup().get();
		acc.findViewById(R.id.mBtnRecalc_acc).performClick();
		// Bank's balance is 1000 initial - 150 - 25.5 + 300 = 1124.5, and Euro has no records, so
		// it stays 0.
		assertEquals(1124.5, EntryTest.balance(db, bank), 0.001);
		assertEquals(0, EntryTest.balance(db, euro), 0.001);
		assertEquals("$ 1124.5", row((ListView) acc.findViewById(R.id.acclist), 1, R.id.accMoney));
	}

	/**
	 * source and destination are spinner positions, with Euro at 0 and Bank at 1.
	 */
	private static TransView transfer(String money, String fee, int source, int destination) {
		TransView trans = Robolectric.buildActivity(TransView.class).setup().get();
		((Spinner) trans.findViewById(R.id.tSource)).setSelection(source);
		((Spinner) trans.findViewById(R.id.tDest)).setSelection(destination);
		((EditText) trans.findViewById(R.id.tMoney)).setText(money);
		((EditText) trans.findViewById(R.id.tMoneyFee)).setText(fee);
		trans.findViewById(R.id.btnSave_trans).performClick();
		return trans;
	}

	@Test
	public void aTransferWritesBothSidesAndTheFee() {
		// the source is the first account in sort order: Euro at rate 30, to Bank at rate 1
		TransView trans = transfer("10", "2", 0, 1);
		// The rows are checked only after the save's dialog is confirmed.
		ok();
		assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
		assertEquals(1, EntryTest.count(db, "i_type = '1' and i_money = '10' and i_account = '" + euro + "' and i_rev1 = '1'"));
		// 10 at rate 30 reaches the rate-1 account as 300. The fee of 2 is a second expense on the
		// source, marked by i_rev1 '2', so Euro ends at -10 - 2 = -12.
		assertEquals(1, EntryTest.count(db, "i_type = '2' and i_money = '300' and i_account = '" + bank + "' and i_rev1 = '1'"));
		assertEquals(1, EntryTest.count(db, "i_type = '1' and i_money = '2' and i_account = '" + euro + "' and i_rev1 = '2'"));
		assertEquals(-12, EntryTest.balance(db, euro), 0.001);
		assertEquals(300, EntryTest.balance(db, bank), 0.001);

		// back from rate 1 to rate 30: 300 / 30 is 10, with no float noise
		transfer("300", "", 1, 0);
		ok();
		assertEquals(1, EntryTest.count(db, "i_type = '2' and i_money = '10' and i_account = '" + euro + "'"));
		// Euro's balance goes from -12 + 10 to -2.
		assertEquals(-2, EntryTest.balance(db, euro), 0.001);
	}

	@Test
	public void aFeeKindWithNoSubKindsTakesSubKindZero() {
		long kind = db.insertKind("Bank fees", "k1");
		TransView trans = Robolectric.buildActivity(TransView.class).setup().get();
		trans.findViewById(R.id.btnFee_trans).performClick();
		Spinner kinds = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.k_kind);
		// The new kind is taken as the last spinner entry. Idling lets the selection's listener
		// run before the dialog is confirmed.
		kinds.setSelection(kinds.getCount() - 1);
		shadowOf(trans.getMainLooper()).idle();
		ok();
		transfer("10", "2", 0, 1);
		ok();
		assertEquals(1, EntryTest.count(db, "i_money = '2' and i_kind = '" + kind + "' and i_kinds = '0' and i_rev1 = '2'"));
	}

	@Test
	public void theSameAccountTwiceOrNoAmountIsRefused() {
		// Position 0 on both sides is refused with tran_alert. An amount of 0 is then refused with
		// tran_zero, and no record of either attempt is written.
		TransView trans = transfer("10", "", 0, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tran_alert), ShadowToast.getTextOfLatestToast());
		((Spinner) trans.findViewById(R.id.tDest)).setSelection(1);
		((EditText) trans.findViewById(R.id.tMoney)).setText("0");
		trans.findViewById(R.id.btnSave_trans).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tran_zero), ShadowToast.getTextOfLatestToast());
		assertEquals(0, EntryTest.count(db, "1 = 1"));
	}
}
