/*
 * Shows a filtered list of bookkeeping records from rec_table, with a record count and a signed
 * total weighted by each account's rate. onCreate loads lookup rows (kinds, sub-kinds, income
 * kinds, accounts, items) into parallel lists. searchRec then turns a Bundle of criteria into one
 * SQL query and copies each result row into thirteen parallel recList* lists, which RecAdapter
 * draws. Taps and the context menu open edit screens or a map, or delete a row; edit results
 * return through onActivityResult, which patches the row at nowitem and recomputes the total. In
 * modes 1001 and 1003 a horizontal swipe starts a new RecView with the date range shifted by one
 * step.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecView extends Activity {
	/**
	 * The recList* lists are parallel: index i in every one of them describes the same displayed
	 * row, so every add, remove or clear must touch all thirteen together, as searchRec,
	 * removeitem and removeAll do.
	 */
	private List<Integer> recListID = new ArrayList<Integer>();
	private List<String>  recListType = new ArrayList<String>();
	private List<String>  recListItem = new ArrayList<String>();
	private List<String>  recListMoney = new ArrayList<String>();
	private List<String>  recListDate = new ArrayList<String>();
	private List<String>  recListKind = new ArrayList<String>();
	private List<String>  recListKinds = new ArrayList<String>();
	private List<String>  recListCreate = new ArrayList<String>();
	private List<String>  recListAcc = new ArrayList<String>();
	private List<String>  recListPic = new ArrayList<String>();
	private List<String>  recListGPS = new ArrayList<String>();
	private List<String>  recListRev1 = new ArrayList<String>();
	private List<Float>   recListRate = new ArrayList<Float>();
	
	/**
	 * Lookup for type 1 records, filled from kind_table: name from column 1, id from column 0,
	 * icon key from column 4. main.getStrByID is passed a parallel id list and value list to turn
	 * a stored id into one of these values.
	 */
	private List<String>  kindstr = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kind_pic = new ArrayList<String>();
	
	/**
	 * Sub-kind lookup for type 1 records; the name comes from column 2 of kinds_table, not column
	 * 1.
	 */
	private List<String>  kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	
	/**
	 * Account lookup from acc_table: name (column 1), id (column 0), balance string (column 4,
	 * adjusted on delete) and rate (column 2, multiplier for totals). Reloaded after every delete
	 * or edit so later balance changes start from the stored value.
	 */
	private List<String> accstr = new ArrayList<String>();
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accmoney = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	
	/**
	 * Kind and sub-kind lookups for type 2 records, read from in_kind_table and in_kinds_table
	 * with the same column layout as the type 1 tables.
	 */
	private List<String> kindstr_in = new ArrayList<String>();
	private List<Integer> kind_id_in = new ArrayList<Integer>();
	private List<String> kind_pic_in = new ArrayList<String>();
	
	private List<String>  kindsstr_in = new ArrayList<String>();
	private List<Integer> kinds_id_in = new ArrayList<Integer>();
	
	//bundle
	private String kind;
	private String kinds;
	private String startDate;
	private String endDate;
	private String account;
	private String item;
	private String trans;
	/**
	 * Index of the row last tapped or long-pressed. The context menu and onActivityResult act on
	 * this index, so it must be set before either runs.
	 */
	private Integer nowitem=-1;
	/**
	 * Filled by Bundle.getInt, which yields 0 when the key is absent; searchRec treats 0 as "no
	 * type filter".
	 */
	private Integer type;
	private String remark;
		
	Intent intent; 
	Bundle bundle; 
	Bundle savebundle; 

	
	public DBHelper MDB;
	public Cursor MCur;
	public Cursor MCur_Kind;
	public Cursor MCur_Kinds;
	public Cursor MCur_Item;
	public Cursor MCur_Acc;
	public Cursor MCur_KindIn;
	public Cursor MCur_KindsIn;
	
	private ListView recListView_group;
	public RecAdapter listadp;
	private Button btnBack;
	private Button btnSearch;
	private Button btnQuery;
	private Button btnSort;

	String str;
	private final String TEXT_ENCODING = "BIG5";
	
	//手勢
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	/**
	 * Stays 1000 unless the launch extras set it; only 1001 and 1003 turn on swipe navigation in
	 * searchRec.
	 */
	private int mode=1000;
	
	//輸入日期
	private StringBuilder startSBDate;
	private StringBuilder endSBDate;
	/**
	 * True when the date dialog opens at startup with no range; in that case Cancel closes the
	 * activity, because there is nothing to show.
	 */
	private Boolean endDlg=false;

	/**
	 * Index into sortField in searchRec: 0 date newest first, 1 date oldest first, 2 amount high
	 * to low, 3 amount low to high. This order must match the items in the sort dialog.
	 */
	private int sortIdx=0;
	/**
	 * Step offset passed to main.getDate or main.getMonth. A swipe moves it by 1 and passes the
	 * new value to the next RecView in its extras.
	 */
	private int dateAdd=0;

	/**
	 * Nonzero skips the password screen in onCreate.
	 */
	private int wedget=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		main.keyAppName = getPackageName().toString();
		main.setLang(this,main.keyLang);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.recview);
		
		// Shows the hint once and then stores keyAlert1 in the default preferences, so later
		// launches skip it.
		if (!main.keyAlert1) {
			main.mMakeTextToast(this,getResources().getString(R.string.rec_hint), true);
			SharedPreferences.Editor PE = sp.edit(); 
			PE.putBoolean("keyAlert1", true);
			PE.commit();
			main.keyAlert1=true;
		}
		
		
		LinearLayout layoutbg=(LinearLayout)findViewById(R.id.bg_recview);
		// getBG() returning -1 leaves the layout's own background. A resource that fails to apply
		// is ignored, and the default stays.
		if(layoutbg!=null && main.getBG()!=-1){
			try {
				layoutbg.setBackgroundResource(main.getBG());
			}
    		catch (Exception e) {
			}	
		}
		
		setTitle(getResources().getString(R.string.app_name)+"- "+ getResources().getString(R.string.rec_caption)); // 設定Activity title Bar的文字
		

		intent = getIntent();
		// The launch extras hold the search criteria. "kinds" is not read here; searchRec reads it
		// when it is given this bundle.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mode = bundle.getInt("mode");
			type = bundle.getInt("type");
			kind = bundle.getString("kind");			
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			account = bundle.getString("account");
			item = bundle.getString("item");
			trans = bundle.getString("trans");
			dateAdd = bundle.getInt("dateAdd");
			wedget = bundle.getInt("wedget");
			remark = bundle.getString("remark");
		}
		
		
		
		// The lookup lists must be loaded before any search, because searchRec and the adapter
		// resolve ids to names and icons through them.
		MDB = new DBHelper(this);

		MCur_Kind = MDB.select("kind_table");
		if (MCur_Kind.moveToFirst()) {
			do {
				kindstr.add(MCur_Kind.getString(1));
				kind_id.add(MCur_Kind.getInt(0));
				kind_pic.add(MCur_Kind.getString(4));
			} while (MCur_Kind.moveToNext());
		}		
		MCur_Kind.close();

		MCur_Kinds = MDB.select("kinds_table");
		if (MCur_Kinds.moveToFirst()) {
			do {
				kindsstr.add(MCur_Kinds.getString(2));
				kinds_id.add(MCur_Kinds.getInt(0));
			} while (MCur_Kinds.moveToNext());
		}		
		MCur_Kinds.close();

		MCur_KindIn = MDB.select("in_kind_table");
		if (MCur_KindIn.moveToFirst()) {
			do {
				kindstr_in.add(MCur_KindIn.getString(1));
				kind_id_in.add(MCur_KindIn.getInt(0));
				kind_pic_in.add(MCur_KindIn.getString(4));
			} while (MCur_KindIn.moveToNext());
		}		
		MCur_KindIn.close();

		MCur_KindsIn = MDB.select("in_kinds_table");
		if (MCur_KindsIn.moveToFirst()) {
			do {
				kindsstr_in.add(MCur_KindsIn.getString(2));
				kinds_id_in.add(MCur_KindsIn.getInt(0));
			} while (MCur_KindsIn.moveToNext());
		}		
		MCur_KindsIn.close();

		MCur_Acc = MDB.select("acc_table");
		if (MCur_Acc.moveToFirst()) {
			do {
				accstr.add(MCur_Acc.getString(1));
				acc_id.add(MCur_Acc.getInt(0));
				accmoney.add(MCur_Acc.getString(4));
				accrate.add(MCur_Acc.getString(2));
			} while (MCur_Acc.moveToNext());
		}
		MCur_Acc.close();

		MCur_Item = MDB.select("item_table");
		if (MCur_Item.moveToFirst()) {
			do {
				itemstr.add(MCur_Item.getString(1));
				item_id.add(MCur_Item.getInt(0));
			} while (MCur_Item.moveToNext());
		}
		MCur_Item.close();
		
		
		
		btnBack = (Button) findViewById(R.id.mBtnBack_rec);
		btnBack.setOnClickListener(OnBackClick);

		btnSearch = (Button) findViewById(R.id.mBtnSearch_rec);
		btnSearch.setOnClickListener(OnSearchClick);

		btnQuery = (Button) findViewById(R.id.mBtnQuery_rec);
		btnQuery.setOnClickListener(OnQueryClick);

		btnSort = (Button) findViewById(R.id.mBtnSort);
		btnSort.setOnClickListener(OnSortClick);

		// When a password is set and the launch is not from the widget, EmptyView runs first. The
		// search is deferred to onActivityResult with request 9001, which finishes this activity
		// unless that screen returns RESULT_OK.
		if (wedget==0 && !main.keyPWD.equalsIgnoreCase("") ){
			Intent i = new Intent();
			i.setClass(RecView.this, EmptyView.class);
			Bundle b = new Bundle();
			i.putExtras(b);
			startActivityForResult(i, 9001);		
		}
		else {
			// With no start date in the extras, the date dialog opens with endDialog true (Cancel
			// exits). Otherwise the extras are searched directly.
			if (startDate == null)
				checkSearch(true);
			else
				searchRec(this.bundle);
			MDB.close();
		}
	}


	/**
	 * Appends the matching records to the recList* lists; callers must clear the lists first
	 * (removeAll), except on the first run when they are empty. A non-null bundle replaces every
	 * criteria field, so any key it lacks becomes null (or 0 for type) and that filter is dropped.
	 * The bundle is kept in savebundle so a sort change can rerun the same query. With a null
	 * bundle, the current fields are used as they are.
	 */
	private void searchRec(Bundle bundle) {
		
		if (bundle != null) {
			type = bundle.getInt("type");
			kind = bundle.getString("kind");			
			kinds = bundle.getString("kinds");			
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			account = bundle.getString("account");
			item = bundle.getString("item");
			trans = bundle.getString("trans");
			dateAdd = bundle.getInt("dateAdd");
			wedget = bundle.getInt("wedget");
			remark = bundle.getString("remark");
			savebundle =bundle;
		}
		
		TextView rangetxt = (TextView) findViewById(R.id.queryRange);
		rangetxt.setText(getResources().getString(R.string.rec_range)+ startDate + "~"+ endDate);

		TextView querytxt = (TextView) findViewById(R.id.queryStr);
		querytxt.setText(getResources().getString(R.string.rec_cont));
		
		totaltxt = (TextView) findViewById(R.id.totalRec);
		totaltxt.setText(getResources().getString(R.string.rec_total));

		counttxt = (TextView) findViewById(R.id.totalCount);
		counttxt.setText("");

		SQLiteDatabase db = MDB.DB();
		// Selects all columns plus i_money cast to FLOAT as fMoney, so that the amount sorts as a
		// number and not as text. The _id >= 0 base condition lets each filter below start with "
		// and ".
		String sqlstr = "select *,CAST(" + "i_money"
				+ " AS FLOAT) as fMoney FROM " + "rec_table" 
				+ " WHERE " + " " + "_id" + " >=0 ";
		List<String> sqlArg = new ArrayList<String>();
		// 輸入條件 kind,kinds,type,remark
		querytxt.setText(getResources().getString(R.string.rec_cont));
		// Kind is bound as a ? argument. For types 1 and 2 the type is also written into the SQL
		// as a quoted literal, and the label is resolved from the matching lookup lists. Example:
		// kind "3", type 2 adds " and i_kind=? and i_type='2'", with argument "3", and the name
		// comes from kindstr_in. Type 0 adds no type condition and labels from the type 1 lists.
		if (kind != null) {
			sqlstr = sqlstr + " and " + "i_kind" + "=?";
			sqlArg.add(kind);
			if (type != 0) {
				if (type == 1) {
					sqlstr = sqlstr + " and " + "i_type" + "='"+ Integer.toString(type) + "'";
					querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_kind)+ main.getStrByID(kind_id,kindstr, Integer.parseInt(kind)) + " ");
				} else {
					sqlstr = sqlstr + " and " + "i_type" + "='"+ Integer.toString(type) + "'";
					querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_kind)+ main.getStrByID(kind_id_in,kindstr_in,Integer.parseInt(kind)) + " ");
				}
			} else
				querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_kind)+ main.getStrByID(kind_id, kindstr, Integer.parseInt(kind)) + " ");
		}

		// The sub-kind filter follows the same pattern as kind. When both are given, the i_type
		// condition is appended twice, which matches the same rows.
		if (kinds != null) {
			sqlstr = sqlstr + " and " + "i_kinds" + "=?";
			sqlArg.add(kinds);
			if (type != 0) {
				if (type == 1) {
					sqlstr = sqlstr + " and " + "i_type" + "='"+ Integer.toString(type) + "'";
					querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_skind)+ main.getStrByID(kinds_id,kindsstr, Integer.parseInt(kinds)) + " ");
				} else {
					sqlstr = sqlstr + " and " + "i_type" + "='"+ Integer.toString(type) + "'";
					querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_skind)+ main.getStrByID(kinds_id_in,kindsstr_in,Integer.parseInt(kinds)) + " ");
				}
			} else
				querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_skind)+ main.getStrByID(kinds_id, kindsstr, Integer.parseInt(kinds)) + " ");
		}

		// Dates are compared as strings. The range therefore holds only when stored dates use the
		// same year/month/day text layout as the strings checkSearch builds.
		if (startDate != null) {
			sqlstr = sqlstr + " and " + "i_date" + ">=?";
			sqlArg.add(startDate);
		}
				
		if (endDate != null) {
			sqlstr = sqlstr + " and " + "i_date" + "<=?";
			sqlArg.add(endDate);
		}
		
		// account and item hold ids as strings. They are bound as arguments and parsed to int only
		// to look up the label.
		if (account != null) {
			sqlstr = sqlstr + " and " + "i_account" + "=?";
			sqlArg.add(account);
			querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_acc)
					+ main.getStrByID(acc_id, accstr,Integer.parseInt(account)) + " ");			
		}
		if (item != null) {
			sqlstr = sqlstr + " and " + "i_item" + "=?";
			sqlArg.add(item);
			querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_item)
					+ main.getStrByID(item_id, itemstr,Integer.parseInt(item)) + " ");			
		}

		// Single quotes are doubled so the text stays inside the SQL string literal. Example:
		// O'Neil becomes 'O''Neil'. LIKE '%...%' matches the text anywhere in i_remark.
		if (remark != null) {
			String remarktxt = remark.replaceAll("'", "''");
			sqlstr = sqlstr + " and " + "i_remark" + " LIKE '%"+ remarktxt + "%'";
			querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_remark) + remark + " ");			
		}

		// When trans is set, only rows whose i_rev1 is '1' are listed; the value of trans itself
		// is not used.
		if (trans != null) {
			sqlstr = sqlstr + " and " + "i_rev1" + "='1'";
			querytxt.setText(querytxt.getText().toString()+ getResources().getString(R.string.rec_trans));			
		}

		String[] sortField = { "i_date" +" desc,"+"i_create"+" desc", "i_date" +","+"i_create", " fMoney desc", " fMoney" };
		sqlstr = sqlstr	+ " order by " + sortField[sortIdx] ;

		// The arguments are in the order their ? marks were appended: kind, kinds, startDate,
		// endDate, account, item.
		MCur = db.rawQuery(sqlstr, sqlArg.toArray(new String[sqlArg.size()]));

		float totalMoney = 0;
		long totalCount = 0;

		if (MCur.moveToFirst()) {
			do {
				// Column 12 is i_rev1, which marks a transfer with 1. When main.keyTrans is on and
				// this is not a transfer search, those rows are hidden. Inside a do-while,
				// continue jumps to the moveToNext() condition, so the cursor still advances.
				int rev1 = MCur.getInt(12);
				if(main.keyTrans && rev1==1 && trans==null) continue;
					
				recListID.add(MCur.getInt(0));
				// Column 5 is the account id and column 6 is text appended after the account name.
				// Example: account "Cash" with text "lunch" gives "Cash ,lunch".
				String Mstr = main.getStrByID(acc_id, accstr,MCur.getInt(5));
				if(!MCur.getString(6).equalsIgnoreCase("") ) Mstr=Mstr+" ,"+MCur.getString(6);
				recListMoney.add(MCur.getString(1));
				recListDate.add(MCur.getString(2));
				recListItem.add(Mstr);
				recListType.add(MCur.getString(9));
				recListAcc.add(MCur.getString(5));
				recListGPS.add(MCur.getString(13));
				recListRev1.add(MCur.getString(12));
				recListCreate.add(MCur.getString(8));
				// A rate of 0 is treated as 1 so the amount still counts. Example: amount "100",
				// rate 0.5, type 1 subtracts 50 from the total; the same row with type 2 adds 50.
				float rate = main.parseFloat(main.getStrByID(acc_id,accrate, MCur.getInt(5)));
				if (rate==0) rate=1;
				recListRate.add(rate);
				if (MCur.getString(9).equalsIgnoreCase("1")) {
					recListKind.add(main.getStrByID(kind_id, kindstr,MCur.getInt(3)));
					recListKinds.add(main.getStrByID(kinds_id, kindsstr,MCur.getInt(4)));
					recListPic.add(main.getStrByID(kind_id, kind_pic,MCur.getInt(3)));
					totalMoney -= main.parseFloat(MCur.getString(1))*rate;
				}
				if (MCur.getString(9).equalsIgnoreCase("2")) {
					recListKind.add(main.getStrByID(kind_id_in, kindstr_in,MCur.getInt(3)));
					recListKinds.add(main.getStrByID(kinds_id_in, kindsstr_in,MCur.getInt(4)));
					recListPic.add(main.getStrByID(kind_id_in, kind_pic_in,MCur.getInt(3)));
					totalMoney += main.parseFloat(MCur.getString(1))*rate;
				}
				// Counts only rows kept in the list, so hidden transfer rows are not counted.
				totalCount++;
			} while (MCur.moveToNext());
		}

		// All data has been copied into the lists, so the cursor and database can close. The
		// adapter reads only the lists.
		MCur.close();
		db.close();

		recListView_group = (ListView) findViewById(R.id.reclist);
		listadp = new RecAdapter(this);
		recListView_group.setAdapter(listadp);
		
		// Swipe paging is attached only in the modes that page by day (1001) or by month (1003).
		if (mode == 1001 || mode ==1003){
			gestureDetector = new GestureDetector(new myGestureListener());
			
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
				
			recListView_group.setOnTouchListener(gestureListener);
		}
		
		recListView_group.setOnItemClickListener(onRecItemClick);
		
		recListView_group.setOnItemLongClickListener(onRecLongItemClick);
		// Registering the list makes a long press open the context menu. onRecLongItemClick
		// returns false so that the menu still appears after it records the position.
		registerForContextMenu(recListView_group);

		counttxt
				.setText(getResources()
						.getString(R.string.rec_rec)
						+ main.float2Str("",totalCount));
		totaltxt.setText(getResources().getString(R.string.rec_total) + main.keySign + " "+ main.float2Str("",totalMoney));

		if (totalCount == 0) {
			main.mMakeTextToast(this,getResources().getString(R.string.rec_nodata), false);
		}

	}

	/**
	 * The item ids are those added in onCreateContextMenu: 0 edit, 1 delete, 2 map. All three act
	 * on nowitem, which the long-click listener sets before the menu opens.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Passes the row's GPS string and a caption of date, sub-kind and amount to CashMapView.
		// This uses request code 1001, the same code as an edit of a type 1 record.
		if(item.getItemId() == 2){
			
			Intent intent = new Intent();
			intent.setClass(RecView.this,CashMapView.class);
			Bundle bundle = new Bundle();
			bundle.putString("GPSXY",recListGPS.get(nowitem));	
			bundle.putString("GPSMSG",recListDate.get(nowitem)+" "+recListKinds.get(nowitem)+" ($ "+recListMoney.get(nowitem)+")" ); 
			intent.putExtras(bundle);

			startActivityForResult(intent,1001);	
		}

		// Transfer rows (rev1 "1") cannot be edited here; a toast explains this. Type 1 opens
		// OutView with request 1001, and anything else opens InView with request 1002. Both get
		// mode "1" and the record id as a string.
		if(item.getItemId() == 0){
			
			if(recListRev1.get(nowitem)!=null && recListRev1.get(nowitem).toString().equalsIgnoreCase("1")){
				main.mMakeTextToast(RecView.this,getResources().getString(R.string.rec_traninfo), false);
				return false;
			}
			else if(recListType.get(nowitem).equalsIgnoreCase("1")){
				Intent intent = new Intent();
				intent.setClass(RecView.this,OutView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);

				startActivityForResult(intent,1001);	
			}
			else {
				Intent intent = new Intent();
				intent.setClass(RecView.this,InView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);

				startActivityForResult(intent,1002);	
			}
			
		}
		
		// Undoes the record's effect on its account balance before deleting it. A type 1 amount is
		// added back and a type 2 amount is subtracted, with no rate applied. Example: cached
		// balance 500 and a type 1 record of 120 give 620. delindex is read first because
		// removeitem shifts every list.
		if(item.getItemId() == 1){
			int delindex = recListID.get(nowitem);
			Float totalMoney;
			String recmoney = recListMoney.get(nowitem);
			if(recListType.get(nowitem).equalsIgnoreCase("1")){
				totalMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem))))+main.parseFloat(recmoney);
				MDB.update("acc_table",Integer.parseInt(recListAcc.get(nowitem)), "accMoney",Float.toString(totalMoney));
			}
			
			if(recListType.get(nowitem).equalsIgnoreCase("2")){
				totalMoney = main.parseFloat(main.getStrByID(acc_id, accmoney, Integer.parseInt(recListAcc.get(nowitem))))-main.parseFloat(recmoney);
				MDB.update("acc_table",Integer.parseInt(recListAcc.get(nowitem)), "accMoney",Float.toString(totalMoney));
			}
					
			listadp.removeitem(nowitem);
			MDB.delete("rec_table", delindex);
			Toast.makeText(this,getResources().getString(R.string.rec_delete1),Toast.LENGTH_SHORT).show();

			// Reloads the account lists so the cached balances include the update just written. A
			// second delete then starts from the new value.
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();
			MCur_Acc = MDB.select("acc_table");
			if (MCur_Acc.moveToFirst()) {
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));
				} while (MCur_Acc.moveToNext());
			}
			MCur_Acc.close();
			MDB.close();
			// Recomputes the total from the remaining rows with the same sign and rate rules as
			// searchRec. The count comes from the adapter, which equals the list size.
			float tMoney = 0;
			for(int i=0;i<recListID.size();i++){
				if(recListType.get(i).equalsIgnoreCase("1")){
					float mm=main.parseFloat(recListMoney.get(i));
					tMoney -= mm*recListRate.get(i);
				}
				else{
					float mm=main.parseFloat(recListMoney.get(i));
					tMoney += mm*recListRate.get(i);
				}
			}

			counttxt
			.setText(getResources().getString(
					R.string.rec_rec)
					+ main.float2Str("",listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " "
							+ main.float2Str("",tMoney));
			
			listadp.notifyDataSetChanged();
			
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		// The item ids 0, 1 and 2 are the ones onContextItemSelected switches on; keep them in
		// step.
		contextMenu.add(0, 0, 0, getResources().getString(R.string.rec_menu1));
		contextMenu.add(0, 1, 0, getResources().getString(R.string.rec_menu2));
		contextMenu.add(0, 2, 0, getResources().getString(R.string.rec_menu3));
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request 9001 is the password screen: any result other than RESULT_OK closes the
		// activity, and RESULT_OK continues with the same start path as onCreate.
		if (requestCode==9001 && resultCode != RESULT_OK) finish();
		if (requestCode==9001 && resultCode == RESULT_OK) {
			if (startDate == null)
				checkSearch(true);
			else
				searchRec(this.bundle);
			MDB.close();
		}

		// A type 1 record came back edited. Accounts are reloaded first because the new account's
		// name and rate are needed to rebuild the row. The row at nowitem is then patched from the
		// result extras instead of running the query again. Its id, type, creation time and rev1
		// stay as they were.
		if (requestCode==1001 && resultCode == RESULT_OK) {
			
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();
			MCur_Acc = MDB.select("acc_table");
			if (MCur_Acc.moveToFirst()) {
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));
				} while (MCur_Acc.moveToNext());
			}
			MCur_Acc.close();
			MDB.close();

			float totalMoney;
			Bundle bundle = data.getExtras();
			String _ID = bundle.getString("_ID");
			String t_Money = bundle.getString("Money");
			String t_Date = bundle.getString("Date");
			String t_Kind = Integer.toString(bundle.getInt("Kind"));
			String t_Kinds = Integer.toString(bundle.getInt("Kinds"));
			String t_Account = Integer.toString(bundle.getInt("Account"));
			String t_Remark = bundle.getString("Remark");
			String t_Item = Integer.toString(bundle.getInt("Item"));
			String t_Photo = bundle.getString("Photo");
			String t_Invoice = bundle.getString("Invoice");
			String t_Gps = bundle.getString("GPS");
			
			recListAcc.set(nowitem, t_Account);
			recListMoney.set(nowitem, t_Money);
			// The "0" prefix keeps Integer.parseInt's result unchanged for digit strings. An
			// absent int extra arrives as 0, which becomes "00" and parses to 0. Example: "7"
			// becomes "07", which is 7.
			recListKind.set(nowitem, main.getStrByID(kind_id, kindstr, Integer.parseInt("0"+t_Kind)));
			recListKinds.set(nowitem, main.getStrByID(kinds_id, kindsstr, Integer.parseInt("0"+t_Kinds)));
			recListDate.set(nowitem, t_Date);
			String Mstr = main.getStrByID(acc_id, accstr,Integer.parseInt("0"+t_Account));
			if(!t_Remark.equalsIgnoreCase("") ) Mstr=Mstr+" ,"+t_Remark;
			recListItem.set(nowitem, Mstr);
			recListPic.set(nowitem, main.getStrByID(kind_id, kind_pic,Integer.parseInt("0"+t_Kind)));
			recListGPS.set(nowitem, t_Gps);
			// As in searchRec, a missing or unparsable rate counts as 1.
			float rate = main.parseFloat(main.getStrByID(acc_id, accrate, Integer.parseInt("0"+t_Account)).toString());
			recListRate.set(nowitem, rate == 0 ? 1 : rate);
			listadp.notifyDataSetChanged();
			
			// Recomputes the total over all rows, because the edit may have changed the amount,
			// the account or the rate.
			totalMoney = 0;
			for(int i=0;i<recListID.size();i++){
				if(recListType.get(i).equalsIgnoreCase("1")){
					totalMoney -= main.parseFloat(recListMoney.get(i))*recListRate.get(i); 
				}
				else{
					totalMoney += main.parseFloat(recListMoney.get(i))*recListRate.get(i);
				}
			}
			counttxt
			.setText(getResources().getString(
					R.string.rec_rec)
					+ main.float2Str("",listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)+ main.keySign + " "
							+ main.float2Str("",totalMoney));
		}
		
		// Same patching as request 1001, but for a type 2 record, so names and icons come from the
		// in_ lookup lists.
		if (requestCode==1002 && resultCode == RESULT_OK) {
			float totalMoney;
			Bundle bundle = data.getExtras();
			String _ID = bundle.getString("_ID");
			String t_Money = bundle.getString("Money");
			String t_Date = bundle.getString("Date");
			String t_Kind = Integer.toString(bundle.getInt("Kind"));
			String t_Kinds = Integer.toString(bundle.getInt("Kinds"));
			String t_Account = Integer.toString(bundle.getInt("Account"));
			String t_Remark = bundle.getString("Remark");
			String t_Item = Integer.toString(bundle.getInt("Item"));
			String t_Photo = bundle.getString("Photo");
			String t_Gps = bundle.getString("GPS");
			
			accstr.clear();
			acc_id.clear();
			accmoney.clear();
			accrate.clear();
			MCur_Acc = MDB.select("acc_table");
			if (MCur_Acc.moveToFirst()) {
				do {
					accstr.add(MCur_Acc.getString(1));
					acc_id.add(MCur_Acc.getInt(0));
					accmoney.add(MCur_Acc.getString(4));
					accrate.add(MCur_Acc.getString(2));
				} while (MCur_Acc.moveToNext());
			}
			MCur_Acc.close();
			MDB.close();
			
			recListAcc.set(nowitem, t_Account);
			recListMoney.set(nowitem, t_Money);
			recListKind.set(nowitem, main.getStrByID(kind_id_in, kindstr_in, Integer.parseInt("0"+t_Kind)));
			recListKinds.set(nowitem, main.getStrByID(kinds_id_in, kindsstr_in, Integer.parseInt("0"+t_Kinds)));
			recListDate.set(nowitem, t_Date);
			String Mstr = main.getStrByID(acc_id, accstr,Integer.parseInt("0"+t_Account));
			if(!t_Remark.equalsIgnoreCase("") ) Mstr=Mstr+" ,"+t_Remark;
			recListItem.set(nowitem, Mstr);
			recListPic.set(nowitem, main.getStrByID(kind_id_in, kind_pic_in,Integer.parseInt("0"+t_Kind)));
			recListGPS.set(nowitem, t_Gps);
			float rate = main.parseFloat(main.getStrByID(acc_id, accrate, Integer.parseInt("0"+t_Account)).toString());
			recListRate.set(nowitem, rate == 0 ? 1 : rate);
			listadp.notifyDataSetChanged();
			
			totalMoney = 0;
			for(int i=0;i<recListID.size();i++){
				if(recListType.get(i).equalsIgnoreCase("1")){
					totalMoney -= main.parseFloat(recListMoney.get(i))*recListRate.get(i); 
				}
				else{
					totalMoney += main.parseFloat(recListMoney.get(i))*recListRate.get(i);
				}
			}
			counttxt.setText(getResources().getString(R.string.rec_rec)+main.float2Str("",	listadp.getCount()));
			totaltxt.setText(getResources().getString(R.string.rec_total)
					+ main.keySign + " "
					+ main.float2Str("",totalMoney));
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns RESULT_OK with the launching intent to the caller, vibrating first if main.keyVib is
	 * on.
	 */
	private Button.OnClickListener OnBackClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(main.keyVib)
    		{ 
    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			myVibrator.vibrate(main.vibrate);
    		}				

			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Reopens the date dialog with endDialog false, so Cancel here keeps the current list.
	 */
	private Button.OnClickListener OnSearchClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(main.keyVib)
    		{ 
    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			myVibrator.vibrate(main.vibrate);
    		}				
			
			checkSearch(false);
		}
	};

	private TextView counttxt;
	private TextView totaltxt;
	
	/**
	 * Asks for text and searches i_remark within the current date range. The new bundle carries
	 * only the dates and the remark, so searchRec drops the kind, account, item, trans and type
	 * filters.
	 */
	private Button.OnClickListener OnQueryClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(main.keyVib)
    		{ 
    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			myVibrator.vibrate(main.vibrate);
    		}				
			
			LayoutInflater factory = LayoutInflater.from(RecView.this);
			final View textEntryView = factory.inflate(R.layout.datainput, null);
			final EditText inputtxt = (EditText) textEntryView
					.findViewById(R.id.input);
			final TextView inputtitle = (TextView) textEntryView
					.findViewById(R.id.inputtitle);

			inputtitle.setText(getResources().getString(R.string.rec_schmemo));
			new AlertDialog.Builder(RecView.this)
					.setTitle("Input")
					.setView(textEntryView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String searchtext = inputtxt.getText()
											.toString();

									Bundle bundle = new Bundle();
									bundle.clear();
									
									if (startDate != null)
										bundle.putString("startDate", startDate);
									if (endDate != null)
										bundle.putString("endDate", endDate);
									
									bundle.putString("remark", searchtext);
																		

									// The lists must be emptied before searching again, because
									// searchRec appends to them.
									if(listadp!=null) 
										listadp.removeAll();
									searchRec(bundle);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			v.setVisibility(Button.VISIBLE);

		}
	};


	
	/**
	 * Opens a single-choice dialog with sortIdx preselected. Picking an entry stores the new index
	 * and reruns the last search from savebundle, so the criteria stay and only the order changes.
	 */
	private Button.OnClickListener OnSortClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(main.keyVib)
    		{ 
    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			myVibrator.vibrate(main.vibrate);
    		}				
			
			List<String> items = new ArrayList<String>();
			items.add(getResources().getString(R.string.rec_sort1));
			items.add(getResources().getString(R.string.rec_sort2));
			items.add(getResources().getString(R.string.rec_sort3));
			items.add(getResources().getString(R.string.rec_sort4));

			final CharSequence[] item = items.toArray(new String[items.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(RecView.this);
			alert.setSingleChoiceItems(item, sortIdx, new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog,int item)  {
			    	sortIdx = item;
			    	if(listadp!=null) listadp.removeAll();
			    	searchRec(savebundle);
			        dialog.cancel();
			    }
			});
			alert.setTitle(getResources().getString(R.string.rec_sorttitle));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int id)  {
			        dialog.cancel();
			    }
			});
			AlertDialog ad = alert.create();
			ad.show();

		}
	};

	/* 載入資料到ListView */
	public class RecAdapter extends BaseAdapter {

		/**
		 * RecAdapter holds no rows of its own and reads the outer recList* lists by position. Any
		 * change to those lists must be followed by notifyDataSetChanged.
		 */
		private LayoutInflater mInflater;

		public RecAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return recListID.size();
		}

		/**
		 * getItem returns the record's database id, while getItemId returns only the position.
		 */
		@Override
		public Object getItem(int position) {
			return recListID.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view and its cached ViewHolder when one is given. Type "2" rows show the
		 * amount in blue with main.keyIn and an icon from main.getImageIn. Type "1" rows show it
		 * in red with main.keyOut and an icon from main.getImage.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rec_layout, null);
				holder = new ViewHolder();
				holder.field1_value = (TextView) convertView
						.findViewById(R.id.fName);
				holder.field2_value = (TextView) convertView
						.findViewById(R.id.fMoney);
				holder.field3_value = (TextView) convertView
						.findViewById(R.id.fDate);
				holder.field4_value = (TextView) convertView
						.findViewById(R.id.fKind);
				holder.Icon = (ImageView) convertView.findViewById(R.id.fIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.field1_value.setText(recListItem.get(position).toString());
			holder.field3_value.setText(recListDate.get(position).toString());
			holder.field4_value.setText(recListKinds.get(position).toString());

			if (recListType.get(position).toString().equalsIgnoreCase("2")) {
				holder.field2_value.setTextColor(getResources()
						.getColor(R.color.blue));
				holder.field2_value.setText(main.keyIn + " "+ main.keySign + " "+ recListMoney.get(position).toString());
				holder.Icon.setImageResource(main.getImageIn(recListPic.get(position).toString()));
			}
			if (recListType.get(position).toString().equalsIgnoreCase("1")) {
				holder.field2_value.setTextColor(getResources()
						.getColor(R.drawable.red));
				holder.field2_value.setText(main.keyOut + " "	+ main.keySign + " "+ recListMoney.get(position).toString());
				holder.Icon.setImageResource(main.getImage(recListPic.get(position).toString()));
			}
			return convertView;
		}

		/**
		 * A negative position is ignored. nowitem is -1 until a row has been tapped or
		 * long-pressed.
		 */
		public void removeitem(int position){
			if(position>=0){
				recListID.remove(position);
				recListType.remove(position);
				recListMoney.remove(position);
				recListItem.remove(position);
				recListDate.remove(position);
				recListRate.remove(position);
				recListKind.remove(position);
				recListKinds.remove(position);
				recListCreate.remove(position);
				recListAcc.remove(position);
				recListPic.remove(position);
				recListGPS.remove(position);
				recListRev1.remove(position);
				notifyDataSetChanged();
			}
		}
		
		public void refresh(){
			notifyDataSetChanged();
		}
		
		
		/**
		 * Empties every parallel list so the next searchRec starts from zero rows.
		 */
		public void removeAll(){
			recListID.clear();
			recListType.clear();
			recListMoney.clear();
			recListItem.clear();
			recListDate.clear();
			recListRate.clear();
			recListKind.clear();
			recListKinds.clear();
			recListCreate.clear();
			recListAcc.clear();
			recListPic.clear();
			recListGPS.clear();
			recListRev1.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Caches the row's child views so getView does not call findViewById on recycled views.
		 */
		private class ViewHolder {
			TextView field1_value;
			TextView field2_value;
			TextView field3_value;
			TextView field4_value;
			ImageView Icon;
		}
		
	}

	/**
	 * A plain tap behaves like the context menu's edit entry: transfer rows only show a toast, and
	 * other rows open OutView (1001) or InView (1002).
	 */
	private AdapterView.OnItemClickListener onRecItemClick = 
		new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			nowitem = position;
			if(main.keyVib)
    		{ 
    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			myVibrator.vibrate(main.vibrate);
    		}				


    		if(recListRev1.get(nowitem)!=null && recListRev1.get(nowitem).toString().equalsIgnoreCase("1"))
    			main.mMakeTextToast(RecView.this,getResources().getString(R.string.rec_traninfo), false);
    		else if(recListType.get(nowitem).equalsIgnoreCase("1")){
				Intent intent = new Intent();
				intent.setClass(RecView.this,OutView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);

				startActivityForResult(intent,1001);	
			}
			else {
				Intent intent = new Intent();
				intent.setClass(RecView.this,InView.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "1");
				bundle.putString("modeid", Integer.toString(recListID.get(nowitem)));
				intent.putExtras(bundle);

				startActivityForResult(intent,1002);	
			}
		} 
	};


	
	/**
	 * Only records the position for the context menu. Returning false lets the long press go on to
	 * open the menu.
	 */
	private AdapterView.OnItemLongClickListener onRecLongItemClick = 
		new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			nowitem = position;
			return   false;
		}
	};


	/**
	 * Shows a modal message with an OK button that only dismisses it.
	 */
	public static void messagebox(Context wnd, String str) {
		new AlertDialog.Builder(wnd).setTitle("Message").setMessage(str)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	
	/**
	 * Shows two date pickers with a default range built from main.keyMonthStart and
	 * main.keyMonthEnd. The start is day keyMonthStart (1 when 0) of the current month. The end is
	 * the last day of that month when keyMonthEnd is 0; otherwise it is day keyMonthEnd of the
	 * next month. Example: start 25, end 24, opened in March gives March 25 to April 24.
	 */
	private void checkSearch(Boolean endDialog) {
		LayoutInflater factory = LayoutInflater.from(RecView.this);
		final View textEntryView = factory.inflate(R.layout.searchinput, null);

		final DatePicker dt1 = (DatePicker) textEntryView.findViewById(R.id.s_startDate);
		final DatePicker dt2 = (DatePicker) textEntryView.findViewById(R.id.s_endDate);
		endDlg=endDialog;
		
		Calendar c = Calendar.getInstance();
		if (main.keyMonthStart == 0) 
			c.set(Calendar.DAY_OF_MONTH, 1);
		else
			c.set(Calendar.DAY_OF_MONTH, main.keyMonthStart);
		
		// Built now so that OK without touching the picker still sends the default start. The
		// picker listener replaces it on each change.
		startSBDate = new StringBuilder()
											// Month is 0 based so add 1
												.append(c.get(Calendar.YEAR)).append("/")
												.append(main.format(c.get(Calendar.MONTH) + 1)).append("/")
												.append(main.format(c.get(Calendar.DAY_OF_MONTH)));

		dt1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						startSBDate = new StringBuilder()
                        .append(year).append("/")
                        .append(main.format(monthOfYear + 1)).append("/")
                        .append(main.format(dayOfMonth));
				}
				});
		
		// This continues from the Calendar already set to the start day, so the end month is
		// counted from the start month. Month + 1 in December rolls into January of the next year
		// through Calendar's lenient set.
		if (main.keyMonthEnd == 0){
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		else{
			c.set(Calendar.DAY_OF_MONTH, main.keyMonthEnd);
			c.set(Calendar.MONTH, c.get(Calendar.MONTH)+1);
		}
		
		endSBDate = new StringBuilder()
									// Month is 0 based so add 1
										.append(c.get(Calendar.YEAR)).append("/")
										.append(main.format(c.get(Calendar.MONTH) + 1)).append("/")
										.append(main.format(c.get(Calendar.DAY_OF_MONTH)));

		dt2.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						endSBDate = new StringBuilder()
                        .append(year).append("/")
                        .append(main.format(monthOfYear + 1)).append("/")
                        .append(main.format(dayOfMonth));
				}
				});

		// On OK, the dates, plus item, account and trans if set, go to a new bundle. Kind,
		// sub-kind and remark are not carried over, so searchRec clears those filters. Cancel
		// finishes the activity only when endDlg is true.
		new AlertDialog.Builder(RecView.this)
				.setTitle(getResources().getString(R.string.rec_search)).setView(textEntryView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bundle bundle = new Bundle();
										
								bundle.putString("startDate", startSBDate.toString());
								bundle.putString("endDate", endSBDate.toString());

								if (item != null)
									bundle.putString("item", item.toString());
								if (account != null)
									bundle.putString("account", account);
								if (trans != null)
									bundle.putString("trans", trans);

								startDate = startSBDate.toString();
								endDate = endSBDate.toString();

								if(listadp!=null) listadp.removeAll();
								
								searchRec(bundle);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (endDlg) finish();
							}
				}).show();
	}

	
	@Override
	protected void finalize() {
		MDB.close();
	}

	/**
	 * A single Back press (repeat count 0) does the same as the Back button: RESULT_OK with the
	 * launching intent, then finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /** 監聽手勢 **/
    public class myGestureListener implements GestureDetector.OnGestureListener {
    	/**
    	 * The distances are in pixels, and velocityX from GestureDetector is in pixels per second.
    	 */
    	private static final int SWIPE_MIN_DISTANCE = 150;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    	private static final int SWIPE_MAX_OFF_PATH = 250;
    	
    	/**
    	 * Returning false here lets onTouch return false for the down event, so the ListView still
    	 * handles scrolling, taps and long presses itself.
    	 */
    	@Override
		public boolean onDown(MotionEvent e) {		
			return false;
		}
		/**
		 * A fling is ignored when its vertical drift exceeds SWIPE_MAX_OFF_PATH. Otherwise it must
		 * travel over SWIPE_MIN_DISTANCE horizontally, and velocityX must exceed
		 * SWIPE_THRESHOLD_VELOCITY.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			
				finish();
				
				if(main.keyVib)
	    		{ 
	    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    			myVibrator.vibrate(main.vibrate);
	    		}				

				Intent i = new Intent();
				i.setClass(RecView.this, RecView.class);
		
				// bundle is the launch extras and is non-null here, since mode can only be 1001 or
				// 1003 when it came from them. Its other criteria go unchanged to the new RecView.
				if(mode==1001) {
					dateAdd++;
					bundle.putInt("mode", mode);
					bundle.putString("startDate", main.getDate(0, dateAdd));
					bundle.putString("endDate", main.getDate(0, dateAdd));
					bundle.putInt("dateAdd", dateAdd);
				}
				// Month paging passes main.getMonth(2, ...) as the start and main.getMonth(3, ...)
				// as the end for the shifted offset.
				if(mode==1003) {
					dateAdd++;
					bundle.putInt("mode", mode);
					bundle.putString("startDate", main.getMonth(2, dateAdd));
					bundle.putString("endDate", main.getMonth(3, dateAdd));
					bundle.putInt("dateAdd", dateAdd);
				}

				i.putExtras(bundle);
				

				startActivityForResult(i, 2001);	
				
				finish();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					finish();
					if(main.keyVib)
		    		{ 
		    			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    			myVibrator.vibrate(main.vibrate);
		    		}				
					
					
					Intent i = new Intent();
					i.setClass(RecView.this, RecView.class);
				
					if(mode==1001){
						dateAdd--;
						bundle.putInt("mode", mode);
						bundle.putString("startDate", main.getDate(0, dateAdd));
						bundle.putString("endDate", main.getDate(0, dateAdd));
						bundle.putInt("dateAdd", dateAdd);
					}
			
					if(mode==1003){
						dateAdd--;
						bundle.putInt("mode", mode);
						bundle.putString("startDate", main.getMonth(2, dateAdd));
						bundle.putString("endDate", main.getMonth(3, dateAdd));
						bundle.putInt("dateAdd", dateAdd);
					}


					i.putExtras(bundle);
				
					startActivityForResult(i, 2001);
					return true;				
			}
				return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}
			
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
   }
}
