/*
 * Robolectric tests of the launcher's backup button. Its dialog's first item copies the database
 * to the backup file, and the second, after an OK, restores from that file. The tests check a
 * round trip of a saved record, that a database and a backup with a stored version one below
 * DATABASE_VERSION keep their records, and that a restore with no backup file changes nothing.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Backup and restore of the database from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private main home;
	private DBHelper db;

	@Before
	public void start() {
		main.loadSettings(app);
		home = Robolectric.buildActivity(main.class).setup().get();
		db = new DBHelper(home);
	}

	/**
	 * entry is the dialog item: 0 backs up and 1 asks to restore. The looper is idled so the
	 * chosen action has run.
	 */
	private void choose(int entry) {
		home.findViewById(R.id.mBtnBackup).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(home.getMainLooper()).idle();
	}

	@Test
	public void aRestoreBringsBackWhatTheBackupHeld() {
		OutView out = Robolectric.buildActivity(OutView.class).setup().get();
		((EditText) out.findViewById(R.id.oMoney)).setText("75");
		((EditText) out.findViewById(R.id.oRemark)).setText("taxi");
		out.findViewById(R.id.btnSave).performClick();
		choose(0);
		assertEquals(app.getString(R.string.main_backupok), ShadowToast.getTextOfLatestToast());

		// Emptying both tables makes the restore the only source of the record and of item_table's
		// five rows checked below.
		db.DB().execSQL("delete from rec_table");
		db.DB().execSQL("delete from item_table");
		choose(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertEquals(app.getString(R.string.main_restoreok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, EntryTest.count(db, "i_money = '75' and i_remark = 'taxi'"));
		assertEquals(5, db.DB().rawQuery("select * from item_table", null).getCount());
	}

	@Test
	public void anOlderDatabaseOrBackupKeepsItsRecords() {
		db.insertOut("20", main.getDate(0), "1", "1", "1", "bus", "1", main.getDate(1), "", "", "", "0");
		// Lowering the stored version and reopening DBHelper opens a database marked as older than
		// DATABASE_VERSION. Its record and the five item_table rows must still be there.
		db.DB().setVersion(DBHelper.DATABASE_VERSION - 1);
		db.close();
		db = new DBHelper(home);
		assertEquals(1, EntryTest.count(db, "i_remark = 'bus'"));
		assertEquals(5, db.DB().rawQuery("select * from item_table", null).getCount());

		choose(0);
		// The backup sits at the path that backupFile builds, and its version is lowered too
		// before it is restored.
		SQLiteDatabase backup = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/cwmoney/cwmoney_backup.db",
				null, SQLiteDatabase.OPEN_READWRITE);
		backup.setVersion(DBHelper.DATABASE_VERSION - 1);
		backup.close();
		choose(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertEquals(1, EntryTest.count(db, "i_remark = 'bus'"));
	}

	@Test
	public void withNoBackupFileNothingChanges() {
		db.insertOut("20", main.getDate(0), "1", "1", "1", "", "1", main.getDate(1), "", "", "", "0");
		choose(1);
		// Only the toast is shown, and the one record written above is still the only one.
		assertEquals(app.getString(R.string.main_sdbnoexist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, EntryTest.count(db, "1 = 1"));
	}
}
