/*
 * Shows the accounts stored in acc_table with a converted grand total, and lets the user add,
 * edit, re-sort, delete and recalculate them. Eight parallel lists hold one column each per
 * account, and the adapter, the context menu and reCalc all find an account by the same position
 * in them. onCreate reloads everything from the database, sorted by accsort descending, and most
 * actions end by calling onCreate again to refresh. nowitem records the row last tapped or
 * long-pressed, and the dialogs and the CalcView result act on that row. reCalc rebuilds one
 * account's balance from rec_table sums and rewrites the total line.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AccView extends Activity
{
	/**
	 * Reused for each load of acc_table, both in onCreate and after an account is added.
	 */
	public Cursor MCur;
	public DBHelper MDB;
	private static final String TAG="Acc";
	private ArrayAdapter<String> adp_type;
	private Button btnAccount,btnBack,btnRecalc,btnTrans,btnTransDetail;
	private TextView totaltxt;
	private String kind;
	Bundle savebundle,bundle;
	private ListView accListView;
	private AccAdapter accadp;
	/**
	 * Parallel per-account lists: index i in every list describes the same account, so each add,
	 * remove or clear must touch all eight together, or rows would show another account's values.
	 */
	private List<Integer> accListID=new ArrayList<Integer>();
	private List<String> accListTitle=new ArrayList<String>(),accListMoney=new ArrayList<String>(),
		accListInit=new ArrayList<String>(),accListPic=new ArrayList<String>(),accListRate=new ArrayList<String>(),
		accListNote=new ArrayList<String>(),accListOrder=new ArrayList<String>();
	/**
	 * Position of the selected row in the parallel lists; -1 until a row is tapped or
	 * long-pressed, and removeitem ignores a negative index.
	 */
	private Integer nowitem=-1;
	/**
	 * Request codes used to tell results apart in onActivityResult; the RecView screens use the
	 * literal 2001 instead.
	 */
	private static final int CALCVIEW_CODE=121;
	private static final int TRANSVIEW_CODE=131;
	Intent intent;
	private final String TEXT_ENCODING="BIG5";
	String str;
	/**
	 * Builds the screen and loads all accounts; other methods call it again to refresh the view
	 * after data changes, so it must start by clearing the lists.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		main.setLang(this,main.keyLang);
        setContentView(R.layout.accview);
        // The long-press hint is shown once: the flag is saved to preferences and set in memory so
        // later calls skip it.
        if(!main.keyAlert3)
		{
        	main.mMakeTextToast(this,getResources().getString(R.string.acc_longhint),true);
        	SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
	  		SharedPreferences.Editor PE=sp.edit();
  			PE.putBoolean("keyAlert3",true);
  			PE.commit();
  			main.keyAlert3=true;
		}
        LinearLayout layoutbg = (LinearLayout)findViewById(R.id.bg_accview);
    	if(layoutbg!=null)
    	{
    		// -1 means no background is chosen; any exception from setting the resource is ignored
    		// so the screen still opens.
    		if(main.getBG()!=-1) 
			{
    			try
        		{
    				layoutbg.setBackgroundResource(main.getBG());
        		}
        		catch(Exception e){}
			}
    	}
        // Required because onCreate runs again on refresh; without clearing, every reload would
        // append duplicate rows.
        accListID.clear();
		accListTitle.clear();
		accListMoney.clear();
		accListInit.clear();
		accListPic.clear();
		accListRate.clear();
		accListNote.clear();
		accListOrder.clear();
        intent=getIntent();
        bundle=getIntent().getExtras();
        if(bundle!=null)
        	kind=bundle.getString("kind");
        //Title
        totaltxt=(TextView)findViewById(R.id.totalAcc);
        totaltxt.setText(getResources().getString(R.string.acc_total) + main.keySign+ " ");
        MDB=new DBHelper(this);
        // Higher accsort values come first. Columns are read by position (0 id, 1 name, 2 rate, 3
        // note, 4 money, 5 sort, 6 pic, 7 init), so a schema change must also change these reads
        // and the matching loop in the add dialog.
        MCur=MDB.DB().rawQuery("select * from acc_table order by accsort desc",null);
        float totalMoney=0;
        if(MCur.moveToFirst())
        {
        	do
    		{
    			accListID.add(MCur.getInt(0));//accID
    			accListTitle.add(MCur.getString(1));//AccName
    			accListPic.add(MCur.getString(6));//accPic
    			accListMoney.add(MCur.getString(4));//accMoney
    			accListInit.add(MCur.getString(7));//accInit
    			accListRate.add(MCur.getString(2));//accRate
    			accListNote.add(MCur.getString(3));//accNote
    			accListOrder.add(MCur.getString(5));//accSort
    			// A rate of 0 counts as 1
    			float rtemp=main.parseFloat(MCur.getString(2));
    			if(rtemp==0)
    				rtemp=1;
    			// Each balance is multiplied by its rate before summing, e.g. 100 at rate 0 counts
    			// as 100 and 200 at rate 0.5 counts as 100, giving a total of 200.
    			totalMoney+=main.parseFloat(MCur.getString(4))*rtemp;
    		}while(MCur.moveToNext());
        }
        MCur.close();
        MDB.close();
        // The label is set a second time so that it now includes the summed amount.
        totaltxt.setText(getResources().getString(R.string.acc_total) + main.keySign+" "+main.float2Str("", totalMoney));
        //ListView
        accListView=(ListView)findViewById(R.id.acclist);
        accadp=new AccAdapter(this);
        accListView.setAdapter(accadp);
        accListView.setOnItemClickListener(onAccItemClick);
		// The long-click listener only stores the position and returns false, so the context menu
		// registered below still opens for that row.
		accListView.setOnItemLongClickListener(onAccLongItemClick);
		registerForContextMenu(accListView);
        //BTN back
        btnBack=(Button)findViewById(R.id.mBtnBack_acc);
		btnBack.setOnClickListener(OnBackClick);
		btnRecalc=(Button)findViewById(R.id.mBtnRecalc_acc);
		btnRecalc.setOnClickListener(OnCalcClick);
		//Account add
		btnAccount=(Button)findViewById(R.id.mBtnAccount_acc);
		btnAccount.setOnClickListener(OnAccountClick);
		//Trans total
		btnTrans=(Button)findViewById(R.id.mBtnTrans_acc);
		btnTrans.setOnClickListener(OnTransClick);
		btnTransDetail=(Button)findViewById(R.id.mBtnTransDetail_acc);
		btnTransDetail.setOnClickListener(OnTransClick);
    }
    @Override
	public boolean onContextItemSelected(MenuItem item) 
	{
    	//Initial money
		if (item.getItemId() == 0)
		{
			Intent intent = new Intent();
			intent.setClass(AccView.this, CalcView.class);
			Bundle bundle = new Bundle();
			bundle.putString("kind","1");//1 - acc money 
			// The current initial money is passed to CalcView as its starting value; the edited
			// number returns through onActivityResult under CALCVIEW_CODE.
			bundle.putString("input", accListInit.get(nowitem));
			intent.putExtras(bundle);
			startActivityForResult(intent, CALCVIEW_CODE);
		}
		//Sort order
		if (item.getItemId() == 1)
		{
			View textEntryView=LayoutInflater.from(this).inflate(R.layout.sortinput, null);
			final EditText a_inputtxt=(EditText)textEntryView.findViewById(R.id.sortinput);//Account
			TextView a_inputtitle=(TextView)textEntryView.findViewById(R.id.sorttitle);
			a_inputtitle.setText(getResources().getString(R.string.acc_sorttitle));
			a_inputtxt.setText(accListOrder.get(nowitem));
			new AlertDialog.Builder(this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(a_inputtxt.getText().toString().equals("")||a_inputtxt.getText().toString() == null)
						main.mMakeTextToast(AccView.this,getResources().getString(R.string.acc_empty2),false);
					else
					{
						// The new accsort is written to the database, and onCreate then reloads
						// the list so the row moves to its new sorted place.
						MDB.update("acc_table",accListID.get(nowitem),"accsort",a_inputtxt.getText().toString());
    					accListOrder.set(nowitem, a_inputtxt.getText().toString());
						onCreate(bundle);
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		//Recalculate
		if (item.getItemId() == 2)
		{
			// The balance is rebuilt and saved, then the whole screen is reloaded from the
			// database.
			reCalc(nowitem);
			onCreate(bundle);
		}
		//Data delete
		if (item.getItemId() == 4)
		{
			// The account is recalculated first so that the check below uses a fresh balance; it
			// is deleted only when that balance parses to 0, e.g. initial 50, income 0, spending
			// 50.
			reCalc(nowitem);
			if(main.parseFloat(accListMoney.get(nowitem))!=0)
			{
				Toast.makeText(this, getResources().getString(R.string.acc_used), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//DB Delete
				MDB.delete("acc_table",accListID.get(nowitem));
				// Removes the row from every parallel list at once and refreshes the list.
				accadp.removeitem(nowitem);
				Toast.makeText(this, getResources().getString(R.string.acc_deleted), Toast.LENGTH_SHORT).show();
			}
		}
		//Account edit
		if (item.getItemId() == 3)
		{
			View textEntryView=LayoutInflater.from(this).inflate(R.layout.accinput, null);
			final EditText a_inputtxt=(EditText)textEntryView.findViewById(R.id.a_input);//Account
			final EditText a_inputrate=(EditText)textEntryView.findViewById(R.id.a_inputrate);//Rate
			final EditText a_inputnote=(EditText)textEntryView.findViewById(R.id.a_inputnote);//Note
			TextView a_inputtitle=(TextView)textEntryView.findViewById(R.id.a_inputtitle);//title
			String[] itemS=new String[5];
			itemS[0]=getResources().getString(R.string.card_type1);
			itemS[1]=getResources().getString(R.string.card_type2);
			itemS[2]=getResources().getString(R.string.card_type3);
			itemS[3]=getResources().getString(R.string.card_type4);
			itemS[4]=getResources().getString(R.string.card_type5);
			Spinner a_type=(Spinner)textEntryView.findViewById(R.id.a_type);//Type
			adp_type=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,itemS);
			adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            a_type.setAdapter(adp_type);
			a_inputtitle.setText(getResources().getString(R.string.acc_modify));
			a_inputtxt.setText(accListTitle.get(nowitem));
			a_inputrate.setText(accListRate.get(nowitem));
			a_inputnote.setText(accListNote.get(nowitem));
			// The type is stored 1-based ("1" to "5") while spinner positions start at 0, so for
			// example a stored "3" selects position 2.
			a_type.setSelection(Integer.parseInt(accListPic.get(nowitem))-1);
			new AlertDialog.Builder(this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(a_inputtxt.getText().toString().equals("")||a_inputtxt.getText().toString() == null)
						main.mMakeTextToast(AccView.this,getResources().getString(R.string.acc_empty),false);
					else
					{
						// The database row and the in-memory lists are updated in place without a
						// reload, so the row stays in its current position.
						MDB.updateAcc(accListID.get(nowitem).toString(),a_inputtxt.getText().toString(),a_inputrate.getText().toString(),
								a_inputnote.getText().toString(),Integer.toString(a_type.getSelectedItemPosition()+1));
						accListTitle.set(nowitem,a_inputtxt.getText().toString());
    					accListRate.set(nowitem,a_inputrate.getText().toString());
    					accListPic.set(nowitem,Integer.toString(a_type.getSelectedItemPosition()+1));
    					accListNote.set(nowitem,a_inputnote.getText().toString());
						accadp.notifyDataSetChanged();
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		//groupID, itemID, order, title
		contextMenu.add(0, 0, 0, getResources().getString(R.string.acc_init));
		contextMenu.add(0, 1, 0, getResources().getString(R.string.acc_sort));
		contextMenu.add(0, 2, 0, getResources().getString(R.string.acc_recalc));
		contextMenu.add(0, 3, 0, getResources().getString(R.string.acc_edit));
		contextMenu.add(0, 4, 0, getResources().getString(R.string.acc_del));
	}

	private AdapterView.OnItemClickListener onAccItemClick=new AdapterView.OnItemClickListener()
	{
		// A tap opens RecView for that account's records; a RESULT_OK return reloads this screen
		// through request 2001.
		public void onItemClick(AdapterView<?>parent,View v,int position,long id)
		{
			if(main.keyVib)
			{
				Vibrator keyVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				keyVib.vibrate(main.vibrate);//#Seconds   
			}

			nowitem=position;
			Intent intent=new Intent();
			intent.setClass(AccView.this,RecView.class);
			Bundle bundle =new Bundle();
			// The database id is passed as a string, not the list position.
			bundle.putString("account",Integer.toString((accListID.get(nowitem))));
			bundle.putInt("wedget",1);
			intent.putExtras(bundle);
			startActivityForResult(intent,2001);
		}
	};
	private AdapterView.OnItemLongClickListener onAccLongItemClick=new AdapterView.OnItemLongClickListener()
	{
		// Only records which row the context menu will act on.
		public boolean onItemLongClick(AdapterView<?>parent,View v,int position,long id)
		{
			nowitem=position;
			return false;
		}
	};
	private View.OnClickListener OnCalcClick=new View.OnClickListener()
	{
		// Recalculates every account in list order; each reCalc call writes its balance and
		// rewrites the total line.
		public void onClick(View v)
		{
			if(main.keyVib)
			{
				Vibrator keyVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				keyVib.vibrate(main.vibrate);//#Seconds   
			}
			for(int x=0;x<accListID.size();x++)
				reCalc(x);
			main.mMakeTextToast(AccView.this,getResources().getString(R.string.acc_resum),false);
		}
	};
	private View.OnClickListener OnBackClick=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(main.keyVib)
			{
				Vibrator keyVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				keyVib.vibrate(main.vibrate);//#Seconds   
			}
			// Returns the intent that started this screen, with RESULT_CANCELED.
			setResult(RESULT_CANCELED,intent);
			finish();
		}
	};
	private View.OnClickListener OnTransClick=new View.OnClickListener()
	{
		// Shared by both transfer buttons; the clicked view is compared by identity to choose
		// which screen to open.
		public void onClick(View v)
		{
			if(main.keyVib)
			{
				Vibrator keyVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				keyVib.vibrate(main.vibrate);//#Seconds   
			}
			if(v==btnTrans)
			{
				Intent intent1=new Intent();
				intent1.setClass(AccView.this,TransView.class);
				Bundle bundle1 =new Bundle();
				intent1.putExtras(bundle1);
				// TransView results come back under TRANSVIEW_CODE, and RESULT_OK makes this
				// screen reload.
				startActivityForResult(intent1,TRANSVIEW_CODE);
			}
			if(v==btnTransDetail)
			{
				Intent intent1=new Intent();
				intent1.setClass(AccView.this,RecView.class);
				Bundle bundle1 =new Bundle();
				// Opens RecView with the "trans" flag instead of an account id, using the same
				// 2001 request as an account tap.
				bundle1.putString("trans", "1");
				bundle1.putInt("wedget",1);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1,2001);
			}
		}
	};
	//***********************************************************************
	//													Account add
	//***********************************************************************
	private View.OnClickListener OnAccountClick=new View.OnClickListener()
	{
		// Shows the account form empty and, on OK, inserts a new account and rebuilds the list
		// from the database.
		public void onClick(View v)
		{
			if(main.keyVib)
			{
				Vibrator keyVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				keyVib.vibrate(main.vibrate);//#Seconds   
			}
			View textEntryView=LayoutInflater.from(AccView.this).inflate(R.layout.accinput, null);
			final EditText a_inputtxt=(EditText)textEntryView.findViewById(R.id.a_input);//Account
			final EditText a_inputrate=(EditText)textEntryView.findViewById(R.id.a_inputrate);//Rate
			final EditText a_inputnote=(EditText)textEntryView.findViewById(R.id.a_inputnote);//Note
			TextView a_inputtitle=(TextView)textEntryView.findViewById(R.id.a_inputtitle);//title
			String[] itemS=new String[5];
			itemS[0]=getResources().getString(R.string.card_type1);
			itemS[1]=getResources().getString(R.string.card_type2);
			itemS[2]=getResources().getString(R.string.card_type3);
			itemS[3]=getResources().getString(R.string.card_type4);
			itemS[4]=getResources().getString(R.string.card_type5);
			Spinner a_type=(Spinner)textEntryView.findViewById(R.id.a_type);//Type
			adp_type=new ArrayAdapter<String>(AccView.this,android.R.layout.simple_spinner_item,itemS);
			adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            a_type.setAdapter(adp_type);
			a_inputtitle.setText(getResources().getString(R.string.acc_add));
			new AlertDialog.Builder(AccView.this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(a_inputtxt.getText().toString().equals("")||a_inputtxt.getText().toString() == null)
						main.mMakeTextToast(AccView.this,getResources().getString(R.string.acc_empty),false);
					else
					{
						// The type is saved as spinner position + 1, the same 1-based code that
						// the edit dialog and the row icons use.
						MDB.insertAcc(a_inputtxt.getText().toString(),a_inputrate.getText().toString(),
								a_inputnote.getText().toString(),Integer.toString(a_type.getSelectedItemPosition()+1));
						// The lists are rebuilt from a fresh query, not appended to, so the new
						// row gets the id the database gave it.
						accadp.removeAll();
				        MCur=MDB.select("acc_table");
				        //AccAdapter->arraylist
				        if (MCur.moveToFirst())
				        {
				        	do
				    		{
				    			accListID.add(MCur.getInt(0));//accID
				    			accListTitle.add(MCur.getString(1));//AccName
				    			accListPic.add(MCur.getString(6));//accPic
				    			accListMoney.add(MCur.getString(4));//accMoney
				    			accListInit.add(MCur.getString(7));//accInit
				    			accListRate.add(MCur.getString(2));//accRate
				    			accListNote.add(MCur.getString(3));//accNote
				    			accListOrder.add(MCur.getString(5));//accSort
				    		}while(MCur.moveToNext());
				        }
				        MCur.close();
						accadp.notifyDataSetChanged();
						accListView.setAdapter(accadp);
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
	};
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
			// Routes each result by request code; 2001 covers both RecView launches.
			if (requestCode==2001)
		    {  
				if(resultCode==RESULT_OK)
		        {
		        	onCreate(bundle);
		        }
		    }
			//CalcView add
			if (requestCode==CALCVIEW_CODE && resultCode==RESULT_OK)    
			{ 
				// CalcView returns the edited amount in the "Number" extra. It is stored as the
				// initial money, the balance is recalculated from it, and the screen is reloaded.
				Bundle temp=data.getExtras();
				String textmoney=temp.getString("Number");
				MDB.update("acc_table",accListID.get(nowitem),"accInit",textmoney);
				accListInit.set(nowitem, textmoney);
				reCalc(nowitem);
				onCreate(temp);
			}
			//Trans
			if (requestCode==TRANSVIEW_CODE && resultCode==RESULT_OK)
			{
				onCreate(bundle);
			}
			super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sets an account's balance to initial money plus the sum of type 2 records minus the sum of
	 * type 1 records; e.g. initial 1000, type 2 records 300, type 1 records 450 gives 850.
	 */
	private void reCalc(int curItem)
	{
        float total,money1,money2;
        //money1 totalout
        SQLiteDatabase db=MDB.DB();
    	Cursor c1=db.rawQuery(new StringBuilder("select Sum(").append("i_money").
    			append(") as _total FROM ").append("rec_table").
    			append(" WHERE  ").append("i_type").append("=?  and  ").append("i_account").
    			append("=? ").toString(), new String[]{"1",accListID.get(curItem).toString()});
    	// A SUM query returns exactly one row even when no records match, so moveToFirst succeeds
    	// here.
    	c1.moveToFirst();
        money1=c1.getFloat(0);
        c1.close();
        //money2 totalin
    	c1=db.rawQuery(new StringBuilder("select Sum(").append("i_money").
    			append(") as _total FROM ").append("rec_table").
    			append(" WHERE  ").append("i_type").append("=?  and  ").append("i_account").
    			append("=? ").toString(), new String[]{"2",accListID.get(curItem).toString()});
    	c1.moveToFirst();
        money2=c1.getFloat(0);
        c1.close();
        //Balance
    	total=main.parseFloat(accListInit.get(curItem))+money2-money1;
    	String result=main.float2Str("",total);
        // The new balance is written to both the database and the list, so the row and the saved
        // value agree.
        MDB.update("acc_table",accListID.get(curItem),"accMoney",result);
        accListMoney.set(curItem, result);
        db.close();
		// The adapter is set again so the changed balance is shown at once; it stays the one that
		// later edits and deletes notify.
		accListView.setAdapter(accadp);
		// The total uses the same rule as onCreate, where a rate of 0 counts as 1.
		float totMoney=0;
		for(int j=0;j<accListID.size();j++)
		{
			float tempRate=main.parseFloat(accListRate.get(j));
			if(tempRate==0)
				tempRate=1;
			totMoney+=main.parseFloat(accListMoney.get(j))*tempRate;
		}
		// This label uses the comm_total text with a colon, while onCreate uses acc_total.
		totaltxt.setText(getResources().getString(R.string.comm_total)+ ":"+main.keySign+" "+main.float2Str("", totMoney));
	}
	protected void finalize()
	{
		// Closes the helper when the activity object is collected.
		MDB.close();  
   	}
	/**
	 * Reads the activity's parallel lists directly; the row count comes from accListID, so all the
	 * lists must stay the same length.
	 */
	public class AccAdapter extends BaseAdapter
	{
	    private LayoutInflater mInflater;
	    public AccAdapter(Context context)
	    {
	        mInflater = LayoutInflater.from(context);
	    }
	    public int getCount()
	    {
	        return accListID.size();
	    }
	    public Object getItem(int position)
	    {
	        // Returns the account's database id, while getItemId returns the position.
	        return accListID.get(position);
	    }
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder;
	        // Views are recycled: the holder caches child lookups on first inflate and is fetched
	        // from the tag after that.
	        if(convertView==null)
	        {
	        	convertView=mInflater.inflate(R.layout.acc_rowlayout, null);
	            holder=new ViewHolder();
	            holder.field1_value=(TextView)convertView.findViewById(R.id.accTitle);
	            holder.field2_value=(TextView)convertView.findViewById(R.id.accMoney);
	            holder.field8_value=(TextView)convertView.findViewById(R.id.accInit);
	            holder.field3_value=(TextView)convertView.findViewById(R.id.accRate);
	            holder.field7_value=(ImageView)convertView.findViewById(R.id.accIcon);
	            convertView.setTag(holder);
	        }
	        else
	        {
	            holder=(ViewHolder)convertView.getTag();
	        }
	        holder.field1_value.setText(accListTitle.get(position).toString());
	        holder.field2_value.setText(main.keySign+" "+accListMoney.get(position).toString());
	        // The rate is shown as a ratio to 1, e.g. "2:1".
	        holder.field3_value.setText(getResources().getString(R.string.acc_rate)+": "+accListRate.get(position).toString()+":1");
	        holder.field8_value.setText(getResources().getString(R.string.acc_initmon)+main.keySign+" "+accListInit.get(position).toString());
	        // Type codes "1" to "5" choose the icon; any other value leaves whatever icon the
	        // recycled view already had.
	        if(accListPic.get(position).toString().equalsIgnoreCase("1"))
	        	holder.field7_value.setImageResource(R.drawable.m1);
	        if(accListPic.get(position).toString().equalsIgnoreCase("2"))
	        	holder.field7_value.setImageResource(R.drawable.m2);
	        if(accListPic.get(position).toString().equalsIgnoreCase("3"))
	        	holder.field7_value.setImageResource(R.drawable.m3);
	        if(accListPic.get(position).toString().equalsIgnoreCase("4"))
	        	holder.field7_value.setImageResource(R.drawable.m4);
	        if(accListPic.get(position).toString().equalsIgnoreCase("5"))
	        	holder.field7_value.setImageResource(R.drawable.m5);
	        return convertView;
	    }
	    public void removeitem(int index)
	    {
	    	// Guards the -1 value that nowitem holds before any row is chosen.
	    	if(index<0)
	    		return;
	    	accListID.remove(index);
	    	accListTitle.remove(index);
	    	accListMoney.remove(index);
	    	accListInit.remove(index);
	    	accListPic.remove(index);
	    	accListRate.remove(index);
	    	accListNote.remove(index);
	    	accListOrder.remove(index);
	    	this.notifyDataSetChanged();
	    }
	    public void removeAll()
	    {
	    	accListID.clear();
			accListTitle.clear();
			accListMoney.clear();
			accListInit.clear();
			accListPic.clear();
			accListRate.clear();
			accListNote.clear();
			accListOrder.clear();
			this.notifyDataSetChanged();
	    }
	    private class ViewHolder
	    {
	        TextView field1_value,field2_value,field3_value,field4_value,field8_value;
	        ImageView field7_value;
	    }
	}
}
