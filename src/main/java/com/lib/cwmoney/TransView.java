/*
 * Screen that records a transfer of money between two accounts, with an optional fee. onCreate
 * loads accounts and items into parallel lists whose indexes match spinner positions, then wires
 * the date field, the money fields and the buttons. Taps on the amount or fee field open CalcView,
 * and onActivityResult writes the returned number back into the matching field. The Fee button
 * picks the kind and sub-kind later used for fee records. OK checks the input, converts the amount
 * by the ratio of the two account rates and asks for confirmation; confirming writes the records,
 * updates both balances and closes the screen.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TransView extends Activity {
	/**
	 * Request code for the amount calculator; CALCVIEW_CODE+1 is used for the fee field, so
	 * onActivityResult can tell which EditText the returned number belongs to.
	 */
	private static final int CALCVIEW_CODE = 121;
	
	private EditText dEdMoney,dEdMoneyFee,dEdMark;
	private Spinner SrcAccSpn ,DestAccSpn, oItemSpn;
	private Button btnOK,btnCancel,btnFee;
	private EditText dEdDate;
	private TextView dEdPass;
	public DBHelper MDB;
	private ArrayAdapter<String> adp_Acc,adp_Item,adp_kind,adp_skind;
	public Cursor MCur_Acc,MCur_Item,MCur_Kind,MCur_Kinds;
	private int mYear,mMonth,mDay;
	private int mHour, mMinute;
	private Spinner aKindSpn, aKindSmallSpn;
	private SharedPreferences sp ;
	private String destMoney;
	Intent intent;	
	/**
	 * The account lists are parallel, and each index is a position in both account spinners:
	 * accstr is the display label, accstr_simple the bare name, acc_id the row id, accrate the
	 * rate and acc_Money the balance read in onCreate.
	 */
	private List<String> accstr = new ArrayList<String>(); 
	private List<String> accstr_simple = new ArrayList<String>(); 
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<Float> accrate = new ArrayList<Float>();
	/**
	 * Index 0 is always the "new item" placeholder with id -1, so real items start at position 1
	 * in both this list and the item spinner.
	 */
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	/**
	 * The kind lists are refilled each time the fee dialog opens; the sub-kind lists hold only
	 * rows of kinds_table whose parent column matches the selected kind.
	 */
	private List<String> kindstr = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<Float> acc_Money = new ArrayList<Float>();
	
	/**
	 * Kind-spinner position whose sub-kinds are currently loaded; -1 until the fee dialog first
	 * opens. OnKindSpnClick compares against it so a callback for the same position does not
	 * reload the sub-kinds.
	 */
	private int LastPos = -1;
	 
    private LayoutInflater factory ; 
    private View textEntryView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main.setLang(TransView.this,main.keyLang);
        setContentView(R.layout.transview);
        setTitle(getResources().getString(R.string.tran_title));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        intent=getIntent();

        
        // The hint is shown once: the flag is saved in preferences for later sessions and in main
        // for this one.
        if(!main.keyAlert7){
        	main.mMakeTextToast(TransView.this,getResources().getString(R.string.tran_hint),true);
        	Editor PE=sp.edit();
        	PE.putBoolean("keyAlert7", true);
        	PE.commit();
        	main.keyAlert7=true;
        }
        
        main.pwdchk=false;
        LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_transview); 
        if(layoutbg!=null)
        {
        	// -1 means no custom background; any exception from setBackgroundResource is
        	// swallowed, leaving the layout's own background.
        	if(main.getBG()!=-1)	
        		try{layoutbg.setBackgroundResource(main.getBG());}catch(Exception ex){}
        }
        
        MDB = new DBHelper(TransView.this);
        SQLiteDatabase DB = MDB.DB();
        // Columns used below are 0 id, 1 name, 2 rate and 4 balance, with accounts ordered by
        // accsort descending. With keyRate on, a label reads "name(rate:1),  " followed by keySign
        // and the balance.
        MCur_Acc = DB.rawQuery("select * from acc_table order by accsort desc", null);
        if (MCur_Acc.moveToFirst()) {
            do {
            	String RateStr="";
            	if(main.keyRate)
            		RateStr="("+MCur_Acc.getString(2)+":1),";
            	accstr.add(MCur_Acc.getString(1)+RateStr+"  "+main.keySign+main.float2Str("",MCur_Acc.getFloat(4)));
            	accstr_simple.add(MCur_Acc.getString(1));
            	acc_id.add(MCur_Acc.getInt(0));
            	acc_Money.add(MCur_Acc.getFloat(4));
            	accrate.add(MCur_Acc.getFloat(2));
            } while(MCur_Acc.moveToNext()); 
        }
        // The raw database is closed once the account lists are filled; later reads go through
        // MDB.select.
        MCur_Acc.close();DB.close();        
        
        // The placeholder goes first so that choosing position 0 opens the new-item dialog in
        // OnItemSpnClick.
        itemstr.add(getResources().getString(R.string.in_new_item));
        item_id.add(-1);
        MCur_Item = MDB.select("item_table");
        if (MCur_Item.moveToFirst()) {
            do {
            	itemstr.add(MCur_Item.getString(1));
            	item_id.add(MCur_Item.getInt(0));
            } while(MCur_Item.moveToNext()); 
        }
        MCur_Item.close();
        
        SrcAccSpn = (Spinner) findViewById(R.id.tSource);
        DestAccSpn = (Spinner) findViewById(R.id.tDest);
        oItemSpn = (Spinner) findViewById(R.id.tItem);
        adp_Item =new ArrayAdapter<String>(this, R.layout.sst_simple_spinner_item, itemstr);
        adp_Item.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        oItemSpn.setAdapter(adp_Item);
        // Preselecting the first real item before the listener is attached keeps the first
        // selection callback off position 0. With no items saved, the selection stays on the
        // placeholder and that callback opens the new-item dialog.
        if(adp_Item.getCount()>=2)
        	oItemSpn.setSelection(1);
        oItemSpn.setOnItemSelectedListener(OnItemSpnClick);
        
        adp_Acc =new ArrayAdapter<String>(this, R.layout.sst_simple_spinner_item, accstr);
        adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        SrcAccSpn.setAdapter(adp_Acc);
        // Both spinners share one adapter, so a given position names the same account in each and
        // indexes the same entry in the parallel account lists.
        DestAccSpn.setAdapter(adp_Acc);

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
        dEdDate=(EditText)findViewById(R.id.tDate);
        // Calendar months are zero-based, so the month is shown +1; the text is year, month and
        // day separated by slashes, the format the date picker callback also writes.
        dEdDate.setText(new StringBuilder().append(mYear).append("/")
				.append(main.format(mMonth + 1)).append("/").append(main.format(mDay)));
        dEdDate.setOnClickListener(OnDPClick);//OnClick

        dEdMoney=(EditText)findViewById(R.id.tMoney);
        dEdMoney.setOnClickListener(OnEDMClick);//OnClick
        
        dEdMoneyFee=(EditText)findViewById(R.id.tMoneyFee);
        dEdMoneyFee.setOnClickListener(OnEDMClick);//OnClick

        btnOK=(Button)findViewById(R.id.btnSave_trans);
        btnCancel=(Button)findViewById(R.id.btnCancel_trans);
        btnFee=(Button)findViewById(R.id.btnFee_trans);
        btnOK.setOnClickListener(OnBtnClick);//OnClick
        btnCancel.setOnClickListener(OnBtnClick);//OnClick
        btnFee.setOnClickListener(OnBtnClick);//OnClick
        
        dEdMark=(EditText)findViewById(R.id.tRemark);
        dEdMark.setText(getResources().getString(R.string.tran_memo));
        
    }
        
	/**
	 * CalcView returns the result as the "Number" extra; the request code decides which field
	 * receives it. A cancelled result leaves both fields as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) {
	    Bundle bundle = data.getExtras();
	    String inputMoney = bundle.getString("Number");
	    dEdMoney.setText(inputMoney);	    
	  }
	  if (requestCode == CALCVIEW_CODE+1 && resultCode == RESULT_OK) {
		    Bundle bundle = data.getExtras();
		    String inputMoney = bundle.getString("Number");
		    dEdMoneyFee.setText(inputMoney);	    
		  }
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Back finishes without setting a result, unlike Cancel, which returns RESULT_CANCELED;
    	// main.exit is called after finish.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {  
    		main.pwdchk=false;
    		finish();
    		main.exit();
    		return false;  
        }else{ 
            return super.onKeyDown(keyCode, event);  
        }
    }
    private OnClickListener OnDPClick=new OnClickListener(){
    	public void onClick(View v) {
    		        // The picker always opens on the date from onCreate, because mYear, mMonth and
    		        // mDay are never updated; only the text field receives the picked date.
    		        new DatePickerDialog(TransView.this, new DatePickerDialog.OnDateSetListener() {
    		        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth)
    		        {	
    				    dEdDate.setText(new StringBuilder().append(year).append("/")
    	                       .append(main.format(month + 1)).append("/").append(main.format(dayOfMonth)));
    		        }
    		        },mYear, mMonth, mDay).show();
    	}
    };	
    
	
	private OnClickListener OnEDMClick=new OnClickListener()
	{public void onClick(View v){
		if (main.keyVib) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); 
			vibrator.vibrate(main.vibrate);
		}		

		// Both money fields open CalcView with kind "1" and the field's current text as input;
		// only the request code differs.
		if(v==dEdMoney){
		    Intent intent =new Intent();
           	intent.setClass(TransView.this, CalcView.class);
		    Bundle bundle= new Bundle();
		    bundle.putString("kind", "1");
		    bundle.putString("input",dEdMoney.getText().toString());
		    intent.putExtras(bundle);
		    startActivityForResult(intent, CALCVIEW_CODE);       
		}
		if(v==dEdMoneyFee){
		    Intent intent =new Intent();
           	intent.setClass(TransView.this, CalcView.class);
		    Bundle bundle= new Bundle();
		    bundle.putString("kind", "1");
		    bundle.putString("input",dEdMoneyFee.getText().toString());
		    intent.putExtras(bundle);
		    startActivityForResult(intent, CALCVIEW_CODE+1);       
		}
		
	}};
	
    private OnClickListener OnBtnClick = new OnClickListener(){
    	public void onClick(View v){
			if (main.keyVib) {
				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); 
				vibrator.vibrate(main.vibrate);
			}		
    		
			
			if(v==btnFee){
			    // The fee dialog rebuilds the kind list from kind_table on every open, using
			    // column 0 as id and column 1 as name.
			    View textEntryView = LayoutInflater.from(TransView.this).inflate(R.layout.kindselect, null);

			    kindstr.clear();kind_id.clear();
		        MCur_Kind = MDB.select("kind_table");
		        if (MCur_Kind.moveToFirst()) {
		            do {
		            	kindstr.add(MCur_Kind.getString(1));
		            	kind_id.add(MCur_Kind.getInt(0));
		            } while(MCur_Kind.moveToNext()); 
		        }
		        MCur_Kind.close();

		        aKindSmallSpn=(Spinner)textEntryView.findViewById(R.id.k_kinds);
		        aKindSpn=(Spinner) textEntryView.findViewById(R.id.k_kind);
		        adp_kind =new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindstr.toArray(new String[kindstr.size()])); 
		        adp_kind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        aKindSpn.setAdapter(adp_kind);
		        aKindSpn.setOnItemSelectedListener(OnKindSpnClick);
		        
		        // LastPos is set to the preselected position so the spinner's first selection
		        // callback matches it and does not reload the sub-kinds that are loaded just
		        // below.
		        LastPos=main.getPosByID(kind_id, main.keyFeeKind);
		        aKindSpn.setSelection(main.getPosByID(kind_id, main.keyFeeKind));
		        
		        kindsstr.clear();kinds_id.clear();
		        // Sub-kinds are filtered by comparing column 1 of kinds_table with the selected
		        // kind's id; column 2 is the name and column 0 the id.
		        int nowpos=kind_id.get(aKindSpn.getSelectedItemPosition());
		        MCur_Kinds = MDB.select("kinds_table");
		        if (MCur_Kinds.moveToFirst()) {
		            do {
		            	if(nowpos==MCur_Kinds.getInt(1)){
		            		kindsstr.add(MCur_Kinds.getString(2));
		            		kinds_id.add(MCur_Kinds.getInt(0));
		            	}
		            } while(MCur_Kinds.moveToNext()); 
		        }
		        MCur_Kinds.close();

		        adp_skind =new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindsstr.toArray(new String[kindsstr.size()])); 
		        adp_skind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        aKindSmallSpn.setAdapter(adp_skind);
		        // Preselects the stored fee sub-kind in the freshly loaded list.
		        aKindSmallSpn.setSelection(main.getPosByID(kinds_id, main.keyFeeSKind));

		        new AlertDialog.Builder(TransView.this).setTitle(getResources().getString(R.string.tran_fee)).setView(textEntryView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The chosen kind and sub-kind ids go both into main and into
							// preferences, so later fee records and later sessions use them. A
							// kind with no sub-kinds gives sub-kind 0, as a transfer's records have.
							main.keyFeeKind=kind_id.get(aKindSpn.getSelectedItemPosition());
							main.keyFeeSKind=kinds_id.isEmpty() ? 0 : kinds_id.get(aKindSmallSpn.getSelectedItemPosition());
					    	Editor PE=sp.edit();		    	
					    	PE.putInt("keyFeeKind", main.keyFeeKind);
					    	PE.putInt("keyFeeSKind", main.keyFeeSKind);
					    	PE.commit();
							}
						}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();			    
			}
			if(v==btnOK){
				try{
					// Both spinners share one adapter, so equal positions mean the same account,
					// and the transfer is refused.
					if(SrcAccSpn.getSelectedItemPosition()==DestAccSpn.getSelectedItemPosition()){
						main.mMakeTextToast(TransView.this,getResources().getString(R.string.tran_alert),true);
						return;
					}
					// A zero amount is refused before any rate arithmetic or dialog.
					if(main.parseFloat(dEdMoney.getText().toString())==0){
						main.mMakeTextToast(TransView.this,getResources().getString(R.string.tran_zero),true);
						return;
					}
					// The destination amount is amount × sourceRate / destRate. For example, 10
					// from an account with rate 30 into one with rate 1 gives 10 × 30 / 1 = 300.
					final float rate1=accrate.get(SrcAccSpn.getSelectedItemPosition());
					final float rate2=accrate.get(DestAccSpn.getSelectedItemPosition());
					final float rate=rate1/rate2;
					// destMoney is computed once here, then shown in the dialog, inserted as the
					// incoming record and added to the destination balance.
					destMoney=main.float2Str("",main.parseFloat(dEdMoney.getText().toString())*rate);
					
					// The confirmation shows the source name, its rate as "rate:1", the amount and
					// the fee, then the destination name, its rate and the converted amount.
					new AlertDialog.Builder(TransView.this).setTitle(getResources().getString(R.string.tran_m1))
	                .setMessage(getResources().getString(R.string.tran_m2)+accstr_simple.get(SrcAccSpn.getSelectedItemPosition())+"\n"+
	                		getResources().getString(R.string.tran_m3)+main.float2Str("", accrate.get(SrcAccSpn.getSelectedItemPosition()))+":1\n"+
	                		getResources().getString(R.string.tran_m4)+dEdMoney.getText().toString()+"\n"+
	                		getResources().getString(R.string.tran_m5)+dEdMoneyFee.getText().toString()+"\n"+
	                		"---------------------------\n"+
	                		getResources().getString(R.string.tran_m6)+accstr_simple.get(DestAccSpn.getSelectedItemPosition())+"\n"+
	                		getResources().getString(R.string.tran_m7)+main.float2Str("", accrate.get(DestAccSpn.getSelectedItemPosition()))+":1\n"+
	                		getResources().getString(R.string.tran_m8)+destMoney).setPositiveButton("OK",
	                    new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
	                        	
	                        	// The fields are read again when OK is confirmed. Kind and
	                        	// sub-kind "0" mark the transfer records, which carry trans flag
	                        	// "1", while the fee record carries "2" with the chosen fee kind.
	                        	String inputMoney = dEdMoney.getText().toString();
	                        	String inputMoneyFee = dEdMoneyFee.getText().toString();
	    						String inputDate = dEdDate.getText().toString();
	    						String inputKind = "0";	//kindstable index
	    						String inputKinds = "0"; //kindstable index's smaill kindstable index
	    						String inputAccount=Integer.toString(acc_id.get(SrcAccSpn.getSelectedItemPosition()));
	    						String inputAccount2=Integer.toString(acc_id.get(DestAccSpn.getSelectedItemPosition()));
	    						String inputRemark = dEdMark.getText().toString();
	    						String inputItem= Integer.toString(item_id.get(oItemSpn.getSelectedItemPosition()));
	    						String inputPhoto="";
	    						String inputInvoice="";
	    						String inputGPS="";
	    						String inputTrans="1";
	    						String inputFee="2";
	    						
	                        	// Records are written in order: the outflow from the source, the
	                        	// fee outflow from the source only when the fee parses to nonzero,
	                        	// then the converted inflow to the destination.
	                        	MDB.insertOut(inputMoney,inputDate,inputKind,inputKinds,inputAccount,inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,inputTrans);
	                        	if(main.parseFloat(inputMoneyFee) !=0)
	                        		MDB.insertOut(inputMoneyFee,inputDate,Integer.toString(main.keyFeeKind),Integer.toString(main.keyFeeSKind),inputAccount,"[手續費]"+inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,inputFee);
	                        	MDB.insertIn(destMoney,inputDate,inputKind,inputKinds,inputAccount2,inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,inputTrans);
	                        	
	                        	float totalMoney;
	                        	// New balances start from the balances loaded in onCreate, not
	                        	// from a fresh read. For example, a source of 500 with an amount
	                        	// of 100 and a fee of 15 becomes 385, and a destination of 200
	                        	// receiving 300 becomes 500.
	                        	totalMoney=acc_Money.get(SrcAccSpn.getSelectedItemPosition())-main.parseFloat(dEdMoney.getText().toString())-main.parseFloat(dEdMoneyFee.getText().toString());
	                        	MDB.update("acc_table",acc_id.get(SrcAccSpn.getSelectedItemPosition()),"accMoney",Float.toString(totalMoney));
	                        	totalMoney=acc_Money.get(DestAccSpn.getSelectedItemPosition())+ main.parseFloat(destMoney.toString());                        		                        	
	                        	MDB.update("acc_table",acc_id.get(DestAccSpn.getSelectedItemPosition()),"accMoney",Float.toString(totalMoney));
	                        	
	                        	main.mMakeTextToast(TransView.this, getResources().getString(R.string.tran_finish), false);       	
	                        	
	                			// Date.getTime is milliseconds since the epoch whatever the
	                			// calendar's time zone, and it is saved as keyLastTrack.
	                			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	                			Date date = calendar.getTime();
	                			long nowTime = date.getTime();

	                			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TransView.this);
	                			String title=String.valueOf(sp.getString("keyOutRing", ""));
	                			Boolean defsound=sp.getBoolean("keyOutDef", false);
	                        	
	                        	Editor PE=sp.edit();
	                        	PE.putLong("keyLastTrack", nowTime);
	                        	PE.commit();
	                			// With keyOutDef false the built-in ring1 sound plays; otherwise
	                			// the sound URI stored in keyOutRing is played.
	                			if(!defsound)
	                				main.playSound(TransView.this,R.raw.ring1,Uri.parse(""));
	                			else
	                				main.playSound(TransView.this,-1,Uri.parse(title));
	                        	
	                        	// The launching intent is returned with RESULT_OK before the
	                        	// screen closes.
	                        	setResult(RESULT_OK, intent);
	                            finish();
	                        }
	                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        }
	                    }).show();
	                			
				}catch(Exception ex){
					
				}
				v.setVisibility(View.VISIBLE);
            }else if ( v==btnCancel ){	
                // Cancel returns RESULT_CANCELED with the launching intent and writes nothing.
                setResult(RESULT_CANCELED , intent);
            	finish();
            }

	}};	
	
	private OnItemSelectedListener OnKindSpnClick=new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Sub-kinds are reloaded only when the kind position differs from LastPos. The
			// sub-kind spinner's listener is cleared before its adapter is replaced.
			if(aKindSpn.getSelectedItemPosition()!=LastPos){

				if (main.keyVib) {
					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); 
					vibrator.vibrate(main.vibrate);
				}		     
	
			    kindsstr.clear();kinds_id.clear();
		        int nowpos=kind_id.get(aKindSpn.getSelectedItemPosition());
		        aKindSmallSpn.setOnItemSelectedListener(null);
		        MCur_Kinds = MDB.select("kinds_table");
		        if (MCur_Kinds.moveToFirst()) {
		            do {
		            	if(nowpos==MCur_Kinds.getInt(1)){
		            		kindsstr.add(MCur_Kinds.getString(2));
		            		kinds_id.add(MCur_Kinds.getInt(0));
		            	}
		            } while(MCur_Kinds.moveToNext()); 
		        }
		        MCur_Kinds.close();
	
		        adp_skind =new ArrayAdapter<String>(TransView.this, android.R.layout.simple_spinner_item, kindsstr.toArray(new String[kindsstr.size()])); 
		        adp_skind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        // The new adapter resets the sub-kind selection to its first row, and LastPos
		        // records the kind now loaded.
		        aKindSmallSpn.setAdapter(adp_skind);
				LastPos=position;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}		
	};
	
	private OnItemSelectedListener OnItemSpnClick=new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the placeholder, so selecting it asks for a new item name instead of
			// choosing an item.
			if (position==0){
				if(main.keyVib){
       	    		  Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE); 
       	    		  vibrator.vibrate(main.vibrate);
                }	

				factory = LayoutInflater.from(TransView.this); 
				textEntryView=factory.inflate(R.layout.datainput,null);
				final EditText inputtxt= (EditText)textEntryView.findViewById(R.id.input);
				TextView inputtitle=(TextView)textEntryView.findViewById(R.id.inputtitle);
				inputtitle.setText(getResources().getString(R.string.in_new_item));
				
		        new AlertDialog.Builder(TransView.this)
			      .setTitle("Input")
			      .setView(textEntryView)
			      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog,int whichButton) {
			        	  // count counts the real items read back after the insert. Because the
			        	  // placeholder holds position 0, setSelection(count) picks the last row;
			        	  // for example, 4 rows read gives positions 0 to 4 and selects 4.
			        	  Integer count=0;
			        	  
			        	  MDB.insertItem(inputtxt.getText().toString());
				        	MCur_Item = MDB.select("item_table");
				        	itemstr.clear();item_id.clear();
				        	itemstr.add(getResources().getString(R.string.in_new_item));
				        	item_id.add(-1);
				        	if (MCur_Item.moveToFirst()) {
				                do {
				                	itemstr.add(MCur_Item.getString(1));
				                	item_id.add(MCur_Item.getInt(0));
				                	count++;
				                } while(MCur_Item.moveToNext()); 
				            }
				        	MCur_Item.close();
				        	
				        	adp_Item =new ArrayAdapter<String>(TransView.this, R.layout.sst_simple_spinner_item, itemstr);
				            adp_Item.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
				            oItemSpn.setAdapter(adp_Item);
				        	oItemSpn.setSelection(count);			            
			          }
			      })
			      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog,int whichButton) {
				        	// Cancelling moves the spinner off the placeholder to the first real
				        	// item when one exists; with none, it stays on position 0.
				        	if(oItemSpn.getCount()>=2)
				        		oItemSpn.setSelection(1);			            	
			          }
			      })
			      .show();
			}
        	parent.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> parent) {
								
		}		
	};
    
	/**
	 * Pads a one-character number with a leading zero, so 5 becomes "05", while 12 and -5, already
	 * two characters long, are returned unchanged.
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}
	
}
