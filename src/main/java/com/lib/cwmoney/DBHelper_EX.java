/*
 * Creates and maintains an SQLite schema of seven tables: rec_table, two kind/kinds table pairs,
 * an account table and an item table. It also offers row-level insert, update and delete helpers
 * and whole-table copy helpers. Each write method opens the writable database, runs one statement
 * and closes it again, so write calls never share an open handle. select and DB instead keep the
 * readable handle in commdb until closedb closes it. onUpgrade and DropAll both drop every table
 * and rebuild it through onCreate; onUpgrade also calls DBHelper.keepRows before the drops and
 * DBHelper.putRowsBack after the rebuild.
 */
package com.lib.cwmoney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_EX extends SQLiteOpenHelper {

	/**
	 * Readable handle last obtained by select or DB; closedb closes it, so it stays null until one
	 * of those two methods has run.
	 */
	private SQLiteDatabase commdb;

	public static final String REC_TABLE = "rec_table";
	public static final String KIND_TABLE = "kind_table";
	public static final String KINDS_TABLE = "kinds_table";
	public static final String IN_KIND_TABLE = "in_kind_table";
	public static final String IN_KINDS_TABLE = "in_kinds_table";
	public static final String ACC_TABLE = "acc_table";
	public static final String ITEM_TABLE = "item_table";

	// rec_table 欄位
	public static final String FIELD_id = "_id";
	public static final String FIELD_money = "i_money";
	public static final String FIELD_date = "i_date";
	public static final String FIELD_kind = "i_kind";
	public static final String FIELD_kinds = "i_kinds";
	public static final String FIELD_account = "i_account";
	public static final String FIELD_remark = "i_remark";
	public static final String FIELD_item = "i_item";
	public static final String FIELD_create = "i_create";
	public static final String FIELD_type = "i_type";
	public static final String FIELD_photo = "i_photo";
	public static final String FIELD_invoice = "i_invoice";
	public static final String FIELD_gps = "i_gps";
	/**
	 * i_rev1 receives the Trans argument of insertOut and insertIn; neither update method writes
	 * it, so a record keeps the value it was inserted with.
	 */
	public static final String FIELD_rev1 = "i_rev1";
	public static final String FIELD_rev2 = "i_rev2";

	// 預設版本號
	public static final int DATABASE_VERSION = 10009;
	// 預設DB名
	public static String DATABASE_NAME = "cwmoney_db";

	/**
	 * Passes the given name to SQLiteOpenHelper and also overwrites the static DATABASE_NAME, so
	 * every instance sees the name of the most recently constructed helper.
	 */
	public DBHelper_EX(Context ctx, String DBName) {
		super(ctx, DBName, null, DATABASE_VERSION);
		// 指定資料庫名
		DATABASE_NAME = DBName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		// Apart from _id and the two datetime columns, every rec_table column is declared text, so
		// amounts are stored as strings.
		sql = "CREATE TABLE " + REC_TABLE + " (" + FIELD_id
				+ " INTEGER primary key autoincrement, " + FIELD_money
				+ " text, " + FIELD_date + " datetime, " + FIELD_kind
				+ " Text, " + FIELD_kinds + " Text, " + FIELD_account
				+ " Text, " + FIELD_remark + " Text,  " + FIELD_item
				+ " Text, " + FIELD_create + " datetime , " + FIELD_type
				+ " Text, " + FIELD_photo + " Text, " + FIELD_invoice
				+ " Text, " + FIELD_rev1 + " Text, " + FIELD_gps
				+ " Text, " + FIELD_rev2 + " Text" + ")";

		db.execSQL(sql);

		sql = "CREATE TABLE " + KIND_TABLE + " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text, sort Integer)";
		db.execSQL(sql);

		// The kinds tables repeat the kind-table layout plus a kindid column, which insertKinds
		// and insertKindsIn fill from their caller.
		sql = "CREATE TABLE "
				+ KINDS_TABLE
				+ " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE "
				+ IN_KIND_TABLE
				+ " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE "
				+ IN_KINDS_TABLE
				+ " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE "
				+ ACC_TABLE
				+ " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER )";
		db.execSQL(sql);

		sql = "CREATE TABLE " + ITEM_TABLE + " ("
				+ "_id INTEGER primary key autoincrement, "
				+ " itemtext text)";
		db.execSQL(sql);

	}

	// 將 MDB 的資料表逐筆複製到 MDB_EX
	public void CopyTo(DBHelper MDB, DBHelper_EX MDB_EX, String TableName) {
		String Value;

		// Rows are inserted one by one with no surrounding transaction, so each insert commits on
		// its own and a failure part-way leaves the earlier rows in place.
		Cursor MCur = MDB.select(TableName);

		SQLiteDatabase db = MDB_EX.DB();

		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();

				// Every column, _id included, is read with getString and written back as text (a
				// NULL stays NULL), so copied rows keep their ids; if the target already holds
				// that _id, insert returns -1 and the row is skipped without an exception.
				for (int i = 0; i < MCur.getColumnCount(); i++) {
					Value = MCur.getString(i);
					cv.put(MCur.getColumnName(i), Value);
				}

				db.insert(TableName, null, cv);
			} while (MCur.moveToNext());
		}

		MCur.close();
		MDB.close();

	}

	// 將 MDB_EX 的資料表逐筆複製到 MDB
	public void CopyFrom(DBHelper_EX MDB_EX, DBHelper MDB, String TableName) {
		String Value;

		// Same row-by-row copy as CopyTo with the roles reversed: rows are read from MDB_EX and
		// written into MDB's database.
		Cursor MCur = MDB_EX.select(TableName);

		SQLiteDatabase db = MDB.DB();

		if (MCur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();

				for (int i = 0; i < MCur.getColumnCount(); i++) {
					Value = MCur.getString(i);
					cv.put(MCur.getColumnName(i), Value);
				}

				db.insert(TableName, null, cv);
			} while (MCur.moveToNext());
		}

		MCur.close();
		MDB.close();
	}

	/**
	 * Drops all seven tables (absent ones are ignored) and recreates them empty through onCreate,
	 * so every stored row is lost.
	 */
	public void DropAll(SQLiteDatabase db) {
		String sql;
		sql = "DROP TABLE IF EXISTS " + REC_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + ACC_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
		db.execSQL(sql);
		// 重建資料庫
		onCreate(db);
	}

	// 備份檔的資料在重建後放回
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// keepRows runs before any table is dropped, and the paired putRowsBack runs only after
		// onCreate has recreated the tables; reordering these calls would run them against missing
		// tables.
		DBHelper.keepRows(db);
		String sql;
		sql = "DROP TABLE IF EXISTS " + REC_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + KIND_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + KINDS_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + ACC_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + ITEM_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + IN_KIND_TABLE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + IN_KINDS_TABLE;
		db.execSQL(sql);
		// 重建資料庫
		onCreate(db);
		DBHelper.putRowsBack(db);
	}

	/**
	 * Returns every row and column of the named table; the caller must close the cursor, and the
	 * handle stays in commdb for closedb.
	 */
	public Cursor select(String TABLE_NAME) {
		commdb = this.getReadableDatabase();
		Cursor cursor;

		cursor = commdb.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public SQLiteDatabase DB() {
		commdb = this.getReadableDatabase();
		return commdb;
	}

	// 新增參數指定要寫入的物件
	public long insertOut(String money, String dateval, String kind,
			String kinds, String account, String text, String item,
			String create, String Photo, String Invoice, String Gps, String Trans) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		// These records get i_type "1", while insertIn and updateIn write "2"; the Trans argument
		// is stored in i_rev1.
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "1");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);

		// insert yields the new row id, or -1 on failure, and that value is returned unchanged.
		DB = db.insert(REC_TABLE, null, cv);

		db.close();

		// 執行新增與回傳結果
		return DB;
	}

	// 新增參數指定要寫入的物件
	public long updateOut(String _ID, String money, String dateval,
			String kind, String kinds, String account, String text,
			String item, String create, String Photo, String Invoice,
			String Gps) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		// Rewrites every column except _id and i_rev1 of the row whose _id equals _ID, forcing
		// i_type back to "1".
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "1");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);
		cv.put(FIELD_gps, Gps);

		// 設定修改資料的條件為編號
		// 格式為"欄位名稱=資料"
		String where = FIELD_id + " = ?";
		// 設定where參數的值
		String[] whereValue = { _ID };

		// 執行修改資料
		db.update(REC_TABLE, cv, where, whereValue);
		db.close();

		// Returns 1 however many rows matched, including none.
		return 1;
	}

	// 新增參數指定要寫入的物件
	public long insertIn(String money, String dateval, String kind,
			String kinds, String account, String text, String item,
			String create, String Photo, String InVoice, String Gps, String Trans) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "2");
		cv.put(FIELD_photo, Photo);
		// i_invoice is written as an empty string for these records.
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);

		DB = db.insert(REC_TABLE, null, cv);

		db.close();

		// 執行新增與回傳結果
		return DB;
	}

	// 新增參數指定要寫入的物件
	public long updateIn(String _ID, String money, String dateval, String kind,
			String kinds, String account, String text, String item,
			String create, String Photo, String Gps) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		cv.put(FIELD_type, "2");
		cv.put(FIELD_photo, Photo);
		// Unlike updateOut, this clears i_invoice to an empty string and sets i_type to "2".
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);

		// 設定修改資料的條件為編號
		// 格式為"欄位名稱=資料"
		String where = FIELD_id + " = ?";
		// 設定where參數的值
		String[] whereValue = { _ID };

		// 執行修改資料
		db.update(REC_TABLE, cv, where, whereValue);
		db.close();

		// Returns 1 however many rows matched.
		return 1;
	}

	// 新增參數指定要寫入的物件
	public long insertKind(String value) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		// New kinds start with premoney 0 and an empty pic; rate and sort stay NULL.
		cv.put("premoney", 0);
		cv.put("pic", "");

		// 執行新增與回傳結果
		DB = db.insert(KIND_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long insertKindIn(String value) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		// 執行新增與回傳結果
		DB = db.insert(IN_KIND_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long insertItem(String value) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		// The key itemText reaches the itemtext column because SQLite column names are
		// case-insensitive.
		cv.put("itemText", value);

		// 執行新增與回傳結果
		DB = db.insert(ITEM_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long insertKinds(Integer kindid, String value) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		// kindid is stored as given; no check is made that a matching row exists in KIND_TABLE.
		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		// 執行新增與回傳結果
		DB = db.insert(KINDS_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long insertKindsIn(Integer kindid, String value) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		// 執行新增與回傳結果
		DB = db.insert(IN_KINDS_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long insertAcc(String acctext, String rate, String note, String type) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;
		long DB;
		String s;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		// A rate for which main.parseFloat returns 0 is stored as "1"; any other rate is kept as
		// given, e.g. "0" becomes "1" and "32.5" stays "32.5".
		if (main.parseFloat(rate) == 0) {
			s = "1";
		} else {
			s = rate;
		}

		// The mixed-case keys resolve to the lowercase schema columns; accMoney and accInit start
		// at 0, and accSort stays NULL.
		cv.put("accText", acctext);
		cv.put("accRate", s);
		cv.put("accNote", note);
		cv.put("accPic", type);
		cv.put("accMoney", 0);
		cv.put("accInit", 0);

		DB = db.insert(ACC_TABLE, null, cv);

		db.close();

		return DB;
	}

	// 新增參數指定要寫入的物件
	public long updateAcc(String _ID, String acctext, String rate, String note,
			String type) {
		// 建立準備寫入資料的ContentValues物件
		SQLiteDatabase db;

		// 資料庫物件,寫入權限
		db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		String s;

		// Applies the same zero-to-"1" rate rule as insertAcc; accMoney, accInit and accSort are
		// left unchanged.
		if (main.parseFloat(rate) == 0) {
			s = "1";
		} else {
			s = rate;
		}

		cv.put("accText", acctext);
		cv.put("accRate", s);
		cv.put("accNote", note);
		cv.put("accPic", type);

		// 設定修改資料的條件為編號
		// 格式為"欄位名稱=資料"
		String where = FIELD_id + " = ?";
		// 設定where參數的值
		String[] whereValue = { _ID };

		// 執行修改資料
		db.update(ACC_TABLE, cv, where, whereValue);
		db.close();

		return 1;
	}

	/**
	 * Works on any of the seven tables because each declares _id; if no row matches, nothing is
	 * deleted.
	 */
	public void delete(String TABLE_NAME, int id) {
		SQLiteDatabase db;
		db = this.getWritableDatabase();

		// 設定條件為id
		// 格式為"欄位名稱=資料"
		String where = FIELD_id + " = ?";
		// 設定where參數的值
		String[] whereValue = { Integer.toString(id) };

		// 執行刪除資料
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}

	/**
	 * Sets one arbitrary column, stored as text, on the row with the given _id in the named table.
	 */
	public void update(String TABLE_NAME, int id, String field, String value) {
		SQLiteDatabase db;
		db = this.getWritableDatabase();

		// 設定修改資料的條件為編號
		// 格式為"欄位名稱=資料"
		String where = FIELD_id + " = ?";
		// 設定where參數的值
		String[] whereValue = { Integer.toString(id) };

		// 建立準備修改資料的ContentValues物件
		ContentValues cv = new ContentValues();

		// 加入ContentValues物件包裝的修改資料
		// 第一個參數是欄位名稱,
		// 第二個參數是欄位的資料
		cv.put(field, value);

		// 執行修改資料
		db.update(TABLE_NAME, cv, where, whereValue);
		db.close();
	}

	/**
	 * Closes only the handle saved by select or DB.
	 */
	public void closedb() {
		commdb.close();
	}
}
