/*
 * Records one expense entry, new or edited, and writes it to the database. Four spinners (kind,
 * sub-kind, account, item) are filled from their tables. Each list starts with a placeholder at
 * position 0 whose id is -1, and choosing it opens a dialog that adds a new row. Parallel string
 * and id lists map every spinner position to a database id. The calculator, gallery, camera and
 * voice recognizer are started with startActivityForResult, and their results come back through
 * onActivityResult by request code. On save, the account balance is adjusted, the record is
 * inserted or updated, and the values go back to the caller as extras on the launching intent.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OutView extends Activity{
	private ArrayAdapter<String> adp_Kind,adp_Kinds,adp_Acc,adp_Item,adp_type;
	/**
	 * onActivityResult tells results apart by these request codes together with the literals 1010
	 * (gallery pick) and 1009 (camera). The photo viewer is started with 8000, which has no branch
	 * there.
	 */
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private final static int CALCVIEW_CODE = 121;
	private final static int CALCVIEW_CODE_INVOICE = 122;
	/**
	 * gp1 is the position found at start-up. gp2 is the latest position: the location listener
	 * replaces it, and save formats it into the "GPS" extra.
	 */
	private GeoPoint gp1,gp2;
	private Button dVoicebtn;	
	private Button dNextBtn;	
    private Button dBtnPhoto;	
	private TextView dCaption;
	private Spinner oKindSpn,oKindSpn_small,oAccSpn,oItemSpn;
	private EditText dEdDate;
	private EditText dEdMoney;
	private EditText dEdInvoice;
	private EditText dEdMark;	
	private ImageView inputicon;
	private CheckBox dChkGPS;
	private Button dOKBtn;
	private Button dCancelBtn;	
	private Location mLocation;
    private MapView mMapView;
    private MapController mMapController;
	private LocationManager mLocationManager;
	/**
	 * The launching intent, reused as the result intent. Save puts every field on it as extras and
	 * then reads them back for the database write.
	 */
	Intent intent;
	/**
	 * File URI the camera is told to write to. It is kept across recreation through
	 * onSaveInstanceState, so the 1009 result can still find the file.
	 */
	private Uri mImageCaptureUri;
	public ImageView OutPhoto;
	/**
	 * Icon name chosen for a new kind in the icon dialog. It is passed to insertKind when the
	 * add-kind dialog is confirmed.
	 */
	private String kindicon = "";
	private String kindicon_in = "";
	/**
	 * mode is non-null when the caller asked to edit an existing record. modeid is then that
	 * record's rec_table _id.
	 */
	private String mode;
	private String modeid;
	/**
	 * Empty for a new record. When editing it holds the record's _id, which is sent back as "_ID"
	 * and used by updateOut.
	 */
	private String _ID = "";
	/**
	 * Amount of the record being edited. Save adds it back to oldAcc's balance before subtracting
	 * the new amount.
	 */
	private float oldMoney = 0;
	/**
	 * Sub-kind id to reselect whenever the sub-kind list is rebuilt. It stays -1 for a new entry,
	 * so indexOf returns -1 and position 1 is chosen.
	 */
	private int oldKinds = -1;
	private int oldAcc = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Keeps the voice recognizer's candidates so the choice dialog can turn the clicked index back
	 * into text.
	 */
	private List<String> vstrings = new ArrayList<String>();
	/**
	 * Index i of each label list shows the row whose id sits at index i of the matching id list.
	 * Index 0 is always the placeholder with id -1.
	 */
	private List<String> kindstr = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<Integer> acc_id = new ArrayList<Integer>();
	/**
	 * Account balances in the same positions as accstr and acc_id. Save reads and adjusts balances
	 * through these positions.
	 */
	private List<Float> acc_Money = new ArrayList<Float>();
	private List<String> itemstr = new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	Bundle bundle;
	/**
	 * File path of the attached photo, "" when none. It is sent as the "Photo" extra and used by
	 * the long-press viewer.
	 */
	private String OutPhotoURI = "";
	/**
	 * Label shown in the title, "GPS" or "NET", depending on which provider supplied the last
	 * known location.
	 */
	private String GPSTYPE = "";
	private String mLocationProvider = "";
	private int zoomLevel = 0;
	/**
	 * Set only when a last known location existed at start-up. The listener updates gp2 and the
	 * title only while this is true.
	 */
	private boolean _run = false;
	private double distance = 0;
	public Cursor MCur_Kind;
	public Cursor MCur_Kinds;
	public Cursor MCur_Acc;
	public Cursor MCur_Item;
	public DBHelper MDB;

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The camera's file, when the screen was rebuilt while the camera was open
		if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		// The package name and language setting are applied before setContentView, so the layout
		// inflates with the chosen locale.
		main.keyAppName = getPackageName().toString();
		main.setLang(this, main.keyLang);
        setContentView(R.layout.outview);
        setTitle(getResources().getString(R.string.out_title));
        LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_outview);		
		if (layoutbg != null){
			// getBG returns -1 when no custom background is set. A failure while applying a
			// resource is ignored, and the layout's default stays.
			if (main.getBG() != -1){
				try{
					layoutbg.setBackgroundResource(main.getBG());
				}catch(Exception e){}
			}
		}
		// With the GPS preference on, the title shows the last known coordinates, and updates
		// begin from the best provider. When neither GPS nor network has a fix, only a toast
		// appears, _run stays false and no updates are requested.
		if (main.keyGPS) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			getLocationProvider();
			if (mLocation != null) {
				gp1 = getGeoByLocation(mLocation);
				gp2 = gp1;				
				_run = true;
				// Microdegrees are turned back into degrees, e.g. a latitudeE6 of 25033964 gives
				// 25.033964.
				double geoX = gp2.getLatitudeE6() / 1000000.0;
				double geoY = gp2.getLongitudeE6() / 1000000.0;				
				setTitle(getResources().getString(R.string.out_caption) + " (" + GPSTYPE + ":" +  Double.toString(geoX) + " , " + Double.toString(geoY) + ")");
				// Updates are asked for at most every 2000 ms or 10 m of movement. They are
				// removed on cancel, back, OK-save and in onDestroy.
				mLocationManager.requestLocationUpdates(mLocationProvider, 2000, 10, mLocationListener);
				}else{
				main.mMakeTextToast(this,getResources().getString(R.string.alert_gpserror),false);
			}
		}
		// Stays 0 when the intent has no extras. A value of 1 opens the calculator at once for a
		// new entry.
		int keyQuick_Widget = 0;
		intent = getIntent();
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
			mode = bundle.getString("mode");
			modeid = bundle.getString("modeid"); 
			keyQuick_Widget = bundle.getInt("keyQuick"); 
		}
		// Today's date and time are captured once. The date picker always opens at these values,
		// not at whatever the field later holds.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);        
		dEdDate = (EditText) findViewById(R.id.oDate);
		// Calendar months are zero-based, so 1 is added, and format pads to two digits; month
		// index 2 and day 5 show as /03/05.
		dEdDate.setText(new StringBuilder().append(mYear).append("/").append(format(mMonth + 1)).append("/").append(format(mDay)));
		dEdDate.setOnClickListener(OnDPClick);		
		dEdMoney = (EditText) findViewById(R.id.oMoney);
		dEdMoney.setOnClickListener(OnEDMClick);		
		OutPhoto = (ImageView) findViewById(R.id.outPhoto);   //取得ImageView物件
		OutPhoto.setOnClickListener(OnDCClick);
		OutPhoto.setOnLongClickListener(OnDCLongClick);		
		dBtnPhoto = (Button) findViewById(R.id.btnPhoto);
		dBtnPhoto.setOnClickListener(OnPhotoClick);		
		oKindSpn = (Spinner) findViewById(R.id.oKind);
		oKindSpn_small = (Spinner) findViewById(R.id.oKind_small);
		oAccSpn = (Spinner) findViewById(R.id.oAccount);
		oItemSpn = (Spinner) findViewById(R.id.oItem);		
		//Kind
        kindstr.add(getResources().getString(R.string.out_new_kind));
		kindsstr.add(getResources().getString(R.string.out_new_skind));
        accstr.add(getResources().getString(R.string.out_new_account));
        itemstr.add(getResources().getString(R.string.out_new_item));
		kind_id.add(-1);
		kinds_id.add(-1);
		acc_id.add(-1);
		item_id.add(-1);
		// The placeholder balance -1 exists only to keep acc_Money aligned with acc_id.
		acc_Money.add(main.parseFloat("-1"));
		MDB = new DBHelper(this);			
		// kind_table is read as column 0 id and column 1 name.
		MCur_Kind = MDB.select("kind_table");
		if (MCur_Kind.moveToFirst()) {
			do{
			kindstr.add(MCur_Kind.getString(1));	
			kind_id.add(MCur_Kind.getInt(0));								
			}while(MCur_Kind.moveToNext());
		}
		MCur_Kind.close();		
		//Acc
		SQLiteDatabase adb = MDB.DB();
        // Accounts are listed by accsort descending. Column 0 is id, 1 name, 2 rate and 4 balance.
        MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc", null);
		if (MCur_Acc.moveToFirst()) {
			do{
			String RateStr = "";
			String BalanceStr = "";	
			// The label is the name, then "(rate:1)," when rates are shown, then two spaces, the
			// currency sign and the balance unless balances are hidden.
			if (main.keyRate)
			RateStr = "("+ MCur_Acc.getString(2) + ":1),";
			if (!main.keyHideBalance)
			BalanceStr = "  " + main.keySign + main.float2Str("",MCur_Acc.getFloat(4));
			accstr.add(MCur_Acc.getString(1) + RateStr + BalanceStr);	
			acc_id.add(MCur_Acc.getInt(0));	
			acc_Money.add(MCur_Acc.getFloat(4));
			}while(MCur_Acc.moveToNext());
		}
		MCur_Acc.close();
		adb.close();
		//item
		MCur_Item = MDB.select("item_table");
		if (MCur_Item.moveToFirst()) {
			do{
			itemstr.add(MCur_Item.getString(1));	
			item_id.add(MCur_Item.getInt(0));								
			}while(MCur_Item.moveToNext());
		}
		MCur_Item.close();
		adp_Kind = new ArrayAdapter<String>(this,R.layout.sst_simple_spinner_item,kindstr);
		adp_Kind.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oKindSpn.setAdapter(adp_Kind);
		// Position 1 is the first real row. When the table is empty only the placeholder exists,
		// and position 0, the add-new entry, stays selected.
		if (adp_Kind.getCount()>=2){
			oKindSpn.setSelection(1);	
		}
		oKindSpn.setOnItemSelectedListener(OnKindSpnClick);
		adp_Acc = new ArrayAdapter<String>(this,R.layout.sst_simple_spinner_item,accstr);
		adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oAccSpn.setAdapter(adp_Acc);
		if (adp_Acc.getCount()>=2){
			oAccSpn.setSelection(1);	
		}	
		oAccSpn.setOnItemSelectedListener(OnAccSpnClick);
		adp_Item = new ArrayAdapter<String>(this,R.layout.sst_simple_spinner_item,itemstr);
		adp_Item.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oItemSpn.setAdapter(adp_Item);
		if (adp_Item.getCount()>=2){
			oItemSpn.setSelection(1);	
		}
		oItemSpn.setOnItemSelectedListener(OnItemSpnClick);
		dEdMark = (EditText) findViewById(R.id.oRemark);
		dVoicebtn = (Button) findViewById(R.id.btnVoice);
		dOKBtn = (Button) findViewById(R.id.btnSave);	
		dNextBtn = (Button) findViewById(R.id.btnSaveNew);	
		dCancelBtn = (Button) findViewById(R.id.btnCancel);	
		// The cancel, save and save-and-next buttons share one listener, which tells them apart by
		// view identity.
		dVoicebtn.setOnClickListener(OnRemarkClick);
		dOKBtn.setOnClickListener(OnSaveClick);
		dCancelBtn.setOnClickListener(OnSaveClick);
		dNextBtn.setOnClickListener(OnSaveClick);		
		MDB.close();
		// Edit mode loads the record by its _id. rec_table columns used: 0 id, 1 amount, 2 date, 3
		// kind, 4 sub-kind, 5 account, 6 remark, 7 item, 10 photo.
		if (mode != null){
			String sqlstr = "select * FROM rec_table WHERE  _id =? ";
			String[] sqlvalue = new String[1];
			sqlvalue[0] = modeid;
			SQLiteDatabase db = MDB.DB();
			Cursor MCur = db.rawQuery(sqlstr, sqlvalue);
			if (MCur.moveToFirst()) {			
			_ID = MCur.getString(0);
			dCaption = (TextView) findViewById(R.id.oCaption);
			dCaption.setText(getResources().getString(R.string.out_modify));
			dEdMoney.setText(MCur.getString(1));
			dEdDate.setText(MCur.getString(2));
			// Selections are restored by id through getPosByID because list positions depend on
			// the placeholder and on sort order. The sub-kind list is built by the kind spinner's
			// listener, which selects oldKinds in it.
			oKindSpn.setSelection(main.getPosByID(kind_id, MCur.getInt(3)), true);
			oldKinds = MCur.getInt(4);
			// getPosByID gives the spinner position of the record's account id in acc_id.
			oAccSpn.setSelection(main.getPosByID(acc_id, MCur.getInt(5)), true);
			oItemSpn.setSelection(main.getPosByID(item_id, MCur.getInt(7)), true);
			dEdMark.setText(MCur.getString(6));
			// The stored account and amount are kept, so save can give the old amount back to the
			// old account even if the user changes either.
			oldAcc = MCur.getInt(5);
			oldMoney = MCur.getFloat(1);			
			OutPhotoURI = MCur.getString(10);
			Bitmap bitmap = main.getSmallPic(OutPhotoURI);	
			OutPhoto.setImageBitmap(bitmap); 
			}
			MCur.close();
			db.close();
			// Save-and-next is off while editing, since the edited record is updated in place and
			// there is no next entry to keep.
			dNextBtn.setEnabled(false);
			}else{
				// For a new entry the calculator opens straight away when auto-calc is on or the
				// widget asked for quick entry. Its result fills the amount through CALCVIEW_CODE.
				if (main.keyAutocalc || keyQuick_Widget==1){
				Intent intent = new Intent();
				intent.setClass(OutView.this, CalcView.class);
				Bundle bundle=new Bundle();
				bundle.putString("kind", "1");
				bundle.putString("input", dEdMoney.getText().toString());
				intent.putExtras(bundle);										
				startActivityForResult(intent, CALCVIEW_CODE);	
			}
		}	
    }
	/**
	 * The provider name used for updates comes from the criteria: fine accuracy, low power, cost
	 * allowed. The starting fix is read from GPS first and from the network when GPS has none,
	 * with GPSTYPE naming the source. mLocation is left null when neither has a fix.
	 */
	public void getLocationProvider() {
		Criteria mCriteria01 = new Criteria();
		mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria01.setAltitudeRequired(false);
		mCriteria01.setBearingRequired(false);
		mCriteria01.setCostAllowed(true);
		mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
		mLocationProvider = mLocationManager.getBestProvider(mCriteria01, true); //Name of the best Location Provider        
		mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		GPSTYPE = "GPS";
		if (mLocation == null) {
			GPSTYPE = "NET";
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}
	/**
	 * Degrees are scaled to integer microdegrees by multiplying by 1E6 and truncating, e.g.
	 * 121.5654 gives 121565400. Returns null for a null location.
	 */
	private GeoPoint getGeoByLocation(Location location) {
        GeoPoint gp = null;
        try {
            if (location != null) {
                double geoLatitude = location.getLatitude() * 1E6;
                double geoLongitude = location.getLongitude() * 1E6;
                gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
            }
            } catch (Exception e) {
            e.printStackTrace();
        }
        return gp;
    }
	public final LocationListener mLocationListener = new LocationListener() {
		@Override
			public void onLocationChanged(Location location) {			
			// Before a first fix was found at start-up (_run false), new locations are ignored.
			if (_run) {				
				gp2 = getGeoByLocation(location);
				double geoX = gp2.getLatitudeE6() / 1000000.0;
				double geoY = gp2.getLongitudeE6() / 1000000.0;
				setTitle(getResources().getString(R.string.out_caption) + " (" + GPSTYPE + ":" +  Double.toString(geoX) + " , " + Double.toString(geoY) + ")");
			}
		}
		@Override
			public void onProviderDisabled(String provider) {
		}
		@Override
			public void onProviderEnabled(String provider) {
		}
		@Override
			public void onStatusChanged(String provider, int status, Bundle extras) { 
		}
	};
	/**
	 * Pads one-digit numbers with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1) s = "0" + s;
		return s;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
        // Voice results are copied into vstrings and shown as a single-choice list. The chosen
        // phrase is appended to the remark, not replacing it.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			vstrings.clear();
			for (int i=0;i<results.size();i++){
				vstrings.add(results.get(i));
			}
			CharSequence[] items = vstrings.toArray(new String[vstrings.size()]);			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);			
			alert.setSingleChoiceItems(items,-1,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dEdMark.setText(dEdMark.getText() + vstrings.get(item));
					dialog.cancel();
				}
			});
			alert.setTitle(getResources().getString(R.string.out_selectvoice));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});		  	
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
        }else if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String inputMoney = bundle.getString("Number");
			dEdMoney.setText(inputMoney);
		}else if (requestCode == CALCVIEW_CODE_INVOICE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String inputNum = bundle.getString("Number");
			dEdInvoice.setText(inputNum);
		}else if (requestCode == 1010 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
			if (uri.toString().indexOf("content://")>=0){
				OutPhotoURI = getRealPathFromURI(uri);
			}else{		
				OutPhotoURI = uri.getPath();
			}
			Bitmap bitmap = main.getSmallPic(OutPhotoURI);	
			OutPhoto.setImageBitmap(bitmap);          
        }
		// Both camera branches take the file from mImageCaptureUri, which was fixed before the
		// camera started. The second branch also turns a failure into a toast.
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			if(data != null && data.getExtras()!=null){
				OutPhotoURI = mImageCaptureUri.getPath();
				Bitmap bitmap = main.getSmallPic(mImageCaptureUri.getPath());
				OutPhoto.setImageBitmap(bitmap);
			}else{			
				try
				{
					OutPhotoURI = mImageCaptureUri.getPath();
					Bitmap bitmap = main.getSmallPic(mImageCaptureUri.getPath());
					OutPhoto.setImageBitmap(bitmap);
				}catch(Exception e)
				{
					main.mMakeTextToast(this, getResources().getString(R.string.out_dc_err), false);					
				}			
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }	
	private AdapterView.OnItemSelectedListener  OnKindSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
			// Position 0 is the add-new placeholder. The dialog starts with the k99 icon, and
			// tapping the icon opens OnSelectIcon to change kindicon.
			if (position == 0){
				if (main.keyVib){
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(OutView.this);
				final View textEntryView = factory.inflate(R.layout.kindinput, null);				
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input_kind);	
				TextView inputtitle = (TextView)textEntryView.findViewById(R.id.inputtitle_kind);	
				inputtitle.setText(getResources().getString(R.string.out_new_kind));
				inputicon = (ImageView)textEntryView.findViewById(R.id.preIcon_kind);	 
				inputicon.setOnClickListener(OnSelectIcon);	
				inputicon.setImageResource(R.drawable.k99);	 
				kindicon = "k99";				
				new AlertDialog.Builder(OutView.this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", 
				new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int whichButton){						
							// kindcount counts the real rows read, so setSelection(kindcount)
							// selects the last entry. For example, 3 kinds give positions 1 to 3
							// and select 3.
							Integer kindcount = 0;
							MDB.insertKind(inputtxt.getText().toString(),kindicon);								
							MCur_Kind = MDB.select("kind_table");
							kindstr.clear();
							kind_id.clear();
							kindstr.add(getResources().getString(R.string.out_new_kind));
							kind_id.add(-1);
							if (MCur_Kind.moveToFirst()) {
								do{
									kindstr.add(MCur_Kind.getString(1));	
									kind_id.add(MCur_Kind.getInt(0));	
									kindcount = kindcount + 1;
								}while(MCur_Kind.moveToNext());
							}
							MCur_Kind.close();		
							adp_Kind = new ArrayAdapter<String>(OutView.this,R.layout.sst_simple_spinner_item,kindstr);
							adp_Kind.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
							oKindSpn.setAdapter(adp_Kind);
							oKindSpn.setSelection(kindcount);
						}
				}
				).setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling moves off the placeholder to the first real kind when one
						// exists.
						if (oKindSpn.getCount()>=2){
						oKindSpn.setSelection(1);	
						}
					}
				}).show();
			}
			// The sub-kind list is rebuilt for every kind selection. When the placeholder is
			// selected the parent id is -1, so normally only the sub-kind placeholder remains.
			parent.setVisibility(View.VISIBLE);
			kindsstr.clear();
			kinds_id.clear();
			kindsstr.add(getResources().getString(R.string.out_new_skind));
			kinds_id.add(-1);	
			int nowpos = oKindSpn.getSelectedItemPosition();
			int kindid_now = kind_id.get(nowpos);	
			oKindSpn_small.setOnItemSelectedListener(null);
			// kinds_table is read as column 0 id, column 1 parent kind id and column 2 name. Only
			// rows whose parent matches the selected kind are kept.
			MCur_Kinds = MDB.select("kinds_table");	
			if (MCur_Kinds.moveToFirst()) {
				do{
					if (kindid_now == MCur_Kinds.getInt(1)){
					kindsstr.add(MCur_Kinds.getString(2));	
					kinds_id.add(MCur_Kinds.getInt(0));	
					}
				}while(MCur_Kinds.moveToNext());
			}	
			MCur_Kinds.close();	
			MDB.close();	
			adp_Kinds = new ArrayAdapter<String>(OutView.this,R.layout.sst_simple_spinner_item,kindsstr);
			adp_Kinds.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
			oKindSpn_small.setAdapter(adp_Kinds);			
			if (adp_Kinds.getCount()>=2){
			// The sub-kind stored with an edited record is reselected. If oldKinds is at index 3,
			// position 3 is chosen; if it is absent, indexOf gives -1 and Math.max falls back to
			// 1.
			oKindSpn_small.setSelection(Math.max(1, kinds_id.indexOf(oldKinds)),true);			
			}
			oKindSpn_small.setOnItemSelectedListener(OnKind_smallSpnClick);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private AdapterView.OnItemSelectedListener OnKind_smallSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The add dialog opens only when a real kind is selected, because a new sub-kind needs
			// a parent id.
			if (position == 0 && oKindSpn.getSelectedItemPosition()>=1){
				if (main.keyVib){
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(OutView.this);
				final View textEntryView = factory.inflate(R.layout.datainput, null);				
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);
				TextView inputtitle = (TextView)textEntryView.findViewById(R.id.inputtitle);	
				inputtitle.setText(getResources().getString(R.string.out_new_skind));
				new AlertDialog.Builder(OutView.this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", 
				new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int whichButton){
							Integer count = 0;
							// The new sub-kind is stored under the id of the currently selected
							// kind. The list is then refiltered by that same parent.
							MDB.insertKinds(kind_id.get(oKindSpn.getSelectedItemPosition()),inputtxt.getText().toString());								
							MCur_Kinds = MDB.select("kinds_table");
							kindsstr.clear();
							kinds_id.clear();
							kindsstr.add(getResources().getString(R.string.out_new_skind));
							kinds_id.add(-1);
							
							if (MCur_Kinds.moveToFirst()) {
								do{
									if (kind_id.get(oKindSpn.getSelectedItemPosition()) ==  MCur_Kinds.getInt(1)){
									kindsstr.add(MCur_Kinds.getString(2));	
									kinds_id.add(MCur_Kinds.getInt(0));	
									count = count + 1;
									}
								}while(MCur_Kinds.moveToNext());
							}
							MCur_Kinds.close();
							adp_Kinds = new ArrayAdapter<String>(OutView.this,R.layout.sst_simple_spinner_item,kindsstr);
							adp_Kinds.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
							oKindSpn_small.setAdapter(adp_Kinds);
							oKindSpn_small.setSelection(count);
						}
				}
				).setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (oKindSpn_small.getCount()>=2){
						oKindSpn_small.setSelection(1);	
						}
					}
				}).show();
			}
			parent.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private AdapterView.OnItemSelectedListener OnAccSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The new-account dialog collects a name, rate, note and one of five card types.
			if (position == 0){
			if (main.keyVib){
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(OutView.this);
				final View textEntryView = factory.inflate(R.layout.accinput, null);				
				final EditText a_inputtxt = (EditText)textEntryView.findViewById(R.id.a_input);	
				final EditText a_inputrate = (EditText)textEntryView.findViewById(R.id.a_inputrate);	
				final EditText a_inputnote = (EditText)textEntryView.findViewById(R.id.a_inputnote);	
				TextView a_inputtitle = (TextView)textEntryView.findViewById(R.id.a_inputtitle);	
				String[] items = new String[] { getResources().getString(R.string.card_type1), 
					getResources().getString(R.string.card_type2), 
					getResources().getString(R.string.card_type3),
					getResources().getString(R.string.card_type4),
					getResources().getString(R.string.card_type5)};			
				final Spinner a_type = (Spinner)textEntryView.findViewById(R.id.a_type);
				adp_type = new ArrayAdapter<String>(OutView.this,android.R.layout.simple_spinner_item,items);
				adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				a_type.setAdapter(adp_type);
				a_inputtitle.setText(getResources().getString(R.string.out_new_account));
				new AlertDialog.Builder(OutView.this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton){
						// An empty name only shows a hint. Nothing is inserted, and the spinner
						// stays on the placeholder.
						if(a_inputtxt.getText().toString().equals("")){
							main.mMakeTextToast(OutView.this,getResources().getString(R.string.out_account_hint),false);										
						}else{							
							Integer count = 0;		
							// The card type is stored as position plus 1, so the five choices
							// become "1" to "5".
							MDB.insertAcc(a_inputtxt.getText().toString(),a_inputrate.getText().toString(),a_inputnote.getText().toString(), Integer.toString(a_type.getSelectedItemPosition()+1));											
							SQLiteDatabase adb = MDB.DB();
							MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc", null);		
							//Acc							
							accstr.clear();
							acc_id.clear();
							acc_Money.clear();
							accstr.add(getResources().getString(R.string.out_new_account));
							acc_id.add(-1);
							acc_Money.add(main.parseFloat("-1"));
							if (MCur_Acc.moveToFirst()) {
								do{
								String RateStr = "";
								String BalanceStr = "";	
								if (main.keyRate)
								RateStr = "("+ MCur_Acc.getString(2)+ ":1),";
								if (!main.keyHideBalance)
								BalanceStr =  "  " + main.keySign + main.float2Str("", MCur_Acc.getFloat(4));
								accstr.add(MCur_Acc.getString(1) + RateStr + BalanceStr);	
								acc_id.add(MCur_Acc.getInt(0));	
								acc_Money.add(MCur_Acc.getFloat(4));
								count = count + 1;
								}while(MCur_Acc.moveToNext());
							}
							MCur_Acc.close();
							adb.close();

							adp_Acc = new ArrayAdapter<String>(OutView.this,R.layout.sst_simple_spinner_item,accstr);
							adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
							oAccSpn.setAdapter(adp_Acc);
							// count equals the number of accounts read, so this selects the last
							// account in accsort order.
							oAccSpn.setSelection(count);
						 }
						}
					}
				).setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (oAccSpn.getCount()>=2){
						oAccSpn.setSelection(1);	
						}
					}
				}).show();
			}
			parent.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private AdapterView.OnItemSelectedListener OnItemSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0){
				if (main.keyVib){
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(OutView.this);
				final View textEntryView = factory.inflate(R.layout.datainput, null);				
				final EditText inputtxt = (EditText)textEntryView.findViewById(R.id.input);	
				TextView inputtitle = (TextView)textEntryView.findViewById(R.id.inputtitle);	
				inputtitle.setText(getResources().getString(R.string.out_new_item));
				new AlertDialog.Builder(OutView.this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", 
				new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int whichButton){
							Integer count = 0;							
							// The item name is inserted as typed, then item_table is re-read to
							// rebuild the labels and ids.
							MDB.insertItem(inputtxt.getText().toString());								
							MCur_Item = MDB.select("item_table");
							itemstr.clear();
							item_id.clear();
							itemstr.add(getResources().getString(R.string.out_new_item));
							item_id.add(-1);
							if (MCur_Item.moveToFirst()) {
								do{
									itemstr.add(MCur_Item.getString(1));	
									item_id.add(MCur_Item.getInt(0));
									count = count + 1;
								}while(MCur_Item.moveToNext());
							}
							MCur_Item.close();
							adp_Item = new ArrayAdapter<String>(OutView.this,R.layout.sst_simple_spinner_item,itemstr);
							adp_Item.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
							oItemSpn.setAdapter(adp_Item);
							oItemSpn.setSelection(count);
						}
				}
				).setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (oItemSpn.getCount()>=2){
						oItemSpn.setSelection(1);	
						}
					}
				}).show();
			}
			parent.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};	
	/**
	 * Tapping the amount field opens the calculator seeded with the current amount text. The
	 * result comes back under CALCVIEW_CODE.
	 */
	private View.OnClickListener OnEDMClick = new View.OnClickListener(){
		public void onClick(View v) {	
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}
			Intent intent = new Intent();
			intent.setClass(OutView.this, CalcView.class);
			Bundle bundle=new Bundle();
			bundle.putString("kind", "1");
			bundle.putString("input", dEdMoney.getText().toString());
			intent.putExtras(bundle);										
			startActivityForResult(intent, 	CALCVIEW_CODE );		
		}
	};
	/**
	 * Starts the calculator without a seed value. Its result is routed through
	 * CALCVIEW_CODE_INVOICE.
	 */
	private View.OnClickListener OnInvoiceClick = new View.OnClickListener(){
		public void onClick(View v) {	
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}
			Intent intent = new Intent();
			intent.setClass(OutView.this, CalcView.class);
			Bundle bundle=new Bundle();
			bundle.putString("kind", "1");
			intent.putExtras(bundle);										
			startActivityForResult(intent, 	CALCVIEW_CODE_INVOICE);		
		}
	};
	private View.OnClickListener OnDPClick = new View.OnClickListener(){
		public void onClick(View v) { 
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}        
			// The picked date is written as year/MM/dd, in the same format as onCreate uses.
			new DatePickerDialog(OutView.this,new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					dEdDate.setText(new StringBuilder().append(year).append("/").append(format(monthOfYear + 1)).append("/").append(format(dayOfMonth)));                        
				}
				},mYear, mMonth, mDay).show();
		}
	};	
	private View.OnClickListener OnTPClick = new View.OnClickListener(){
		public void onClick(View v) {	
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}	
			// The picked time is written as HH:mm into the date field.
			new TimePickerDialog(OutView.this,new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view, int hourOfDay, int Minute) {
					dEdDate.setText(new StringBuilder().append(format(hourOfDay)).append(":").append(format(Minute)));                        
				}
				},mHour, mMinute, true).show();
		}
	};
	private View.OnClickListener OnPhotoClick = new View.OnClickListener(){
		public void onClick(View v) {	
			if (main.keyVib){
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
				}
				Intent intent = new Intent();
				// Opens any app that returns an image. The result is handled under request code
				// 1010.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1010);
		}
	};
	private View.OnClickListener OnRemarkClick = new View.OnClickListener(){
		public void onClick(View v) {	
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}			
			startVoiceRecognitionActivity();
		}
	};
	private View.OnClickListener OnSaveClick = new View.OnClickListener(){        
        public void onClick(View v) {
			// Cancel stops location updates when GPS is on and returns RESULT_CANCELED with the
			// launching intent.
			if (v == dCancelBtn){
				if (main.keyVib){
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
				}
				if (main.keyGPS)
				mLocationManager.removeUpdates(mLocationListener);
				OutView.this.setResult(RESULT_CANCELED, intent);
				finish();
			}else if ((v == dOKBtn) || (v == dNextBtn)){
				if (main.keyVib){
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
				}
				// Checks run in order, and only the first failure is shown: amount not "0" or
				// empty, then kind, sub-kind, account and item each off the placeholder.
				if (dEdMoney.getText().toString().equals("0") || dEdMoney.getText().toString().equals("")){
							main.mMakeTextToast(OutView.this,getResources().getString(R.string.in_hint1),false);
				}else if (oKindSpn.getSelectedItemPosition() == 0){
					main.mMakeTextToast(OutView.this,getResources().getString(R.string.in_hint2),false);			
				}else if (oKindSpn_small.getSelectedItemPosition() == 0){
					main.mMakeTextToast(OutView.this,getResources().getString(R.string.in_hint3),false);
				}else if (oAccSpn.getSelectedItemPosition() == 0){
					main.mMakeTextToast(OutView.this,getResources().getString(R.string.in_hint4),false);					
				}else if (oItemSpn.getSelectedItemPosition() == 0){
					main.mMakeTextToast(OutView.this,getResources().getString(R.string.in_hint5),false);					
				}else{
					intent.putExtra("_ID", _ID);					
					intent.putExtra("Money", dEdMoney.getText().toString());
					intent.putExtra("Date", dEdDate.getText().toString());
					// Spinner positions are turned into database ids through the parallel lists.
					// Placeholders were ruled out above, so none of these is -1.
					intent.putExtra("Kind", kind_id.get(oKindSpn.getSelectedItemPosition()));
					intent.putExtra("Kinds", kinds_id.get(oKindSpn_small.getSelectedItemPosition()));
					intent.putExtra("Account", acc_id.get(oAccSpn.getSelectedItemPosition()));									
					intent.putExtra("Remark", dEdMark.getText().toString());
					intent.putExtra("Item", item_id.get(oItemSpn.getSelectedItemPosition()));
					intent.putExtra("Photo", OutPhotoURI);	
					if (main.keyGPS){
						if (gp2 != null){
							double geoX = gp2.getLatitudeE6() / 1000000.0;
							double geoY = gp2.getLongitudeE6() / 1000000.0;
							intent.putExtra("GPS",  Double.toString(geoX) + " , " + Double.toString(geoY));
						}else{
							intent.putExtra("GPS",  "");
						}
						// Save-and-next keeps the updates for the next entry.
						if (v == dOKBtn) mLocationManager.removeUpdates(mLocationListener);
						}else{
						intent.putExtra("GPS",  "");
					}	
					intent.putExtra("Invoice","");
					if (mode != null){	
						// In edit mode the old amount is first given back to the old account, both
						// in the table and in acc_Money. For example, a balance of 500 and an
						// oldMoney of 120 become 620.
						float totalMoney = acc_Money.get(main.getPosByID(acc_id,oldAcc)) + oldMoney;
						MDB.update("acc_table",acc_id.get(main.getPosByID(acc_id,oldAcc)),"accMoney",Float.toString(totalMoney));
						// The list is updated as well as the table, so the subtraction below
						// starts from the refunded balance when the same account is chosen. In the
						// example, a new amount of 100 leaves 520.
						acc_Money.set(main.getPosByID(acc_id,oldAcc),totalMoney);
					}
					// The new amount is subtracted from the selected account's balance, and the
					// result is written back to acc_table.
					float totalMoney = acc_Money.get(oAccSpn.getSelectedItemPosition()) - main.parseFloat(dEdMoney.getText().toString());
					MDB.update("acc_table",acc_id.get(oAccSpn.getSelectedItemPosition()),"accMoney",Float.toString(totalMoney));
					// The account lists are refilled in place from the table, so labels and
					// acc_Money show the new balances. The adapter still holds accstr, and
					// notifyDataSetChanged redraws it for save-and-next.
					accstr.clear();
					acc_id.clear();
					acc_Money.clear();
					accstr.add(getResources().getString(R.string.out_new_account));
					acc_id.add(-1);
					acc_Money.add(main.parseFloat("-1"));
					SQLiteDatabase adb = MDB.DB();
					MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc", null);	
					if (MCur_Acc.moveToFirst()) {
						do{
						String RateStr = "";
						String BalanceStr = "";	
						if (main.keyRate)
						RateStr = "("+ MCur_Acc.getString(2)+ ":1),";
						if (!main.keyHideBalance)
						BalanceStr =  "  " + main.keySign + main.float2Str("", MCur_Acc.getFloat(4));
						accstr.add(MCur_Acc.getString(1) + RateStr + BalanceStr);
						acc_id.add(MCur_Acc.getInt(0));	
						acc_Money.add(MCur_Acc.getFloat(4));
						}while(MCur_Acc.moveToNext());
					}
					MCur_Acc.close();
					adb.close();

					//Save DB
					Bundle bundle = intent.getExtras();   //接收傳送過來的資料
					String inputID = bundle.getString("_ID");
					String inputMoney = bundle.getString("Money");
					String inputDate = bundle.getString("Date");
					String inputKind = Integer.toString(bundle.getInt("Kind"));			
					String inputKinds = Integer.toString(bundle.getInt("Kinds"));
					String inputAccount = Integer.toString(bundle.getInt("Account"));
					String inputRemark = bundle.getString("Remark");
					String inputItem = Integer.toString(bundle.getInt("Item"));
					String inputPhoto = bundle.getString("Photo");	
					String inputInvoice = "";	
					String inputGPS = bundle.getString("GPS");	
					// Edit mode updates the row by inputID; otherwise a new row is inserted.
					// main.getDate(1) is passed as an extra date argument to both calls. A failing
					// call only changes which toast appears, and the flow continues.
					if (mode != null){	       
					try{					
						MDB.updateOut(inputID,inputMoney,inputDate,inputKind,inputKinds,inputAccount,inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS);	
						main.mMakeTextToast(OutView.this,getResources().getString(R.string.out_edit_hint1),false);						
					}catch(Exception e){
						main.mMakeTextToast(OutView.this,getResources().getString(R.string.out_edit_hint2),false);						
					}
				}else{
					try{
						MDB.insertOut(inputMoney,inputDate,inputKind,inputKinds,inputAccount,inputRemark,inputItem,main.getDate(1),inputPhoto,inputInvoice,inputGPS,"0");		
						main.mMakeTextToast(OutView.this,getResources().getString(R.string.out_add_hint1),false);					
					}catch(Exception e){
						main.mMakeTextToast(OutView.this,getResources().getString(R.string.out_add_hint2),false);						
					}					
				}				
				//Save LastTime
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				Date date = calendar.getTime(); 
				long nowTime = date.getTime();				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OutView.this);
				String title = String.valueOf(sp.getString("keyOutRing", ""));	
				Boolean  defsound = sp.getBoolean("keyOutDef", false);				
				SharedPreferences.Editor PE = sp.edit();				
				PE.putLong("keyLastTrack",nowTime);
				PE.commit();
				//播放音效
				if (!defsound){
					main.playSound(OutView.this, R.raw.ring1,Uri.parse(""));		
				}else{									
					main.playSound(OutView.this, -1,Uri.parse(title));
				}
				// OK returns RESULT_OK with the filled intent and closes. Save-and-next clears
				// only the amount and remark, keeping the date, selections and photo for the next
				// entry.
				if (v == dOKBtn){
					OutView.this.setResult(RESULT_OK, intent);
					finish();
				}else{
					dEdMoney.setText("0");
					dEdMark.setText("");
					adp_Acc.notifyDataSetChanged();
				    }
				}
			}
		}
    };    
	/**
	 * Holds the icon dialog so OnIconClick can dismiss it after a choice.
	 */
	private AlertDialog ad;
	private ImageView icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,icon10,icon11,icon12,icon13,icon14,icon15,icon16;
	private View.OnClickListener OnSelectIcon = new View.OnClickListener(){
		AlertDialog.Builder iconDialog;
		public void onClick(View v) {
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}			
			LayoutInflater factory = LayoutInflater.from(OutView.this);
			final View textEntryViewicon = factory.inflate(R.layout.kindicon, null);		
			icon1 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind1);	 
			icon2 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind2);	 
			icon3 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind3);	 
			icon4 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind4);	 
			icon5 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind5);	 
			icon6 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind6);	 
			icon7 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind7);	 
			icon8 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind8);	 
			icon9 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind9);	 
			icon10 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind10);	 			
			icon11 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind11);	 
			icon12 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind12);	 
			icon13 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind13);	 
			icon14 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind14);	 
			icon15 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind15);	 
			icon16 = (ImageView)textEntryViewicon.findViewById(R.id.preIcon_kind16);	 
		    icon1.setOnClickListener(OnIconClick);
			icon2.setOnClickListener(OnIconClick);		
			icon3.setOnClickListener(OnIconClick);
			icon4.setOnClickListener(OnIconClick);
			icon5.setOnClickListener(OnIconClick);
			icon6.setOnClickListener(OnIconClick);
			icon7.setOnClickListener(OnIconClick);
			icon8.setOnClickListener(OnIconClick);
			icon9.setOnClickListener(OnIconClick);
			icon10.setOnClickListener(OnIconClick);	
			icon11.setOnClickListener(OnIconClick);
			icon12.setOnClickListener(OnIconClick);
			icon13.setOnClickListener(OnIconClick);
			icon14.setOnClickListener(OnIconClick);
			icon15.setOnClickListener(OnIconClick);
			icon16.setOnClickListener(OnIconClick);
			// kindicon is cleared when the chooser opens. If the chooser is dismissed without a
			// tap, insertKind later receives "".
			kindicon = "";
			iconDialog = new AlertDialog.Builder(OutView.this);				
			ad = iconDialog.create();
			ad.setTitle("Select Icon");
			ad.setView(textEntryViewicon);			
			ad.show();			
        }
    };
	private View.OnClickListener OnIconClick = new View.OnClickListener(){
		public void onClick(View v) {
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}
			// icon1 to icon15 map to k1 to k15, and icon16 maps to k99. The preview in the
			// add-kind dialog changes to match.
			if (v == icon1){
				kindicon = "k1";	
				inputicon.setImageResource(R.drawable.k1);	
			}if (v == icon2){
				kindicon = "k2";
				inputicon.setImageResource(R.drawable.k2);	
			}if (v == icon3){
				kindicon = "k3";
				inputicon.setImageResource(R.drawable.k3);	
			}if (v == icon4){
				kindicon = "k4";
				inputicon.setImageResource(R.drawable.k4);	
			}if (v == icon5){
				kindicon = "k5";
				inputicon.setImageResource(R.drawable.k5);	
			}if (v == icon6){
				kindicon = "k6";
				inputicon.setImageResource(R.drawable.k6);	
			}if (v == icon7){
				kindicon = "k7";
				inputicon.setImageResource(R.drawable.k7);	
			}if (v == icon8){
				kindicon = "k8";
				inputicon.setImageResource(R.drawable.k8);	
			}if (v == icon9){
				kindicon = "k9";
				inputicon.setImageResource(R.drawable.k9);		
			}if (v == icon10){
				kindicon = "k10";
				inputicon.setImageResource(R.drawable.k10);	
			}if (v == icon11){
				kindicon = "k11";
				inputicon.setImageResource(R.drawable.k11);	
			}if (v == icon12){
				kindicon = "k12";
				inputicon.setImageResource(R.drawable.k12);	
			}if (v == icon13){
				kindicon = "k13";
				inputicon.setImageResource(R.drawable.k13);	
			}if (v == icon14){
				kindicon = "k14";
				inputicon.setImageResource(R.drawable.k14);	
			}if (v == icon15){
				kindicon = "k15";
				inputicon.setImageResource(R.drawable.k15);	
			}if (v == icon16){
				kindicon = "k99";
				inputicon.setImageResource(R.drawable.k99);	
			}
			ad.dismiss();	
        }
    };
	private View.OnClickListener OnDCClick = new View.OnClickListener(){
		public void onClick(View v) {
			if (main.keyVib){
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
			}			
			// The camera is told to write a full-size file, cwmoney_<current millis>.jpg, in a
			// cwmoney folder on external storage. mkdir does nothing when the folder already
			// exists.
			Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
			 //存放照片的資料夾
			File path = new File(Environment.getExternalStorageDirectory()+ "/cwmoney");
			path.mkdir();
			File file = new File(Environment.getExternalStorageDirectory()+ "/cwmoney", "cwmoney_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
			// The URI is stored before the camera starts, because the 1009 result reads the path
			// from this field rather than from the returned intent.
			mImageCaptureUri = Uri.fromFile(file);   
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);  //指定檔名
			try {
			  intent.putExtra("return-data", true);
			  startActivityForResult(intent, 1009);
			} catch (ActivityNotFoundException e) {
			}
		}
    };
	/**
	 * Shows a message with a single OK button that only dismisses the dialog.
	 */
	public static void messagebox(Context wnd, String str) {
        new AlertDialog.Builder(wnd)
                .setTitle("Message")
                .setMessage(str)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		try{
			// Free-form speech with a prompt. If no recognizer can be started, the exception
			// becomes a long toast.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.soft_voicetxt));
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		}catch(Exception e){
			main.mMakeTextToast(this,getResources().getString(R.string.soft_voice),true);			
		}
	}
	private android.view.View.OnLongClickListener OnDCLongClick = new android.view.View.OnLongClickListener(){	
		@Override
		public boolean onLongClick(View v) {
			List<String> strings = new ArrayList<String>();
			strings.add(getResources().getString(R.string.main_menu9_1));
			strings.add(getResources().getString(R.string.main_menu9_2));
			CharSequence[] items = strings.toArray(new String[strings.size()]);		
			AlertDialog.Builder alert = new AlertDialog.Builder(OutView.this);
			alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					// Choice 0 opens the attached file in an image viewer, or shows a toast when
					// no photo is set.
					if (item ==0){
						if (OutPhotoURI.equalsIgnoreCase("")){
							main.mMakeTextToast(OutView.this,getResources().getString(R.string.photoerror),false);
						}else{
							try{
								Intent intent = new Intent();
								intent.setType("image/*");  
								intent.setAction(Intent.ACTION_VIEW);
								File file = new File(OutPhotoURI);
								intent.setDataAndType(Uri.fromFile(file), "image/*");
								startActivityForResult(intent, 8000);
							}catch (Exception e){
								main.mMakeTextToast(OutView.this,getResources().getString(R.string.photoerror),false);
							}		
						}
					}
					// Choice 1 detaches the photo: the path becomes "" and the placeholder
					// drawable returns. The file itself is left alone.
					if (item ==1){
						OutPhotoURI = "";
						OutPhoto.setImageResource(R.drawable.coolpix);
					}
				}
			});
			alert.setTitle(getResources().getString(R.string.main_menu9_title));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
			// Returning true consumes the long press, so the tap handler that starts the camera
			// does not also fire.
			return true;
		}};
		/**
		 * Shows a toast, long when isLong is true and short otherwise.
		 */
		public static void mMakeTextToast(Context context,String str,boolean isLong){
			if(isLong==true){
				Toast.makeText(context,str, Toast.LENGTH_LONG).show();
			} else{
				Toast.makeText(context,str, Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Resolves a content URI to a file path through MediaStore's DATA column on the first row.
		 * managedQuery ties the cursor's lifetime to this activity.
		 */
		public String getRealPathFromURI(Uri contentUri) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            boolean dealth = false;
            // The first Back press is handled like Cancel: updates stop and RESULT_CANCELED is
            // returned. Repeats and other keys go to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0)
            {
				if (main.keyGPS)
				mLocationManager.removeUpdates(mLocationListener);
				OutView.this.setResult(RESULT_CANCELED, intent);
				finish();
                dealth = true;
            }
            else
            {
                dealth = super.onKeyDown(keyCode, event);
            }
            return dealth;
        }	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target, so a result that arrives after the activity is recreated still
		// finds its file.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}
	// However the screen ends, the location updates stop
	@Override
	protected void onDestroy() {
		if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}
	@Override
	protected void finalize() {   
		// Closes the database helper when this object is garbage-collected.
		MDB.close();
	}
}
