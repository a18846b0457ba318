/*
 * Lists the sub-categories of one main category passed in the launching intent, each with its
 * amount summed over a date range, and lets the user add, rename and delete them. onCreate first
 * loads accounts and main categories into parallel lists, then queries the sub-categories and
 * fills the parallel preList lists that PreAdapter reads by position; getOut sums the matching
 * records for each row. A type of 1 uses kind_table, kinds_table and the out labels, and any other
 * value uses the in_ tables and in labels. Dialog and context-menu handlers write through MDB,
 * then change the lists and notify the adapter, with nowitem carrying the touched position between
 * handlers.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class KindView extends Activity {
	
private static final String TAG = "Pre";
	
	/**
	 * MCur is reused: onCreate and the add dialog each reassign it and close it after reading.
	 */
	public Cursor MCur;
	public Cursor MCur_Pre;
	public Cursor MCur_Kind;
	public Cursor MCur_Acc;
	public DBHelper MDB;
	
	private Button btnBack, btnKind, btnSKind;
	
	//自訂名(ID) 自訂名(名稱), 子分類(類型), 支出(累積)
	final private String TEXT_ENCODING = "BIG5";
	/**
	 * preListID, preListTitle, preListKind, preListPic and preListOut are kept parallel, with
	 * index i in each describing the same row, so every add or remove has to touch all five.
	 */
	private List<Integer> preListID = new ArrayList<Integer>();
	private List<String> preListTitle = new ArrayList<String>();
	private List<String> preListKind = new ArrayList<String>();
	private List<String> preListOut = new ArrayList<String>();
	private List<String> preListRate = new ArrayList<String>();
	private List<String> preListDate = new ArrayList<String>();
	private List<String> preListSort = new ArrayList<String>();
	private List<String> preListPic = new ArrayList<String>();
	/**
	 * Parallel account lists (id, name, rate), filled once in onCreate; getOut looks up a record's
	 * rate by account id here.
	 */
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	/**
	 * Parallel main-category lists (id, name, icon key), used to turn a sub-category's parent id
	 * into a label and an icon.
	 */
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kindstr = new ArrayList<String>();
	private List<String> kindpic = new ArrayList<String>();
	public PreAdapter prelistadp;
	private ListView preListView;
	private String kind;
	String str, startDate, endDate;
	Bundle bundle; 
	Intent intent;
	/**
	 * -1 until an item is clicked or long-clicked; removeitem ignores negative indexes.
	 */
	private Integer nowitem = -1;
	/**
	 * Read from the extras; Bundle.getInt returns 0 when the key is absent, which takes the non-1
	 * branches.
	 */
	private Integer type = 1;
	private static final int CALCVIEW_CODE = 121;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	main.setLang(this, main.keyLang);
	setContentView(R.layout.kindview);
	
	/*介面背景*/
	LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_kindview);
	if( layoutbg != null ){
		if(main.getBG()!= -1)
			try {
				layoutbg.setBackgroundResource( main.getBG());
			  } catch (Exception e) {
			  }
	}
	intent = getIntent();
	bundle = getIntent().getExtras();
	// The kind extra is used as the SQL argument and is also parsed as an integer by the add
	// dialog, so it must hold a number.
	kind = bundle.getString("kind");
	startDate = bundle.getString("startDate");
	endDate = bundle.getString("endDate");
	type  = bundle.getInt("type");
	
	TextView rangetxt = (TextView) findViewById(R.id.kind_queryRange);
	rangetxt.setText( getResources().getString(R.string.kind_range) + startDate + "~" + endDate );
	
	if ( type== 1)
		setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.kind_ekind));
	else
		setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.kind_ikind));
	MDB = new DBHelper(this);
	//讀取累計帳號資料
	accstr.clear();
	acc_id.clear();
	accrate.clear();
	// Columns read from acc_table: 0 is the id, 1 is the name, and 2 is the rate.
	MCur_Acc = MDB.select("acc_table");
	if (MCur_Acc.moveToFirst()) {
		do {
			accstr.add(MCur_Acc.getString(1));
			acc_id.add(MCur_Acc.getInt(0));
			accrate.add(MCur_Acc.getString(2));
	} while (MCur_Acc.moveToNext());
	}
	MCur_Acc.close();

	if ( type== 1)
		MCur_Kind = MDB.select("kind_table");
	else
		MCur_Kind = MDB.select("in_kind_table");
	// Columns read from the category table: 0 is the id, 1 is the name, and 4 is the icon key.
	if (MCur_Kind.moveToFirst()) {
		do {
			kind_id.add(MCur_Kind.getInt(0));
			kindstr.add(MCur_Kind.getString(1));
			kindpic.add(MCur_Kind.getString(4));
	} while (MCur_Kind.moveToNext());
	}
	MCur_Kind.close();
	
	//讀取自訂名子
	if ( type== 1)
		MCur = MDB.DB().rawQuery("select * from kinds_table where kindid=? order by kindid", new String[] { kind });
	else
		MCur = MDB.DB().rawQuery("select * from in_kinds_table where kindid=? order by kindid", new String[] { kind });
	// The account and category lists must already be loaded here, because getStrByID and getOut
	// read them. Each row runs one extra getOut query.
	if (MCur.moveToFirst()) {
		do {
			preListID.add(MCur.getInt(0));
			preListTitle.add(MCur.getString(2));
			preListKind.add( main.getStrByID(kind_id, kindstr, MCur.getInt(1)));
			preListPic.add( main.getStrByID(kind_id, kindpic, MCur.getInt(1)));
			preListOut.add( getOut(MCur.getString(0), startDate, endDate));
	} while (MCur.moveToNext());
	}
	MCur.close();
	MDB.close();
	
	prelistadp = new PreAdapter(this);
	preListView = (ListView) findViewById(R.id.prelist_kind);
	preListView.setAdapter(prelistadp);
    preListView.setOnItemClickListener(onPreItemClick);
    preListView.setOnItemLongClickListener(onPreLongItemClick);
    registerForContextMenu(preListView);	
    btnBack = (Button) findViewById(R.id.mBtnBack_kind);
    btnBack.setOnClickListener(OnBackClick);  
    
    btnKind = (Button) findViewById(R.id.mBtnKind_kind);
    btnKind.setOnClickListener(OnKindClick);   
 
}
	private android.view.View.OnClickListener OnBackClick = new android.view.View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			if (main.keyVib){
	            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
	            vibrator.vibrate(main.vibrate);}
			setResult(RESULT_CANCELED, intent);	
			finish();
		}
		
	};
	
	private android.view.View.OnClickListener OnKindClick = new android.view.View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			if (main.keyVib){
	            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
	            vibrator.vibrate(main.vibrate);}
            // The add dialog inserts the typed name, then reloads every row instead of appending
            // one, so the list keeps the query's order.
            View textEntryView = LayoutInflater.from(KindView.this).inflate(R.layout.datainput, null);
       		final EditText  inputtxt = (EditText) textEntryView.findViewById(R.id.input);
       		TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
       		inputtitle.setText(getResources().getString(R.string.kind_addskind));
       		new AlertDialog.Builder(KindView.this)
    		.setTitle("Input")
    		.setView(textEntryView)
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
    				if (type == 1 )
    					MDB.insertKinds(Integer.parseInt(kind), inputtxt.getText().toString()); 
    				else
    					MDB.insertKindsIn(Integer.parseInt(kind), inputtxt.getText().toString());
    				// Clearing first keeps the reload from duplicating rows. removeAll does not
    				// notify the adapter, so the notify call after the refill is what redraws the
    				// list.
    				prelistadp.removeAll();
    				if ( type== 1)
						MCur = MDB.DB().rawQuery("select * from kinds_table where kindid=? order by kindid", new String[] { kind });
					else
						MCur = MDB.DB().rawQuery("select * from in_kinds_table where kindid=? order by kindid", new String[] { kind });
    				if (MCur.moveToFirst()) {
    					do {
    							preListID.add(MCur.getInt(0));
    							preListTitle.add(MCur.getString(2));
    							preListKind.add( main.getStrByID(kind_id, kindstr, MCur.getInt(1)));
    							preListPic.add( main.getStrByID(kind_id, kindpic, MCur.getInt(1)));
    							preListOut.add( getOut(MCur.getString(0), startDate, endDate));
    					} while (MCur.moveToNext());
    				}
    				MCur.close();
    				prelistadp.notifyDataSetChanged();
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
       			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
       				;
       			}
       		})
       		.show();	
		}	
	};
	

	private AdapterView.OnItemClickListener onPreItemClick = new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (main.keyVib){
	            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
	            vibrator.vibrate(main.vibrate);}
			// Stored before the dialog opens; the OK handler reads nowitem when it is pressed, not
			// this local position.
			nowitem = position;
			View textEntryView = LayoutInflater.from(KindView.this).inflate(R.layout.datainput, null);
       		final EditText  inputtxt = (EditText) textEntryView.findViewById(R.id.input);
       		TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
       		inputtitle.setText(getResources().getString(R.string.kind_edit));
       		inputtxt.setText(preListTitle.get(nowitem));
       		new AlertDialog.Builder(KindView.this)
    		.setTitle("Input")
    		.setView(textEntryView)
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
    				// Updates the database row by its id, then patches only the title in memory,
    				// so the amounts are not recomputed.
    				if (type == 1 )
    					MDB.update("kinds_table",preListID.get(nowitem), "kindstext", inputtxt.getText().toString());
    				else
    					MDB.update("in_kinds_table",preListID.get(nowitem), "kindstext", inputtxt.getText().toString());
					preListTitle.set(nowitem, inputtxt.getText().toString());
    				prelistadp.notifyDataSetChanged();
    				
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
       			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
       				;
       			}
       		})
       		.show();	
		}
	};
	
	private AdapterView.OnItemLongClickListener onPreLongItemClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long-click unconsumed, so the context menu registered on
			// the list still opens. The position is kept for onContextItemSelected.
			nowitem = position;
			return false;
		}	
	};	
	
/**
 * Item id 0 is the only entry that onCreateContextMenu adds. On delete, the database row goes
 * first, then the same index is dropped from the lists.
 */
@Override
public boolean onContextItemSelected(MenuItem item) {
    	// 根據context menu的回應id執行動作
		if(item.getItemId()==0){
			// A sub-category whose total in the shown range is non-zero cannot be deleted; the
			// check covers only startDate..endDate.
			if (main.parseFloat(preListOut.get(nowitem)) != 0)
				Toast.makeText(this , "錯誤!此子分類已經被使用,無法刪除!", Toast.LENGTH_SHORT).show();
			else
			{
				if ( type== 1)
					MDB.delete("kinds_table", preListID.get(nowitem));
				else
					MDB.delete("in_kinds_table", preListID.get(nowitem));
				Toast.makeText(this , getResources().getString(R.string.kind_delete1), Toast.LENGTH_SHORT).show();
				prelistadp.removeitem(nowitem);
			}
		}
		return super.onContextItemSelected(item);
    }

@Override
public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(contextMenu, view, menuInfo);
	// The second argument is the item id 0 that onContextItemSelected checks.
	contextMenu.add(0, 0, 0, getResources().getString(R.string.kind_delete2));
}

/**
 * Caches a row's child views on the row view so that recycled rows skip findViewById.
 */
private class ViewHolder {
	TextView  field1_value;   //自訂名(自訂名) 
	TextView  field2_value;   //自訂名(子分類)
	TextView  field3_value;   //自訂名(支出)
	ProgressBar field4_value;   //自訂名(預算比例)
	ImageView field7_value;	//主類別圖示
}
/**
 * Reads the outer activity's parallel lists directly; getItem returns the database id, and
 * getItemId returns the position.
 */
public class PreAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public PreAdapter(Context context) 
    { 
		mInflater = LayoutInflater.from(context);
    }
	public int getCount() 
	{
		return preListID.size();
	}
	public Object getItem(int position) 
	{
		return preListID.get(position);
	}
	public long getItemId(int position) 
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder is
		// taken back from the tag.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.kind_rowlayout, null);
			
			holder = new ViewHolder();
			holder.field1_value = (TextView) convertView.findViewById(R.id.preTitle_Kind);
			holder.field2_value = (TextView) convertView.findViewById(R.id.preKind_Kind);
			holder.field3_value = (TextView) convertView.findViewById(R.id.preOut_Kind);
			holder.field7_value=(ImageView) convertView.findViewById(R.id.preIcon_Kind);

			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();				
		}
		holder.field1_value.setText(preListTitle.get(position).toString());
		// The parent category name is shown in brackets after the sub-category title.
		holder.field2_value.setText("[" + preListKind.get(position).toString()+ "]");
		if ( type== 1)
			holder.field3_value.setText(main.keyOut + " " + main.keySign + " " +  preListOut.get(position).toString());
		else
			holder.field3_value.setText(main.keyIn + " " + main.keySign + " " +  preListOut.get(position).toString());

		if ( type== 1)
			holder.field3_value.setTextColor(getResources().getColor(R.drawable.red));
		else
			holder.field3_value.setTextColor(getResources().getColor(R.color.blue));
		if ( type== 1)
			holder.field7_value.setImageResource(main.getImage( preListPic.get(position).toString()));
		else
			holder.field7_value.setImageResource(main.getImageIn( preListPic.get(position).toString()));


		return convertView;
	}
	/**
	 * Drops the same index from all five lists, then redraws; an index of -1 means nothing was
	 * selected, so nothing happens.
	 */
	public void removeitem(int index)
	{
		if (index >= 0)
		{
			preListID.remove(index);
			preListTitle.remove(index);
			preListKind.remove(index);
			preListPic.remove(index);
			preListOut.remove(index);
			this.notifyDataSetChanged();
		}
	}
	public void removeAll()
	{
		preListID.clear();
		preListTitle.clear();
		preListKind.clear();
		preListPic.clear();
		preListOut.clear();
	}
}

/**
 * Sums rec_table amounts whose i_type equals the current type and whose i_kinds equals KindID,
 * with both date bounds inclusive. Each amount is multiplied by its account's rate, and a rate of
 * 0 counts as 1. For example, with type 2, records of 50 at rate 1 and 20 at rate 0 give 70.
 */
private String getOut(String KindID, String fDate, String tDate)
{
		float day_out = 0;
		float day_in = 0;
		SQLiteDatabase db=MDB.DB();
	  	// Selected columns: 0 is the type, 1 is the money, and 2 is the account id.
	  	Cursor c=db.rawQuery("select " + " " + "i_type" + "," + "i_money" + "," + "i_account" + "  FROM "
	     + "rec_table" + " WHERE " + "i_type" + "=? and " + "i_kinds" + "=? and " + "i_date" + ">=? and " + "i_date" + " <=?",
	     new String[] {Integer.toString(type), KindID, fDate, tDate});
		if( c.moveToFirst() )
		do 
		{
			float rate= main.parseFloat(main.getStrByID(acc_id, accrate, c.getInt(2)));
			if (rate == 0)
				rate = 1;
			// The query already filters on type, so with type 1 only day_out grows, and with type
			// 2 only day_in grows.
			if (c.getInt(0) == 1)
				day_out += c.getFloat(1) * rate;
	  		if (c.getInt(0) == 2)
	  			day_in += c.getFloat(1) * rate;
		}while( c.moveToNext() );
		c.close();
		String result = "";
		if ( type== 1)
			result = main.float2Str("", day_out);
		else
			result = main.float2Str("", day_in);
		db.close();	
		return result;
}

@Override
protected void onActivityResult(int requestCode,int resultCode, Intent data)   
{ 
	super.onActivityResult(requestCode, resultCode, data);
}
@Override
protected void finalize()
{
	MDB.close();
}
}
