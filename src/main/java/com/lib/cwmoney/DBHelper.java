/*
 * Sets up and serves the SQLite database of a money-tracking app. It holds one table of money
 * records plus tables for expense kinds and subkinds, income kinds and subkinds, accounts and
 * items, and seeds them in English or Chinese depending on the database name read from resources.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade when
 * DATABASE_VERSION rises; the upgrade copies every row to temporary tables, rebuilds the schema
 * and restores the rows. Each write method opens a writable handle, makes one insert, update or
 * delete, and closes the handle. select and DB keep their handle in commdb instead, and closedb
 * closes it.
 */
package com.lib.cwmoney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Not final. The constructor overwrites it with the R.string.database resource, and onCreate
	 * reads it to choose the seed language. It is static, so every DBHelper shares the value that
	 * the most recent constructor set.
	 */
	public static String DATABASE_NAME = "cwmoney_db";
	/**
	 * Raising this number runs onUpgrade on existing installs. That rebuilds every table and puts
	 * the rows it held back.
	 */
	public static final int DATABASE_VERSION = 10009;

	// FIELD
	public static final String FIELD_id = "_id";
	/**
	 * Column names of rec_table, matching the CREATE statements in onCreate and CreateAll. i_money
	 * is declared text, so amounts are stored as strings. i_rev1 receives the Trans argument of
	 * insertOut and insertIn.
	 */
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
	public static final String FIELD_rev1 = "i_rev1";
	public static final String FIELD_rev2 = "i_rev2";
	public static final String FIELD_gps = "i_gps";

	// TABLE
	public static final String REC_TABLE = "rec_table";
	/**
	 * Names of the six lookup tables. A kinds table links each subkind to a row of its kind table
	 * through the kindid column.
	 */
	public static final String KIND_TABLE = "kind_table";
	public static final String KINDS_TABLE = "kinds_table";
	public static final String IN_KIND_TABLE = "in_kind_table";
	public static final String IN_KINDS_TABLE = "in_kinds_table";
	public static final String ACC_TABLE = "acc_table";
	public static final String ITEM_TABLE = "item_table";

	/** Every table, in the order that a backup copies them. */
	public static final String[] TABLES = { REC_TABLE, KIND_TABLE, KINDS_TABLE, IN_KIND_TABLE, IN_KINDS_TABLE,
			ACC_TABLE, ITEM_TABLE };

	/**
	 * The last handle opened by select or DB. It starts null, so closedb works only after one of
	 * those two has run.
	 */
	private SQLiteDatabase commdb;

	/**
	 * The resource string is the file name, and null selects the default cursor factory.
	 */
	public DBHelper(Context context) {
		super(context, context.getResources().getString(R.string.database),
				null, DATABASE_VERSION);

		// Setting this after super() is in time for onCreate. SQLiteOpenHelper opens the file, and
		// so creates it, only on the first getWritableDatabase or getReadableDatabase call.
		DATABASE_NAME = context.getResources().getString(R.string.database);
	}

	/**
	 * Runs when the database file is first created, and again from onUpgrade. It creates seven
	 * tables and then seeds 10 expense kinds, 41 subkinds, a set of accounts, 5 items, 2 income
	 * kinds and 7 income subkinds. During an upgrade, putRowsBack replaces these seeds with the
	 * rows that were kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// exec sql
		String sql = "";

		// Every rec_table column except _id is text or datetime. Amounts, kinds and accounts are
		// therefore all stored as strings.
		sql = "CREATE TABLE rec_table (_id INTEGER primary key autoincrement, "
				+ "i_money text, i_date datetime, "
				+ "i_kind Text, i_kinds Text, i_account Text, i_remark Text, "
				+ " i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text, i_rev2 Text)";
		db.execSQL(sql);

		// Expense kinds. Only kindtext, premoney and pic are seeded, so rate and sort start as
		// NULL.
		sql = "CREATE TABLE kind_table (_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text, sort Integer)";
		db.execSQL(sql);

		// Expense subkinds. kindid holds the _id of the parent kind_table row.
		sql = "CREATE TABLE kinds_table (_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		// Income kinds, with the same columns as kind_table.
		sql = "CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		// Income subkinds. kindid refers to an in_kind_table _id.
		sql = "CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		// Accounts. accrate and accnote are text; accmoney, accpic and accinit are integers.
		sql = "CREATE TABLE acc_table (_id INTEGER primary key autoincrement, "
				+ " acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER )";
		db.execSQL(sql);

		sql = "CREATE TABLE item_table (_id INTEGER primary key autoincrement, "
				+ " itemtext text)";
		db.execSQL(sql);

		// equalsIgnoreCase means "CWMONEY_DB_EN" also picks the English seeds. Any other name
		// falls through to the Chinese-label branch.
		if (DATABASE_NAME.equalsIgnoreCase("cwmoney_db_en")) {

			// One ContentValues is reused for every row. Each put replaces the earlier value under
			// the same key, so each kind row sets all three keys before its insert.
			ContentValues cv = new ContentValues();

			// 預設種類
			cv.put("kindtext", "Food&Drink");
			cv.put("premoney", 0);
			cv.put("pic", "k1");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Household");
			cv.put("premoney", 0);
			cv.put("pic", "k2");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Automobile");
			cv.put("premoney", 0);
			cv.put("pic", "k3");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Communications");
			cv.put("premoney", 0);
			cv.put("pic", "k4");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Entertainment");
			cv.put("premoney", 0);
			cv.put("pic", "k5");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Learning");
			cv.put("premoney", 0);
			cv.put("pic", "k6");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Gifts & Social");
			cv.put("premoney", 0);
			cv.put("pic", "k7");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Medicare");
			cv.put("premoney", 0);
			cv.put("pic", "k8");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Finance&Investment");
			cv.put("premoney", 0);
			cv.put("pic", "k9");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "Others");
			cv.put("premoney", 0);
			cv.put("pic", "k10");
			db.insert(KIND_TABLE, null, cv);

			// clear() drops kindtext, premoney and pic. The subkind rows below therefore carry
			// only kindid and kindstext and leave their other columns NULL.
			cv.clear();

			// 項目
			cv.put("kindid", 1);
			cv.put("kindstext", "Breakfast");
			db.insert(KINDS_TABLE, null, cv); // 1-1 早餐

			cv.put("kindstext", "Lunch");
			db.insert(KINDS_TABLE, null, cv); // 1-1 午餐

			cv.put("kindstext", "Dinner");
			db.insert(KINDS_TABLE, null, cv); // 1-1 晚餐

			cv.put("kindstext", "Tea,Drinks");
			db.insert(KINDS_TABLE, null, cv); // 1-1 菸酒茶飲料

			cv.put("kindstext", "Fruit&Snacks");
			db.insert(KINDS_TABLE, null, cv); // 1-1 水果零食

			cv.put("kindid", 2);
			cv.put("kindstext", "Daily Use");
			db.insert(KINDS_TABLE, null, cv); // 1-2 日常用品

			cv.put("kindstext", "Power&Water bill");
			db.insert(KINDS_TABLE, null, cv); // 1-2 水電瓦斯

			cv.put("kindstext", "Rent&Loan");
			db.insert(KINDS_TABLE, null, cv); // 1-2 房租房貸

			cv.put("kindid", 3);
			cv.put("kindstext", "Public transportation");
			db.insert(KINDS_TABLE, null, cv); // 1-3 公共交通費

			cv.put("kindstext", "Taxi");
			db.insert(KINDS_TABLE, null, cv); // 1-3 計程車費

			cv.put("kindstext", "Car gas");
			db.insert(KINDS_TABLE, null, cv); // 1-3 汽機車加油費

			cv.put("kindstext", "Train,Air Ticket");
			db.insert(KINDS_TABLE, null, cv); // 1-3 火車飛機費

			cv.put("kindid", 4);
			cv.put("kindstext", "Communication");
			db.insert(KINDS_TABLE, null, cv); // 1-4 電話費

			cv.put("kindstext", "Mobile");
			db.insert(KINDS_TABLE, null, cv); // 1-4 手機費

			cv.put("kindstext", "Internet");
			db.insert(KINDS_TABLE, null, cv); // 1-4 網路費

			cv.put("kindstext", "Cable TV");
			db.insert(KINDS_TABLE, null, cv); // 1-4 有線電視費

			cv.put("kindid", 5);
			cv.put("kindstext", "Sports");
			db.insert(KINDS_TABLE, null, cv); // 1-5 運動健身

			cv.put("kindstext", "Friends");
			db.insert(KINDS_TABLE, null, cv); // 1-5 朋友聚餐

			cv.put("kindstext", "Entertainment");
			db.insert(KINDS_TABLE, null, cv); // 1-5 休閒玩樂

			cv.put("kindstext", "Pets");
			db.insert(KINDS_TABLE, null, cv); // 1-5 寵物寶貝

			cv.put("kindstext", "Travel");
			db.insert(KINDS_TABLE, null, cv); // 1-5 旅遊度假

			cv.put("kindstext", "Luxury");
			db.insert(KINDS_TABLE, null, cv); // 1-5 奢侈敗家

			cv.put("kindid", 6);
			cv.put("kindstext", "Book&Mag.");
			db.insert(KINDS_TABLE, null, cv); // 1-6 書報雜誌

			cv.put("kindstext", "Education");
			db.insert(KINDS_TABLE, null, cv); // 1-6 上課進修

			cv.put("kindstext", "ELearning");
			db.insert(KINDS_TABLE, null, cv); // 1-6 網上學習

			cv.put("kindid", 7);
			cv.put("kindstext", "Gifts,Social");
			db.insert(KINDS_TABLE, null, cv); // 1-7 送禮請客

			cv.put("kindstext", "Family");
			db.insert(KINDS_TABLE, null, cv); // 1-7 尊親費用

			cv.put("kindstext", "Donation");
			db.insert(KINDS_TABLE, null, cv); // 1-7 慈善捐款

			cv.put("kindid", 8);
			cv.put("kindstext", "Sick&Medicine");
			db.insert(KINDS_TABLE, null, cv); // 1-8 生病醫療

			cv.put("kindstext", "Medical Insurance");
			db.insert(KINDS_TABLE, null, cv); // 1-8 勞健保費

			cv.put("kindstext", "Insurance");
			db.insert(KINDS_TABLE, null, cv); // 1-8 保險費用

			cv.put("kindstext", "Health Food");
			db.insert(KINDS_TABLE, null, cv); // 1-8 健康食品

			cv.put("kindstext", "Beauty Wellness");
			db.insert(KINDS_TABLE, null, cv); // 1-8 美容養生

			cv.put("kindid", 9);
			cv.put("kindstext", "Bank Fee");
			db.insert(KINDS_TABLE, null, cv); // 1-9 銀行手續

			cv.put("kindstext", "Investment");
			db.insert(KINDS_TABLE, null, cv); // 1-9 投資損益

			cv.put("kindstext", "Installment");
			db.insert(KINDS_TABLE, null, cv); // 1-9 分期付款

			cv.put("kindstext", "Tax Expense");
			db.insert(KINDS_TABLE, null, cv); // 1-9 稅捐支出

			cv.put("kindstext", "Fine");
			db.insert(KINDS_TABLE, null, cv); // 1-9 賠償罰款

			cv.put("kindid", 10);
			cv.put("kindstext", "Other");
			db.insert(KINDS_TABLE, null, cv); // 1-10 其他支出

			cv.put("kindstext", "Money Lost");
			db.insert(KINDS_TABLE, null, cv); // 1-10 遺失拾獲

			cv.put("kindstext", "Bad debt");
			db.insert(KINDS_TABLE, null, cv); // 1-10 呆帳損失

			cv.clear();

			// The mixed-case keys such as accText reach the lower-case acc_table columns because
			// SQLite column names are case-insensitive. Each account sets all six keys, so nothing
			// carries over from the previous row.
			cv.put("accText", "CASH");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 1);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "Credit Card(VISA)");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 3);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "Bank Card(CitiBank)");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 4);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "Value Card");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 5);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "Value Card(MRT)");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 5);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.clear();

			// 預設專案
			cv.put("itemText", "Default");
			// itemText is the only key, so each insert writes one item name.
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "Holiday");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "Wedding");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "Travel");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "Shopping");
			db.insert(ITEM_TABLE, null, cv);

			// 預設種類
			cv.clear();

			// Income kinds set only kindtext and pic. premoney, rate and sort stay NULL, unlike
			// the expense kinds, which store premoney 0.
			cv.put("kindtext", "Salary Income");
			cv.put("pic", "i1");
			db.insert(IN_KIND_TABLE, null, cv);

			cv.put("kindtext", "Other Income");
			cv.put("pic", "i2");
			db.insert(IN_KIND_TABLE, null, cv);

			cv.clear();

			// The first four income subkinds get kindid 1 and the last three get 2, following the
			// two in_kind_table rows just inserted.
			cv.put("kindid", 1);
			cv.put("kindstext", "Work Income");
			db.insert(IN_KINDS_TABLE, null, cv); // 薪水收入

			cv.put("kindstext", "Interest income");
			db.insert(IN_KINDS_TABLE, null, cv); // 利息收入

			cv.put("kindstext", "Parttime Earnings");
			db.insert(IN_KINDS_TABLE, null, cv); // 兼職收入

			cv.put("kindstext", "Bonus Income");
			db.insert(IN_KINDS_TABLE, null, cv); // 獎金收入

			cv.put("kindid", 2);
			cv.put("kindstext", "Gift Income");
			db.insert(IN_KINDS_TABLE, null, cv); // 禮金收入

			cv.put("kindstext", "Other Income");
			db.insert(IN_KINDS_TABLE, null, cv); // 意外收入

			cv.put("kindstext", "Investment Income");
			db.insert(IN_KINDS_TABLE, null, cv); // 投資收入

		} else {

			// Same layout as the English branch, with Chinese labels. The kind, subkind, item and
			// income counts match, but this branch seeds seven accounts instead of five.
			ContentValues cv = new ContentValues();

			// 預設種類
			cv.put("kindtext", "食品酒水");
			cv.put("premoney", 0);
			cv.put("pic", "k1");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "居家物業");
			cv.put("premoney", 0);
			cv.put("pic", "k2");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "行車交通");
			cv.put("premoney", 0);
			cv.put("pic", "k3");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "交流通訊");
			cv.put("premoney", 0);
			cv.put("pic", "k4");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "休閒娛樂");
			cv.put("premoney", 0);
			cv.put("pic", "k5");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "進修學習");
			cv.put("premoney", 0);
			cv.put("pic", "k6");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "人情往來");
			cv.put("premoney", 0);
			cv.put("pic", "k7");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "醫療保健");
			cv.put("premoney", 0);
			cv.put("pic", "k8");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "金融保險");
			cv.put("premoney", 0);
			cv.put("pic", "k9");
			db.insert(KIND_TABLE, null, cv);

			cv.put("kindtext", "其他雜項");
			cv.put("premoney", 0);
			cv.put("pic", "k10");
			db.insert(KIND_TABLE, null, cv);

			cv.clear();

			// 項目
			cv.put("kindid", 1);
			cv.put("kindstext", "早餐");
			db.insert(KINDS_TABLE, null, cv); // 1-1

			cv.put("kindstext", "午餐");
			db.insert(KINDS_TABLE, null, cv); // 1-1

			cv.put("kindstext", "晚餐");
			db.insert(KINDS_TABLE, null, cv); // 1-1

			cv.put("kindstext", "菸酒茶飲料");
			db.insert(KINDS_TABLE, null, cv); // 1-1

			cv.put("kindstext", "水果零食");
			db.insert(KINDS_TABLE, null, cv); // 1-1

			cv.put("kindid", 2);
			cv.put("kindstext", "日常用品");
			db.insert(KINDS_TABLE, null, cv); // 1-2

			cv.put("kindstext", "水電瓦斯");
			db.insert(KINDS_TABLE, null, cv); // 1-2

			cv.put("kindstext", "房租房貸");
			db.insert(KINDS_TABLE, null, cv); // 1-2

			cv.put("kindid", 3);
			cv.put("kindstext", "公共交通費");
			db.insert(KINDS_TABLE, null, cv); // 1-3

			cv.put("kindstext", "計程車費");
			db.insert(KINDS_TABLE, null, cv); // 1-3

			cv.put("kindstext", "汽機車加油費");
			db.insert(KINDS_TABLE, null, cv); // 1-3

			cv.put("kindstext", "火車飛機費");
			db.insert(KINDS_TABLE, null, cv); // 1-3

			cv.put("kindid", 4);
			cv.put("kindstext", "電話費");
			db.insert(KINDS_TABLE, null, cv); // 1-4

			cv.put("kindstext", "手機費");
			db.insert(KINDS_TABLE, null, cv); // 1-4

			cv.put("kindstext", "網路費");
			db.insert(KINDS_TABLE, null, cv); // 1-4

			cv.put("kindstext", "有線電視費");
			db.insert(KINDS_TABLE, null, cv); // 1-4

			cv.put("kindid", 5);
			cv.put("kindstext", "運動健身");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindstext", "朋友聚餐");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindstext", "休閒玩樂");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindstext", "寵物寶貝");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindstext", "旅遊度假");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindstext", "奢侈敗家");
			db.insert(KINDS_TABLE, null, cv); // 1-5

			cv.put("kindid", 6);
			cv.put("kindstext", "書報雜誌");
			db.insert(KINDS_TABLE, null, cv); // 1-6

			cv.put("kindstext", "上課進修");
			db.insert(KINDS_TABLE, null, cv); // 1-6

			cv.put("kindstext", "網上學習");
			db.insert(KINDS_TABLE, null, cv); // 1-6

			cv.put("kindid", 7);
			cv.put("kindstext", "送禮請客");
			db.insert(KINDS_TABLE, null, cv); // 1-7

			cv.put("kindstext", "尊親費用");
			db.insert(KINDS_TABLE, null, cv); // 1-7

			cv.put("kindstext", "慈善捐款");
			db.insert(KINDS_TABLE, null, cv); // 1-7

			cv.put("kindid", 8);
			cv.put("kindstext", "生病醫療");
			db.insert(KINDS_TABLE, null, cv); // 1-8

			cv.put("kindstext", "勞健保費");
			db.insert(KINDS_TABLE, null, cv); // 1-8

			cv.put("kindstext", "保險費用");
			db.insert(KINDS_TABLE, null, cv); // 1-8

			cv.put("kindstext", "健康食品");
			db.insert(KINDS_TABLE, null, cv); // 1-8

			cv.put("kindstext", "美容養生");
			db.insert(KINDS_TABLE, null, cv); // 1-8

			cv.put("kindid", 9);
			cv.put("kindstext", "銀行手續");
			db.insert(KINDS_TABLE, null, cv); // 1-9

			cv.put("kindstext", "投資損益");
			db.insert(KINDS_TABLE, null, cv); // 1-9

			cv.put("kindstext", "分期付款");
			db.insert(KINDS_TABLE, null, cv); // 1-9

			cv.put("kindstext", "稅捐支出");
			db.insert(KINDS_TABLE, null, cv); // 1-9

			cv.put("kindstext", "賠償罰款");
			db.insert(KINDS_TABLE, null, cv); // 1-9

			cv.put("kindid", 10);
			cv.put("kindstext", "其他支出");
			db.insert(KINDS_TABLE, null, cv); // 1-10

			cv.put("kindstext", "遺失拾獲");
			db.insert(KINDS_TABLE, null, cv); // 1-10

			cv.put("kindstext", "呆帳損失");
			db.insert(KINDS_TABLE, null, cv); // 1-10

			cv.clear();

			cv.put("accText", "現金");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 1);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "現金(人民幣)");
			// Two accounts in this branch store an accrate other than "1" and a non-empty accnote.
			// Every other seeded account has rate "1" and an empty note.
			cv.put("accRate", "4.4");
			cv.put("accNote", "2011/1/1");
			cv.put("accPic", 2);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "現金(美金)");
			cv.put("accRate", "30");
			cv.put("accNote", "2011/1/1");
			cv.put("accPic", 1);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "信用卡-台新卡");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 3);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "金融卡-銀行帳戶");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 4);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "悠遊卡");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 5);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.put("accText", "iCash卡");
			cv.put("accRate", "1");
			cv.put("accNote", "");
			cv.put("accPic", 5);
			cv.put("accInit", 0);
			cv.put("accMoney", 0);
			db.insert(ACC_TABLE, null, cv);

			cv.clear();

			// 預設專案
			cv.put("itemText", "無特別專案");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "出差");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "結婚籌備");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "出國旅遊");
			db.insert(ITEM_TABLE, null, cv);
			cv.put("itemText", "百貨周年慶");
			db.insert(ITEM_TABLE, null, cv);

			// 預設種類
			cv.clear();

			cv.put("kindtext", "工作收入");
			cv.put("pic", "i1");
			db.insert(IN_KIND_TABLE, null, cv);

			cv.put("kindtext", "其他收入");
			cv.put("pic", "i2");
			db.insert(IN_KIND_TABLE, null, cv);

			cv.clear();

			cv.put("kindid", 1);
			cv.put("kindstext", "薪水收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindstext", "利息收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindstext", "兼職收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindstext", "獎金收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindid", 2);
			cv.put("kindstext", "禮金收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindstext", "意外收入");
			db.insert(IN_KINDS_TABLE, null, cv);

			cv.put("kindstext", "投資收入");
			db.insert(IN_KINDS_TABLE, null, cv);

		}
	}

	/**
	 * Builds the same seven tables as onCreate but inserts no rows. A schema change has to be made
	 * here as well as in onCreate, or DropAll and onUpgrade will build different tables. There is
	 * no IF NOT EXISTS, so execSQL throws if any table is still present.
	 */
	public void CreateAll(SQLiteDatabase db) {
		String sql = "";

		sql = "CREATE TABLE rec_table (_id INTEGER primary key autoincrement, "
				+ "i_money text, i_date datetime, "
				+ "i_kind Text, i_kinds Text, i_account Text, i_remark Text, "
				+ " i_item Text, i_create datetime , i_type Text, i_photo Text, i_invoice Text, i_rev1 Text, i_gps Text, i_rev2 Text)";
		db.execSQL(sql);

		sql = "CREATE TABLE kind_table (_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text, sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE kinds_table (_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE in_kind_table (_id INTEGER primary key autoincrement, "
				+ " kindtext text,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE in_kinds_table (_id INTEGER primary key autoincrement, "
				+ " kindid INTEGER,kindstext TEXT,premoney Integer,rate text,pic text,sort Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE acc_table (_id INTEGER primary key autoincrement, "
				+ " acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER )";
		db.execSQL(sql);

		sql = "CREATE TABLE item_table (_id INTEGER primary key autoincrement, "
				+ " itemtext text)";
		db.execSQL(sql);
	}

	/**
	 * Drops every table and recreates them empty. Unlike onUpgrade, it keeps no rows and seeds
	 * nothing. The drop order does not matter because the schema declares no foreign keys.
	 */
	public void DropAll(SQLiteDatabase db) {
		String sql = "";

		sql = "DROP TABLE IF EXISTS rec_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS kind_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS kinds_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS acc_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS item_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS in_kind_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS in_kinds_table";
		db.execSQL(sql);

		CreateAll(db);
	}

	/**
	 * Ignores oldVersion and newVersion. Every upgrade rebuilds all tables through onCreate, and
	 * the rows that they held replace the seeds.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This copy has to come before the drops below, or there would be nothing left to copy.
		// SQLiteOpenHelper runs onUpgrade inside a transaction, so if any step throws, the
		// original tables remain.
		keepRows(db);
		// drop and 重新create
		String sql = "";

		sql = "DROP TABLE IF EXISTS rec_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS kind_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS kinds_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS acc_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS item_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS in_kind_table";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS in_kinds_table";
		db.execSQL(sql);

		// onCreate seeds the fresh tables, and putRowsBack then deletes those seeds and inserts
		// the kept rows. A table that was empty before the upgrade therefore ends up empty,
		// without seeds.
		onCreate(db);
		putRowsBack(db);
	}

	/** Copies the rows of every table into a temporary table of its own before a rebuild. */
	static void keepRows(SQLiteDatabase db) {
		// CREATE TABLE AS copies the data and the column order but not the primary key or
		// AUTOINCREMENT. Each table in TABLES must already exist and no old_ table may exist yet,
		// or execSQL throws SQLException. Temp tables belong to this connection only, so the
		// copies must be read back before it closes.
		for (String table : TABLES)
			db.execSQL("CREATE TEMP TABLE old_" + table + " AS SELECT * FROM " + table);
	}

	/** After a rebuild, puts the rows that keepRows copied back in place of any seeded rows. */
	static void putRowsBack(SQLiteDatabase db) {
		for (String table : TABLES) {
			// Removes the rows that onCreate just seeded, so restored rows are not mixed with
			// seeds.
			db.execSQL("DELETE FROM " + table);
			// SELECT * matches columns by position, so this needs the rebuilt table to have the
			// same columns in the same order as the old one. _id values are copied as stored, so
			// kindid values that point at kind rows still match.
			db.execSQL("INSERT INTO " + table + " SELECT * FROM old_" + table);
			// Dropping the copy lets a later keepRows create old_ tables with the same names
			// again.
			db.execSQL("DROP TABLE old_" + table);
		}
	}

	/**
	 * Returns every row and column of the named table. The caller owns the cursor, and commdb is
	 * set so that closedb can close the handle afterwards.
	 */
	public Cursor select(String TABLE_NAME) {
		commdb = this.getReadableDatabase();
		Cursor cursor = commdb.query(TABLE_NAME, null, null, null, null, null,
				null);
		return (cursor);
	}

	/**
	 * Returns the helper's database handle and records it in commdb.
	 */
	public SQLiteDatabase DB() {
		commdb = this.getReadableDatabase();
		return (commdb);
	}

	/**
	 * Writes a rec_table row with i_type "1" and Trans in i_rev1. It returns the new _id, or -1
	 * when SQLiteDatabase.insert fails, so the initial -1 is always replaced by insert's result.
	 */
	public long insertOut(String money, String dateval, String kind,
			String kinds, String account, String text, String item,
			String create, String Photo, String Invoice, String Gps,
			String Trans) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_money, money);
		cv.put(FIELD_date, dateval);
		cv.put(FIELD_kind, kind);
		cv.put(FIELD_kinds, kinds);
		cv.put(FIELD_account, account);
		cv.put(FIELD_remark, text);
		cv.put(FIELD_item, item);
		cv.put(FIELD_create, create);
		// i_type is "1" for rows written by insertOut and updateOut and "2" for rows written by
		// insertIn and updateIn.
		cv.put(FIELD_type, "1");
		cv.put(FIELD_photo, Photo);
		cv.put(FIELD_invoice, Invoice);
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);

		row = db.insert(REC_TABLE, null, cv);

		// The helper reopens the database on the next getWritableDatabase or getReadableDatabase
		// call.
		db.close(); // Closing database connection
		return row;
	}

	/**
	 * Overwrites every listed column of the row whose _id equals _ID and forces i_type to "1".
	 * i_rev1 is not in cv, so the Trans value stored at insert time is kept. The method always
	 * returns 1.
	 */
	public long updateOut(String _ID, String money, String dateval,
			String kind, String kinds, String account, String text,
			String item, String create, String Photo, String Invoice, String Gps) {
		SQLiteDatabase db = this.getWritableDatabase();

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

		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };
		db.update(REC_TABLE, cv, where, whereValue);

		db.close(); // Closing database connection

		return 1;
	}

	/**
	 * Income counterpart of insertOut. i_type is "2", i_invoice is stored as an empty string, and
	 * the result is the new _id or -1.
	 */
	public long insertIn(String money, String dateval, String kind,
			String kinds, String account, String text, String item,
			String create, String Photo, String InVoice, String Gps,
			String Trans) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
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
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);
		cv.put(FIELD_rev1, Trans);

		row = db.insert(REC_TABLE, null, cv);
		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Income counterpart of updateOut. It sets i_type to "2" and i_invoice to an empty string,
	 * keeps i_rev1, and always returns 1.
	 */
	public long updateIn(String _ID, String money, String dateval,
			String kind, String kinds, String account, String text,
			String item, String create, String Photo, String Gps) {
		SQLiteDatabase db = this.getWritableDatabase();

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
		cv.put(FIELD_invoice, "");
		cv.put(FIELD_gps, Gps);

		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };
		db.update(REC_TABLE, cv, where, whereValue);

		db.close(); // Closing database connection

		return 1;
	}

	/**
	 * Adds an expense kind with premoney 0. The returned _id is the value to pass as kindid to
	 * insertKinds for its subkinds.
	 */
	public long insertKind(String value, String icon) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		cv.put("premoney", 0);
		cv.put("pic", icon);

		row = db.insert(KIND_TABLE, null, cv);
		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Adds an income kind to in_kind_table. The returned _id is the kindid that insertKindsIn
	 * takes.
	 */
	public long insertKindIn(String value, String icon) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindtext", value);
		cv.put("premoney", 0);
		cv.put("pic", icon);
		row = db.insert(IN_KIND_TABLE, null, cv);
		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Adds one item name and returns its _id, or -1 if the insert fails.
	 */
	public long insertItem(String value) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("itemText", value);

		row = db.insert(ITEM_TABLE, null, cv);
		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Adds an expense subkind under kindid with premoney 0 and pic set to an empty string, where
	 * seeded subkinds have NULL.
	 */
	public long insertKinds(Integer kindid, String value) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		row = db.insert(KINDS_TABLE, null, cv);

		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Income counterpart of insertKinds, writing to in_kinds_table.
	 */
	public long insertKindsIn(Integer kindid, String value) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("kindid", kindid);
		cv.put("kindstext", value);
		cv.put("premoney", 0);
		cv.put("pic", "");

		row = db.insert(IN_KINDS_TABLE, null, cv);

		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Adds an account with accmoney and accinit starting at 0. type is stored in accpic, which is
	 * an integer column.
	 */
	public long insertAcc(String acctext, String rate, String note, String type) {
		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// A rate that main.parseFloat reads as zero is stored as "1". For example, a rate of "0"
		// is saved as "1", while "30" is saved unchanged.
		if (main.parseFloat(rate) == 0) {
			rate = "1";
		}

		cv.put("accText", acctext);
		cv.put("accRate", rate);
		cv.put("accNote", note);
		cv.put("accPic", type);
		cv.put("accMoney", 0);
		cv.put("accInit", 0);

		row = db.insert(ACC_TABLE, null, cv);

		db.close(); // Closing database connection

		return row;
	}

	/**
	 * Changes only the name, rate, note and pic of the account whose _id equals _ID. accmoney,
	 * accinit and accsort keep their stored values. It applies the same zero-to-"1" rate rule as
	 * insertAcc and always returns 1.
	 */
	public long updateAcc(String _ID, String acctext, String rate,
			String note, String type) {
		SQLiteDatabase db = this.getWritableDatabase();

		if (main.parseFloat(rate) == 0) {
			rate = "1";
		}

		ContentValues cv = new ContentValues();

		cv.put("accText", acctext);
		cv.put("accRate", rate);
		cv.put("accNote", note);
		cv.put("accPic", type);

		String where = FIELD_id + " = ?";
		String[] whereValue = { _ID };

		db.update(ACC_TABLE, cv, where, whereValue);

		db.close(); // Closing database connection

		return 1;
	}

	/**
	 * Deletes the row with this _id from the given table. Only the id is bound as an argument; the
	 * table name is used as given. Subkind rows whose kindid pointed at a deleted kind stay,
	 * because the schema declares no cascade.
	 */
	public void delete(String TABLE_NAME, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);

		db.close(); // Closing database connection
	}

	/**
	 * Sets one column of one row to a string value. The table and column names are used as given,
	 * and only the id is bound.
	 */
	public void update(String TABLE_NAME, int id, String field, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(field, value);
		db.update(TABLE_NAME, cv, where, whereValue);

		db.close(); // Closing database connection
	}

	/**
	 * Closes the handle that select or DB last stored. Cursors opened from that handle cannot be
	 * read after this.
	 */
	public void closedb() {
		commdb.close();
	}
}
