/*
 * Shows each project from item_table with its expense and income totals over the date range passed
 * in the launching intent, converting each record by its account's rate. onCreate loads the
 * accounts first, because getOutByItem needs their rates, then fills four parallel row lists that
 * PreAdapter draws. Tapping a row opens RecView for that project, and an OK result rebuilds
 * everything by calling onCreate again. A long press records the row in nowitem, and the context
 * menu then renames, recomputes or deletes that row. The add button inserts a project and reloads
 * every row.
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
import android.view.KeyEvent;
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

public class ItemView extends Activity{
	private static final int CALCVIEW_CODE = 121;

	public DBHelper MDB ;
	public Cursor MCur ,MCur_Pre,MCur_Acc;
	
	private ListView preListView;
	public 	PreAdapter prelistadp ;
	/**
	 * preListID, preListTitle, preListOut and preListIn are parallel: index i in each describes
	 * the same row, so every add or remove must touch all four.
	 */
	private List<Integer> preListID = new ArrayList<Integer>();
	private List<String> preListTitle = new ArrayList<String>();
	private List<String> preListOut = new ArrayList<String>();
	private List<String> preListIn = new ArrayList<String>();
	/**
	 * Position of the row last tapped or long-pressed; it stays -1 until a row is touched.
	 */
	private Integer nowitem = -1; 
	/**
	 * Parallel account lists, index-aligned like the row lists; acc_id and accrate together map an
	 * account id to its rate for getOutByItem.
	 */
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();

	
	private Button btnBack ;
	private Button btnKind;	
	
	Intent intent ;
	private String kind;
	
	String startDate,endDate;

	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        main.setLang(this,main.keyLang);
        setContentView(R.layout.itemview); 
		// Clearing first matters because onActivityResult calls onCreate again on the same lists.
		preListID.clear();
		preListTitle.clear();
		preListOut.clear();
		preListIn.clear();


		//設置背景--------------------------------------
	  	LinearLayout layoutbg   = (LinearLayout)findViewById(R.id.bg_itemview);
  		// A custom background is applied only when main.getBG() is not -1; a failing resource id
  		// is ignored and the layout's own background stays.
  		if ( layoutbg != null && main.getBG()!= -1) {
  			try{
  				layoutbg.setBackgroundResource(main.getBG());
			}
  			catch(Exception e){
  			}
  		}	

        
        intent = getIntent();
        bundle = getIntent().getExtras(); 
        // startDate and endDate bound every total built below and are shown in the range label.
        kind = bundle.getString("kind");
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        
     	TextView rangetxt = (TextView)findViewById(R.id.item_queryRange);	
     	rangetxt.setText(this.getResources().getString(R.string.item_range)+startDate+"~"+endDate );	
        
        this.setTitle( this.getResources().getString(R.string.app_name)+"- "+this.getResources().getString(R.string.item_title) );
        
		//讀取帳戶------------------------------
		MDB = new DBHelper(this);
		accstr.clear();
		acc_id.clear();
		accrate.clear();	
		// acc_table columns are read as 0 = id, 1 = name, 2 = rate.
		MCur_Acc = MDB.select("acc_table");
		if ( MCur_Acc.moveToFirst() ) 
  		{
  			do {
  				//載入帳戶
				accstr.add( MCur_Acc.getString(1));
				acc_id.add( MCur_Acc.getInt(0) );
				accrate.add(MCur_Acc.getString(2));								
		  	} while (MCur_Acc.moveToNext());  
		}
 				
 		MCur_Acc.close();		
		//-----------------------------------------

		
		MCur = MDB.DB().rawQuery("select * from item_table  order by _id", null );  
		if ( MCur.moveToFirst() ) 
  		{
  			do {
			  		preListID.add(MCur.getInt(0));
			  		preListTitle.add(MCur.getString(1));	
					preListOut.add( getOutByItem( MCur.getString(0),startDate,endDate,1) );
					preListIn.add( getOutByItem( MCur.getString(0),startDate,endDate,2) );
		  	} while (MCur.moveToNext());  
		}
		
		MCur.close();
		MDB.close();
		
		// The adapter reads the row lists directly, so they must be filled before it is attached.
		prelistadp = new PreAdapter(this); 		
        preListView = (ListView) findViewById(R.id.prelist_item);  
        preListView.setAdapter(prelistadp);  
	    preListView.setOnItemClickListener(onPreItemClick);   
	    preListView.setOnItemLongClickListener(onPreLongItemClick); 	
	    registerForContextMenu(preListView);  
	    
		btnBack = (Button)this.findViewById(R.id.mBtnBack_item);  
		btnBack.setOnClickListener(OnBackClick);  		

		btnKind = (Button)this.findViewById(R.id.mBtnKind_item);  
		btnKind.setOnClickListener(OnKindClick); 
	        	
    }
    
	/**
	 * Holds the launching intent's extras, assigned in onCreate and passed back into onCreate by
	 * onActivityResult.
	 */
	Bundle bundle;
	String str;
	
	private AdapterView.OnItemClickListener onPreItemClick = new AdapterView.OnItemClickListener()  { 		
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   	    
	    	if(main.keyVib)
	    	{
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(main.vibrate);	
	    	}
	    	
	    	// The position indexes preListID to get the database id that RecView receives.
	    	nowitem = position;
	        Intent intent = new Intent();
	        intent.setClass(ItemView.this,RecView.class);
	        Bundle bundle = new Bundle(); 
			bundle.putInt("wedget",1);
	        bundle.putString("item",Integer.toString(preListID.get(nowitem))  );
	        
	        intent.putExtras(bundle);
	        // Request code 2001 is what onActivityResult matches to reload the list.
	        startActivityForResult(intent,2001);   
	    } 	    
	};	
	
	private AdapterView.OnItemLongClickListener onPreLongItemClick = new AdapterView.OnItemLongClickListener()  { 		
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {   	    
	    	// remember the row for the context menu
	    	nowitem = position ;
	    	// Returning false lets the long press go on to open the context menu registered in
	    	// onCreate, which then acts on nowitem.
	    	return false;
	    } 	    
	};	
    
	private View.OnClickListener OnBackClick = new View.OnClickListener() {  
		public void onClick(View v)  
        {  	    
			if(main.keyVib)
	    	{
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(main.vibrate);	
	    	}

			// The on-screen back button reports RESULT_CANCELED, while the hardware back key in
			// onKeyDown reports RESULT_OK.
			setResult(RESULT_CANCELED,intent);	
			
       		finish();
        }        
	};
	
	/**
	 * Sums one project's records dated fDate..tDate inclusive and returns the formatted expense
	 * total when type is 1, otherwise the income total.
	 */
	private String getOutByItem(String ItemID,String fDate,String tDate,int type)
	{
		float day_out =0;
		float day_in = 0;
		String sqlstr = "";
		
		SQLiteDatabase db = MDB.DB();
		
		// sqlstr is empty, so only the three placeholders filter; selected columns are 0 = type, 1
		// = money, 2 = account, 3 = rev1.
		String SqlStr ="select  i_type,i_money,i_account,i_rev1  FROM rec_table WHERE  i_item=? and i_date>=? and i_date <=? "+sqlstr;       	
		Cursor c = db.rawQuery(SqlStr,new String[] {ItemID ,fDate ,tDate });        	
		if ( c.moveToFirst() ) 
  		{
  			do {
  				
  				int rev1 = c.getInt(3); 								
				// With main.keyTrans on, records whose rev1 is 1 are skipped; with it off every
				// record counts.
				if(( main.keyTrans && rev1!=1)||!main.keyTrans)//或是不過濾轉帳資料
				{
  				
  					// convert by the account's rate, 1 when none is set
  					float rate = main.parseFloat( main.getStrByID( acc_id,accrate, c.getInt(2)) );
  					// A rate of 0 is treated as 1: a record of 100 in an account with rate "0"
  					// adds 100, while rate "0.5" would add 50.
  					if( rate == 0)
  						rate = 1;				
	  				
					// Type 1 adds to expense and type 2 to income; records of any other type add
					// to neither.
					if ( c.getInt(0) == 1  ) 
						day_out = day_out + ( c.getFloat(1)*rate );
	  					
					if ( c.getInt(0) == 2  ) 
						day_in = day_in + ( c.getFloat(1)*rate );
			   }
		  	} while (c.moveToNext());  
		}
		c.close();
		


		String result;
		if( type == 1)
			result = main.float2Str( "",day_out );
		else
			result = main.float2Str( "",day_in );

		// The handle from MDB.DB() is closed once the totals are formatted.
		db.close();
		
		return result;				
	}
				
	private View.OnClickListener OnKindClick = new View.OnClickListener() {  
		public void onClick(View v)  
        {  	    
			if(main.keyVib)
	    	{
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(main.vibrate);	
	    	}
	
			final LayoutInflater factory = LayoutInflater.from(ItemView.this);
			final View textEntryView = factory.inflate(R.layout.datainput, null);		
			final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input);		
			TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
			inputtitle.setText(ItemView.this.getResources().getString(R.string.item_additem));
					
			new AlertDialog.Builder(ItemView.this).setTitle("Input").setView(textEntryView) 
			.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int whichButton) {  
				// After inserting, the rows are reloaded from item_table instead of appending one,
				// so the new row gets its database id and totals.
				MDB.insertItem(inputtxt.getText().toString());
				
					// removeAll only empties the lists; the view is told at notifyDataSetChanged
					// below, after they are refilled.
					prelistadp.removeAll();
					MCur = MDB.DB().rawQuery("select * from item_table  order by _id", null );  
					if ( MCur.moveToFirst() ) 
			  		{
			  			do {
							  	preListID.add(MCur.getInt(0));
						  		preListTitle.add(MCur.getString(1));	
								preListOut.add( getOutByItem( MCur.getString(0),startDate,endDate,1) );
								preListIn.add( getOutByItem( MCur.getString(0),startDate,endDate,2) );
				
				  		} while (MCur.moveToNext());  
			  		}
			  		MCur.close();	
				
				MDB.close();
				prelistadp.notifyDataSetChanged();
					
			} }) .setNegativeButton("Cancel",   new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog,int whichButton) { 
			} }) .show();
        } 
	};
	
	
    @Override 
    public boolean onContextItemSelected(MenuItem item) 
    { 
    	// Rename: the dialog is prefilled with the current title, and on OK both itemtext in
    	// item_table and the row's title change, leaving totals as they are.
    	if(item.getItemId() == 0) 
    	{  
			if(main.keyVib)
	    	{
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(main.vibrate);	
	    	}
	    	
    		final LayoutInflater factory = LayoutInflater.from(ItemView.this);
			final View textEntryView = factory.inflate(R.layout.datainput, null);		
			final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input);		
			TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
			inputtitle.setText("修改專案");
			inputtxt.setText( preListTitle.get( nowitem ) ); 
		
			new AlertDialog.Builder(ItemView.this).setTitle("Input").setView(textEntryView) 
			.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int whichButton) {  
				// nowitem is read when OK is pressed, so it must still point at the row the menu
				// was opened for.
				MDB.update("item_table", preListID.get(nowitem) , "itemtext", inputtxt.getText().toString()	);					
				preListTitle.set(nowitem, inputtxt.getText().toString());
				prelistadp.notifyDataSetChanged();
			} }) .setNegativeButton("Cancel",   new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog,int whichButton) { 
			} }) .show();   	
			
     	} 
    	
    	if(item.getItemId() == 2) 
    	{  
    		// only items without any records may be deleted
    		if( main.parseFloat(preListOut.get(nowitem))==0 && main.parseFloat(preListIn.get(nowitem))==0)
    		{
			MDB.delete("item_table", preListID.get(nowitem) );
	    	Toast.makeText(this, this.getResources().getString(R.string.item_delete2), Toast.LENGTH_SHORT).show();  
			// removeitem drops the row from all four lists and refreshes the view.
			prelistadp.removeitem( nowitem);
    		}
    		else
    		{
    	    	Toast.makeText(this, this.getResources().getString(R.string.item_delete1), Toast.LENGTH_SHORT).show();   		
    		}
    		
			
    	} 

    	if(item.getItemId() == 1) 
    	{  		    	
			// Unlike the rows built in onCreate, these totals count every record of the project,
			// whatever its date, rather than startDate..endDate.
			preListOut.set(nowitem, getOutByItem( Integer.toString(preListID.get(nowitem)),"0000/01/01","9999/12/31",1) );
			preListIn.set(nowitem, getOutByItem( Integer.toString(preListID.get(nowitem)),"0000/01/01","9999/12/31",2) );
			prelistadp.notifyDataSetChanged();			

			
    	}     	
    	// Every selection, handled or not, is also passed to the superclass.
    	return super.onContextItemSelected(item); 
    } 
	
    @Override 
    public void onCreateContextMenu(ContextMenu contextMenu, View view,ContextMenu.ContextMenuInfo menuInfo)  
    { 
    	super.onCreateContextMenu(contextMenu, view, menuInfo); 
    	// Menu ids 0, 1 and 2 match the rename, recompute and delete branches of
    	// onContextItemSelected.
    	contextMenu.add(0, 0, 0, this.getResources().getString(R.string.item_menu1));   
    	contextMenu.add(0, 1, 0, this.getResources().getString(R.string.item_menu2)); 
    	contextMenu.add(0, 2, 0, this.getResources().getString(R.string.item_menu3)); 
    } 
    
	/**
	 * Draws one row per entry of the parallel lists, so getCount follows preListID's size.
	 */
	public class PreAdapter extends BaseAdapter { 
		private LayoutInflater mInflater;
		public PreAdapter(Context context) {  
			mInflater = LayoutInflater.from(context); 
		}        
		public int getCount() { 
			 return preListID.size(); 
	    } 		 
	    public Object getItem(int position) { 
	    	return preListID.get(position); 
	    }        
	    /**
	     * Returns the position, not the database id; getItem returns the database id.
	     */
	    public long getItemId(int position) { 
	    	return position; 
	    } 		 
	    public View getView(int position, View convertView, ViewGroup parent)  { 
	    	ViewHolder holder;             
	    	// Rows are inflated only when no view is recycled; recycled views carry their
	    	// ViewHolder in the tag, so findViewById runs once per view.
	    	if (convertView == null)  { 
	    		convertView = mInflater.inflate(R.layout.item_rowlayout, null);        
				holder = new ViewHolder();             
				holder.field1_value = (TextView) convertView.findViewById(R.id.preTitle_Item);  
				holder.field2_value = (TextView) convertView.findViewById(R.id.preIn_Item);  
				holder.field3_value = (TextView) convertView.findViewById(R.id.preOut_Item);  
				convertView.setTag(holder);  
	    		
	    	}
	    	else
	    	{  holder = (ViewHolder) convertView.getTag();         }                 
	    	
	    	holder.field1_value.setText( preListTitle.get(position).toString() );  
	    	// field2 shows income in blue and field3 shows expense in red, each prefixed by
	    	// main.keyIn or main.keyOut and main.keySign.
	    	holder.field2_value.setText( main.keyIn+" "+main.keySign+" "+preListIn.get(position).toString() );
			holder.field2_value.setTextColor( getResources().getColor(R.drawable.blue));		
	    	holder.field3_value.setText( main.keyOut+" "+main.keySign+" "+preListOut.get(position).toString() );
			holder.field3_value.setTextColor( getResources().getColor(R.drawable.red));		

	    	return convertView; 
	    } 		    	
	    
		public void removeitem(int index)
		{			
			// A negative index, such as the initial nowitem of -1, leaves the lists unchanged.
			if (index >=0)
			{
				preListID.remove(index);
				preListTitle.remove(index);
				preListOut.remove(index);
				preListIn.remove(index);
				notifyDataSetChanged();
			}
		}  
	    
		public void removeAll() {
			preListID.clear();
			preListTitle.clear();
			preListOut.clear();
			preListIn.clear();
		}  
		
	    /**
	     * Caches the row's views so getView avoids repeated lookups.
	     */
	    private class ViewHolder {              
	    	TextView field1_value;
	    	TextView field2_value;
	    	TextView field3_value;    
	    	ProgressBar field4_value;
	    	ImageView field7_value;        
	    }        
	}
		
	@Override     
	protected void onActivityResult(int requestCode, int resultCode, Intent data)     
	{         
		// reload the list after records were changed
		if((requestCode == 2001) && (resultCode == RESULT_OK))         
		{             
			// Only an OK result from RecView (request 2001) rebuilds: onCreate clears and refills
			// both account and row lists from the database.
			this.onCreate(bundle);
		}
		super.onActivityResult(requestCode, resultCode, data);     
	}

	@Override
	protected void finalize() {
		// Closes the helper if the activity object is collected.
		MDB.close();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, finishes the screen with RESULT_OK;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			setResult(RESULT_OK,intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	} 
	
	
}
