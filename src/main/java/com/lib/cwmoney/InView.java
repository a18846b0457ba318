/*
 * Provides a screen for entering or editing an income record. onCreate fills four spinners (kind,
 * sub-kind, account, item) from database tables. Each list starts with a placeholder at position 0
 * whose id is -1; picking it opens a dialog that inserts a new row and rebuilds that list. The
 * parallel label, id and balance lists stay index-aligned with spinner positions, so a selected
 * position maps directly to a database id. Calculator, gallery, camera and speech screens return
 * results that onActivityResult writes into the form. Saving adjusts the stored account balance,
 * writes the record, and then either returns to the caller or clears the form; with main.keyGPS
 * set, location fixes refresh gp2 and the title.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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

public class InView extends Activity {
	/**
	 * Helper used for all table access on this screen: selects, inserts, balance updates and the
	 * raw queries opened through MDB.DB().
	 */
	public DBHelper MDB;

	public Cursor MCur_Item;

	private Button dOKBtn;
	private Button dCancelBtn;
	private Button dNextBtn;

	private TextView dCaption;
	private EditText dEdMoney;
	private EditText dEdDate;
	private EditText dEdMark;
	private Button dBtnPhoto;
	private Button dVoicebtn;

	/**
	 * Current date and time captured in onCreate; they seed the picker dialogs, and mMonth is
	 * zero-based as Calendar returns it.
	 */
	private int mYear, mMonth, mDay;
	private int mHour, mMinute;

	
	Bundle bundle;
	Intent intent;

	/**
	 * mode and modeid come from the launching intent's extras; any non-null mode is treated as
	 * editing the rec_table row whose _id is modeid.
	 */
	private String mode; // mode[edit,add]
	private String modeid;

	private Spinner oAccSpn, oKindSpn, oKindSpn_small, oItemSpn;

	private ArrayAdapter<String> adp_type, adp_Kind, adp_Kinds, adp_Item, adp_Acc;

	public ImageView OutPhoto;
	private ImageView inputicon;

	/**
	 * Id string of the record being edited, read from column 0 of rec_table; it stays null when
	 * adding.
	 */
	private String _ID;
	/**
	 * gp1 is the fix found at start-up; gp2 is the latest fix and is what saving writes as the GPS
	 * string.
	 */
	public GeoPoint gp1 = null, gp2 = null;

	public Cursor MCur_Kind, MCur_Kinds, MCur_Acc;

	/**
	 * kindicon_in holds the icon name given to a kind created in the new-kind dialog.
	 */
	private String kindicon = "", kindicon_in = "";
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Original amount, sub-kind id and account id of the edited record. Saving uses oldMoney and
	 * oldAcc to take the old amount off the original account before adding the new one; oldKinds
	 * picks the sub-kind after its list is rebuilt. The default -1 is found at the placeholder's
	 * index 0, which Math.max lifts to 1.
	 */
	private float oldMoney = 0f;
	private int oldKinds = -1;
	private int oldAcc = 0;

	/**
	 * Each *str list holds spinner labels and the matching *_id list the row ids at the same
	 * index, with index 0 the 'new ...' placeholder whose id is -1. acc_Money holds each account's
	 * balance at that index, -1 for the placeholder.
	 */
	private List<String> kindstr = new ArrayList<String>();
	private List<Integer> kind_id = new ArrayList<Integer>();
	private List<String> kindsstr = new ArrayList<String>();
	private List<Integer> kinds_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<Float> acc_Money = new ArrayList<Float>();
	private List<String> itemstr= new ArrayList<String>();
	private List<Integer> item_id = new ArrayList<Integer>();
	/**
	 * Candidate phrases from speech recognition, kept so the choice dialog's click index can be
	 * mapped back to text.
	 */
	private List<String> vstrings = new ArrayList<String>();

	/**
	 * A file path rather than a URI string, empty when no photo is attached; it is saved as the
	 * record's Photo value.
	 */
	private String OutPhotoURI = "";
	/**
	 * 'GPS' or 'NET', shown in the title to tell which provider's last known fix was used at
	 * start-up.
	 */
	private String GPSTYPE = "";

	private MapView mMapView;
	private MapController mMapController;
	private LocationManager mLocationManager;

	private Location mLocation;
	private String mLocationProvider = "";
	private int zoomLevel = 0;
	/**
	 * Set only when a start-up fix exists; the location listener ignores updates until then.
	 */
	private boolean _run = false;

	/**
	 * Target file handed to the camera; it is saved and restored across recreation so the capture
	 * result can still find it.
	 */
	private Uri mImageCaptureUri;
	private static final int CALCVIEW_CODE = 121;
	private double distance = 0;

	/**
	 * Kind spinner listener. Position 0 opens a dialog to create a kind; any position then
	 * rebuilds the sub-kind spinner from in_kinds_table rows whose column 1 equals the selected
	 * kind's id.
	 */
	private AdapterView.OnItemSelectedListener OnKindSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				if (main.keyVib) {
					Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					MyVibrator01.vibrate(main.vibrate);
				}

				LayoutInflater factory = LayoutInflater.from(InView.this);
				final View textEntryView = factory.inflate(R.layout.kindinput, null);
				final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input_kind);
				TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle_kind);
				inputtitle.setText(getResources().getString(R.string.in_new_kind));

				inputicon = (ImageView) textEntryView.findViewById(R.id.preIcon_kind);
				inputicon.setOnClickListener(OnSelectIconIn);
				// The preview starts at the default icon 'i99'; tapping it opens the icon picker,
				// which can replace kindicon_in.
				inputicon.setImageResource(R.drawable.i99);
				kindicon_in = "i99";

				new AlertDialog.Builder(InView.this).setTitle("Input").setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// kindcount ends equal to the number of kinds read, which is the spinner
						// index of the last row returned, because index 0 is the placeholder. For
						// example, three stored kinds fill positions 1 to 3 and setSelection(3) is
						// called.
						Integer kindcount = 0;
						// The new kind is stored with kindicon_in: the default shown in the
						// preview, or the icon picked in the icon dialog. That value is cleared
						// each time the icon dialog opens.
						MDB.insertKindIn(inputtxt.getText().toString(), kindicon_in);
						MCur_Kind = MDB.select("in_kind_table");
						kindstr.clear();
						kindstr.add(getResources().getString(R.string.in_new_kind));
						kind_id.clear();
						kind_id.add(-1);
						if (MCur_Kind.moveToFirst()) {
							do {
								kindstr.add(MCur_Kind.getString(1));
								kind_id.add(MCur_Kind.getInt(0));
								kindcount++;
							} while (MCur_Kind.moveToNext());
						}
						MCur_Kind.close();

						adp_Kind = new ArrayAdapter<String>(InView.this,
								android.R.layout.simple_spinner_item,
								kindstr);
						adp_Kind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						oKindSpn.setAdapter(adp_Kind);
						// The new selection fires this listener again, which rebuilds the sub-kind
						// list for the chosen kind.
						oKindSpn.setSelection(kindcount);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel moves off the placeholder to the first real entry when one
						// exists. With no entries the placeholder stays selected, and saving then
						// stops with the kind hint.
						if(oKindSpn.getCount()>=2){
							oKindSpn.setSelection(1);
						}						
					}
				}).show();
			}
			parent.setVisibility(View.VISIBLE);

			kindsstr.clear();
			kindsstr.add(getResources().getString(R.string.in_new_skind));
			kinds_id.clear();
			kinds_id.add(-1);
			// The sub-kind listener is detached while its adapter and selection are replaced, and
			// it is re-attached at the end of this method.
			oKindSpn_small.setOnItemSelectedListener(null);
			MCur_Kinds = MDB.select("in_kinds_table");
			if (MCur_Kinds.moveToFirst()) {
				do {
					// When the placeholder kind is selected, the id compared here is -1.
					if (kind_id.get(oKindSpn.getSelectedItemPosition())== MCur_Kinds.getInt(1)) {
						kindsstr.add(MCur_Kinds.getString(2));
						kinds_id.add(MCur_Kinds.getInt(0));
					}
				} while (MCur_Kinds.moveToNext());
			}
			MCur_Kinds.close();
			adp_Kinds = new ArrayAdapter<String>(InView.this,
					android.R.layout.simple_spinner_item,
					kindsstr);
			adp_Kinds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			oKindSpn_small.setAdapter(adp_Kinds);

			// 預設資料選擇
			if(adp_Kinds.getCount()>=2){
				// indexOf returns 0 for the placeholder id and -1 when oldKinds is absent;
				// Math.max turns both into 1. For example, kinds_id [-1, 7, 9] with oldKinds 9
				// selects 2, and with oldKinds 4 selects 1.
				oKindSpn_small.setSelection(Math.max(1, kinds_id.indexOf(oldKinds)),true);	
			}
			
			oKindSpn_small.setOnItemSelectedListener(OnKind_smallSpnClick);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Sub-kind spinner listener. Position 0 opens the new-sub-kind dialog only while a real kind
	 * is selected, because the new row is stored under that kind's id.
	 */
	private AdapterView.OnItemSelectedListener OnKind_smallSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0 && oKindSpn.getSelectedItemPosition() >= 1) {

				if (main.keyVib) {
					Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					MyVibrator01.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(InView.this);
				final View textEntryView = factory.inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input);

				TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
				inputtitle.setText(getResources().getString(R.string.in_new_skind));

				new AlertDialog.Builder(InView.this).setTitle("Input").setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// count ends as the number of sub-kinds listed for the current kind, so
						// setSelection(count) picks the last matching row.
						Integer count = 0;

						MDB.insertKindsIn(kind_id.get(oKindSpn.getSelectedItemPosition()), inputtxt.getText().toString());
						MCur_Kinds = MDB.select("in_kinds_table");

						kindsstr.clear();
						kindsstr.add(getResources().getString(R.string.in_new_skind));
						kinds_id.clear();
						kinds_id.add(-1);
						if (MCur_Kinds.moveToFirst()) {
							do {
								if (kind_id.get(oKindSpn.getSelectedItemPosition()) == MCur_Kinds.getInt(1)) {
									kindsstr.add(MCur_Kinds.getString(2));
									kinds_id.add(MCur_Kinds.getInt(0));
									count++;
								}
							} while (MCur_Kinds.moveToNext());
						}
						MCur_Kinds.close();
						adp_Kinds = new ArrayAdapter<String>(InView.this,
								android.R.layout.simple_spinner_item,
								kindsstr);
						adp_Kinds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						oKindSpn_small.setAdapter(adp_Kinds);
						oKindSpn_small.setSelection(count);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(oKindSpn_small.getCount()>=2){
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

	/**
	 * Account spinner listener. Position 0 opens a dialog that collects a name, rate, note and one
	 * of five card types.
	 */
	private AdapterView.OnItemSelectedListener OnAccSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				if (main.keyVib) {
					Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					MyVibrator01.vibrate(main.vibrate);
				}
				LayoutInflater factory = LayoutInflater.from(InView.this);
				final View textEntryView = factory.inflate(R.layout.accinput, null);
				final EditText a_inputtxt = (EditText) textEntryView.findViewById(R.id.a_input);
				final EditText a_inputrate = (EditText) textEntryView.findViewById(R.id.a_inputrate);
				final EditText a_inputnote = (EditText) textEntryView.findViewById(R.id.a_inputnote);
				final TextView a_inputtitle = (TextView) textEntryView.findViewById(R.id.a_inputtitle);

				String[] items = new String[]{getResources().getString(R.string.card_type1),
						getResources().getString(R.string.card_type2),
						getResources().getString(R.string.card_type3),
						getResources().getString(R.string.card_type4),
						getResources().getString(R.string.card_type5)};
				final Spinner a_type = (Spinner) textEntryView.findViewById(R.id.a_type);
				adp_type = new ArrayAdapter<String>(InView.this,
						android.R.layout.simple_spinner_item,
						items);
				adp_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				a_type.setAdapter(adp_type);
				a_inputtitle.setText(getResources().getString(R.string.in_new_account));

				new AlertDialog.Builder(InView.this).setTitle("Input").setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An empty name only shows a hint toast: the dialog still closes, because
						// AlertDialog buttons dismiss it, and the placeholder stays selected.
						if (a_inputtxt.getText().toString().equals("")) {
							main.mMakeTextToast(InView.this,
									getResources().getString(R.string.in_account_hint),
									false);
						} else {
							Integer count = 0;
							// The type is stored as its 1-based position among the five card-type
							// strings; for example, the third entry is stored as '3'.
							MDB.insertAcc(a_inputtxt.getText().toString(),
									a_inputrate.getText().toString(),
									a_inputnote.getText().toString(),
									Integer.toString(a_type.getSelectedItemPosition() + 1));

							SQLiteDatabase adb = MDB.DB();
							// Ordered by accsort descending, the same query used in onCreate and
							// on save, so positions match acc_id everywhere.
							MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc", null);
							
							accstr.clear();
							acc_Money.clear();
							acc_id.clear();
							accstr.add(getResources().getString(R.string.in_new_account));
							acc_id.add(-1);
							acc_Money.add(main.parseFloat("-1"));
							if (MCur_Acc.moveToFirst()) {
								do {
									String RateStr = "";
									String BalanceStr = "";

									// Column 2 is shown as a rate 'r:1' only when main.keyRate is
									// on. Column 4, the balance, is shown with main.keySign unless
									// main.keyHideBalance is set.
									if (main.keyRate) {
										RateStr = "(" + MCur_Acc.getString(2) + ":1)," ;
									}
									
									if (!main.keyHideBalance) {
										BalanceStr = "  " + main.keySign + main.float2Str("", MCur_Acc.getFloat(4));
									}
									
									accstr.add(MCur_Acc.getString(1) + RateStr + "  " + BalanceStr);
									acc_id.add(MCur_Acc.getInt(0));
									acc_Money.add(MCur_Acc.getFloat(4));
									count++;
								} while (MCur_Acc.moveToNext());
							}
							MCur_Acc.close();
							adb.close();
							adp_Acc = new ArrayAdapter<String>(InView.this,
									android.R.layout.simple_spinner_item,
									accstr);
							adp_Acc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							oAccSpn.setAdapter(adp_Acc);
							// count equals the number of accounts read, so the last listed account
							// is selected.
							oAccSpn.setSelection(count);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(oAccSpn.getCount()>=2){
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

	/**
	 * Item spinner listener. Position 0 opens a dialog that adds a row to item_table and selects
	 * the last item listed.
	 */
	private AdapterView.OnItemSelectedListener OnItemSpnClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				if (main.keyVib) {
					Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					MyVibrator01.vibrate(main.vibrate);
				}

				LayoutInflater factory = LayoutInflater.from(InView.this);
				final View textEntryView = factory.inflate(R.layout.datainput, null);
				final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input);
				TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle);
				inputtitle.setText(getResources().getString(R.string.in_new_item));

				new AlertDialog.Builder(InView.this).setTitle("Input").setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Integer count = 0;
						MDB.insertItem(inputtxt.getText().toString());
						MCur_Item = MDB.select("item_table");
						itemstr.clear();
						itemstr.add(getResources().getString(R.string.in_new_item));
						item_id.clear();
						item_id.add(-1);
						if (MCur_Item.moveToFirst()) {
							do {
								itemstr.add(MCur_Item.getString(1));
								item_id.add(MCur_Item.getInt(0));
								count++;
							} while (MCur_Item.moveToNext());
						}
						MCur_Item.close();
						adp_Item = new ArrayAdapter<String>(InView.this,
								android.R.layout.simple_spinner_item,
								itemstr);
						adp_Item.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						oItemSpn.setAdapter(adp_Item);
						oItemSpn.setSelection(count);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(oItemSpn.getCount()>=2){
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
	 * Tapping the amount opens CalcView with kind '1' and the current text. The result comes back
	 * under CALCVIEW_CODE as 'Number'.
	 */
	private View.OnClickListener OnEDMClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}

			Intent intent = new Intent();
			intent.setClass(InView.this, CalcView.class);

			Bundle bundle = new Bundle();
			bundle.putString("kind", "1");
			bundle.putString("input", dEdMoney.getText().toString());
			intent.putExtras(bundle);

			startActivityForResult(intent, CALCVIEW_CODE );
		}
	};

	private View.OnClickListener OnDPClick = new View.OnClickListener() {
		public void onClick(View v) {
			new DatePickerDialog(InView.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, hence the +1. format pads single digits,
					// so month index 2 and day 5 give '/03/05'.
					dEdDate.setText(year + "/" + format(monthOfYear + 1) + "/" + format(dayOfMonth));
				}
			}, mYear, mMonth, mDay).show();
		}
	};

	private View.OnClickListener OnTPClick = new View.OnClickListener() {
		public void onClick(View v) {
			new TimePickerDialog(InView.this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					dEdDate.setText(format(hourOfDay) + ":" + format(minute));
				}
			}, mHour, mMinute, true).show();
		}
	};

	
	/**
	 * Gallery pick of any image type through ACTION_GET_CONTENT; the result returns under request
	 * code 1010.
	 */
	private View.OnClickListener OnPhotoClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, 1010);
		}
	};

	
	private View.OnClickListener OnRemarkClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}
			startVoiceRecognitionActivity();
		}
	};

	/**
	 * Shared by the save, save-and-new and cancel buttons, which are told apart by comparing v.
	 */
	private View.OnClickListener OnSaveClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}

			// Cancel returns RESULT_CANCELED with the launching intent and writes nothing.
			if (v == dCancelBtn) {
				if (main.keyGPS) {
					mLocationManager.removeUpdates(mLocationListener);
				}
				setResult(RESULT_CANCELED, intent);
				finish();				
			} else {
				// Checks run in order and stop at the first failure. The amount text must not be
				// empty or exactly '0' ('0.0' passes); then no spinner may be on its placeholder.
				// Each failure shows a short toast and leaves the screen open.
				if (dEdMoney.getText().toString().equals("0") || dEdMoney.getText().toString().equals("")) {
					main.mMakeTextToast(InView.this,
							getResources().getString(R.string.in_hint1),
							false);

				} else if (oKindSpn.getSelectedItemPosition() == 0) {
					main.mMakeTextToast(InView.this,
							getResources().getString(R.string.in_hint2),
							false);

				} else if (oKindSpn_small.getSelectedItemPosition() == 0) {
					main.mMakeTextToast(InView.this,
							getResources().getString(R.string.in_hint3),
							false);

				} else if (oAccSpn.getSelectedItemPosition() == 0) {
					main.mMakeTextToast(InView.this,
							getResources().getString(R.string.in_hint4),
							false);

				} else if (oItemSpn.getSelectedItemPosition() == 0) {
					main.mMakeTextToast(InView.this,
							getResources().getString(R.string.in_hint5),
							false);

				} else {
					float totalMoney;

					final int AccPos = oAccSpn.getSelectedItemPosition();

					// The values go into the launching intent, which is read back below for the
					// database write and returned to the caller on save.
					intent.putExtra("_ID", _ID);
					intent.putExtra("Money", dEdMoney.getText().toString());
					intent.putExtra("Date", dEdDate.getText().toString());					
					intent.putExtra("Kind", kind_id.get(oKindSpn.getSelectedItemPosition()));
					intent.putExtra("Kinds", kinds_id.get(oKindSpn_small.getSelectedItemPosition()));
					intent.putExtra("Account", acc_id.get(oAccSpn.getSelectedItemPosition()));
					intent.putExtra("Remark", dEdMark.getText().toString());
					intent.putExtra("Item", item_id.get(oItemSpn.getSelectedItemPosition()));
					intent.putExtra("Photo", OutPhotoURI);
					intent.putExtra("Invoice", "");
					
					if (main.keyGPS) {
						String gps="";
						if(gp2!=null){
							// GeoPoint stores microdegrees; dividing by 1E6 gives degrees, so
							// 25033000 becomes 25.033.
							double geoX=gp2.getLatitudeE6()/1E6;
							double geoY=gp2.getLongitudeE6()/1E6;
							gps=Double.toString(geoX)+" , "+Double.toString(geoY);
							intent.putExtra("GPS", gps);
						}else{
							intent.putExtra("GPS", "");
						}
						// Location updates are stopped on save, just as they are on cancel and on
						// back, so the listener does not keep running after the screen closes;
						// save-and-new keeps them for the next entry.
						if (v == dOKBtn) mLocationManager.removeUpdates(mLocationListener);
					} else {
						intent.putExtra("GPS", "");
					}

					// In edit mode the original amount is subtracted from the original account
					// before the new amount is added to the chosen one. For example, old 100 on
					// account A with balance 500, saved as 120 on A: A becomes 400 in acc_Money,
					// then 520 is written.
					if (mode != null) {
						//先把原本的錢還給原帳戶
						totalMoney = acc_Money.get(main.getPosByID(acc_id, oldAcc)) - oldMoney;
						MDB.update("acc_table",
								acc_id.get(main.getPosByID(acc_id, oldAcc)),
								"accMoney",
								Float.toString(totalMoney));
						acc_Money.set(main.getPosByID(acc_id, oldAcc), totalMoney);
					}
					// The base is the in-memory balance in acc_Money, already reduced above when
					// the same account is used, not a fresh read from the table.
					totalMoney = acc_Money.get(AccPos) + main.parseFloat(dEdMoney.getText().toString());
						
					MDB.update("acc_table", 
							acc_id.get(AccPos), 
							"accMoney", 
							Float.toString(totalMoney));
					
					// The account lists are rebuilt from the table so labels and acc_Money show
					// the new balances while keeping index alignment for a following save-and-new.
					accstr.clear();
					acc_id.clear();
					acc_Money.clear();
					accstr.add(getResources().getString(R.string.in_new_account));
					acc_id.add(-1);
					acc_Money.add(main.parseFloat("-1"));

					SQLiteDatabase adb = MDB.DB();
					MCur_Acc = adb.rawQuery("select * from acc_table order by accsort desc", null);				
					if (MCur_Acc.moveToFirst()) {
						do {
							String RateStr = "";
							String BalanceStr = "";
							
							if (main.keyRate) {
								RateStr = "(" + MCur_Acc.getString(2) + ":1)," ;
							}
							
							if (!main.keyHideBalance) {
								BalanceStr = "  " + main.keySign + main.float2Str("", MCur_Acc.getFloat(4));
							}
							
							accstr.add(MCur_Acc.getString(1) + RateStr + BalanceStr);
							acc_id.add(MCur_Acc.getInt(0));
							acc_Money.add(MCur_Acc.getFloat(4));
						} while (MCur_Acc.moveToNext());
					}
					MCur_Acc.close();
					adb.close();
					// The database write takes its values from the intent extras, so it stores
					// exactly what is returned to the caller; the ids are read with getInt and
					// turned into strings.
					Bundle bundle = intent.getExtras();
					String inputID = bundle.getString("_ID");
					String inputMoney = bundle.getString("Money");
					String inputDate = bundle.getString("Date");
					String inputKind = Integer.toString(bundle.getInt("Kind"));
					String inputKinds =  Integer.toString(bundle.getInt("Kinds"));
					String inputAccount = Integer.toString(bundle.getInt("Account"));
					String inputRemark = bundle.getString("Remark");
					String inputItem = Integer.toString(bundle.getInt("Item"));
					String inputPhoto = bundle.getString("Photo");
					String inputGPS = bundle.getString("GPS");
					String inputInvoice = bundle.getString("Invoice");

					// Edit mode updates the row by _ID; add mode inserts with an empty invoice and
					// a final '0'. main.getDate(1) supplies the extra time value. An exception
					// only changes which toast is shown.
					if (mode != null) {
						try {
							MDB.updateIn(inputID,
									inputMoney,
									inputDate, 
									inputKind, 
									inputKinds, 
									inputAccount, 
									inputRemark,
									inputItem, 
									main.getDate(1),
									inputPhoto,
									inputGPS);
							main.mMakeTextToast(InView.this, 
									getResources().getString(R.string.in_edit_hint1), 
									false);
						} catch (Exception e) {
							main.mMakeTextToast(InView.this, 
									getResources().getString(R.string.in_edit_hint2), 
									false);
						}
					} else {
						try {
							MDB.insertIn(inputMoney, 
									inputDate, 
									inputKind, 
									inputKinds, 
									inputAccount, 
									inputRemark, 
									inputItem,
									main.getDate(1),
									inputPhoto,
									inputInvoice,
									inputGPS,
									"0");
							InView.mMakeTextToast(InView.this, 
									getResources().getString(R.string.in_add_hint1), 
									false);
						} catch (Exception e) {
							InView.mMakeTextToast(InView.this, 
									getResources().getString(R.string.in_add_hint2), 
									false);
						}
					}
					
					//將時間記錄下來
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					// getTime gives epoch milliseconds regardless of time zone; the value is
					// stored as keyLastTrack in the default shared preferences.
					Date nowdate = cal.getTime();
					long nowTime = nowdate.getTime();					
			      	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InView.this);
			      	// keyOutRing holds a sound URI string; when keyOutDef is true it is played
			      	// instead of the bundled ring1 sound.
			      	String title=String.valueOf(sp.getString("keyOutRing", ""));
			      	Boolean defsound=sp.getBoolean("keyOutDef", false);		      			      
			        SharedPreferences.Editor PE = sp.edit() ;
			        PE.putLong("keyLastTrack",nowTime);
			        PE.commit() ;
			        
		          	if(!defsound){ main.playSound(InView.this, R.raw.ring1, Uri.parse(""));
        		  	}else{ main.playSound(InView.this, -1, Uri.parse(title)); }
					
					// Save returns RESULT_OK with the filled intent. Save-and-new stays on screen,
					// resets the amount to '0' and clears the remark, but keeps the date, spinner
					// choices and photo path; the adapter is refreshed because accstr was rebuilt
					// in place.
					if (v == dOKBtn) {
						setResult(RESULT_OK, intent);
						finish();
					} else {
						dEdMoney.setText("0");
						dEdMark.setText("");	
						adp_Acc.notifyDataSetChanged();//重新計算
					}
				}
			}
		}
	};

	/**
	 * Camera capture. It creates a cwmoney folder on external storage, names the file
	 * cwmoney_<millis>.jpg, passes it as EXTRA_OUTPUT and waits on request code 1009; mkdir's
	 * result is ignored, so an existing folder does no harm.
	 */
	private View.OnClickListener OnDCClick = new View.OnClickListener() {
		public void onClick(View v) {

			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(Environment.getExternalStorageDirectory() + "/cwmoney");
			path.mkdir();
			File file = new File(Environment.getExternalStorageDirectory() + "/cwmoney", "cwmoney_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
			mImageCaptureUri = Uri.fromFile(file);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			// When no activity handles the capture intent, the exception is swallowed and the tap
			// does nothing.
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1009);
			} catch (ActivityNotFoundException e) {
				// Do nothing
			}
		}
	};

	/**
	 * A long press offers two choices: view the attached photo in an image viewer, or remove it by
	 * clearing the path and restoring the default picture.
	 */
	private View.OnLongClickListener OnDCLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			List<String> strings = new ArrayList<String>();
			strings.add(getResources().getString(R.string.main_menu9_1));
			strings.add(getResources().getString(R.string.main_menu9_2));
			CharSequence[] items = strings.toArray(new String[strings.size()]);

			final AlertDialog.Builder alert = new AlertDialog.Builder(InView.this);

			alert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, 
						int item) {
					dialog.cancel();

					if (item == 0) {
						// With no photo attached, a toast is shown instead of starting a viewer.
						if (OutPhotoURI.equalsIgnoreCase("")) {
							main.mMakeTextToast(InView.this,
									getResources().getString(R.string.photoerror),
									false);
						} else {

							try {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_VIEW);

								File file = new File(OutPhotoURI);
								intent.setDataAndType(Uri.fromFile(file), "image/*");
								startActivityForResult(intent, 8000);
							} catch (Exception e) {
								main.mMakeTextToast(InView.this,
										getResources().getString(R.string.photoerror),
										false);
							}
						}
					}
					if (item == 1) {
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

			AlertDialog ad = alert.create();
			ad.show();
			return true;
		}
	};

	/**
	 * Icon picker for the new-kind dialog. Each of the eight image views sets kindicon_in and the
	 * preview, with the eighth mapping back to the default 'i99'; choosing one dismisses the
	 * picker.
	 */
	private View.OnClickListener OnSelectIconIn = new View.OnClickListener() {
		private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7,icon8;

		private AlertDialog.Builder iconDialog;
		private AlertDialog ad;

		private View.OnClickListener OnIconInClick = new View.OnClickListener() {
			public void onClick(View v) {

				if (main.keyVib) {
					Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					MyVibrator01.vibrate(main.vibrate);
				}

				if (v == icon1){
					kindicon_in = "i1";
					inputicon.setImageResource(R.drawable.i1);				
				}
				if (v == icon2){
					kindicon_in = "i2";
					inputicon.setImageResource(R.drawable.i2);
				}
				if (v == icon3){
					kindicon_in = "i3";
					inputicon.setImageResource(R.drawable.i3);
				}
				if (v == icon4){
					kindicon_in = "i4";
					inputicon.setImageResource(R.drawable.i4);
				}
				if (v == icon5){
					kindicon_in = "i5";
					inputicon.setImageResource(R.drawable.i5);
				}
				if (v == icon6){
					kindicon_in = "i6";
					inputicon.setImageResource(R.drawable.i6);
				}
				if (v == icon7){
					kindicon_in = "i7";
					inputicon.setImageResource(R.drawable.i7);
				}
				if (v == icon8){
					kindicon_in = "i99";
					inputicon.setImageResource(R.drawable.i99);
				}
				ad.dismiss();
			}
		};

		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator MyVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				MyVibrator01.vibrate(main.vibrate);
			}
			LayoutInflater Inflater01 = LayoutInflater.from(InView.this);
			final View textEntryViewicon_in = Inflater01.inflate(R.layout.kindicon_in, null);

			icon1 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind1);
			icon2 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind2);
			icon3 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind3);
			icon4 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind4);
			icon5 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind5);
			icon6 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind6);
			icon7 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind7);
			icon8 = (ImageView) textEntryViewicon_in.findViewById(R.id.preIcon_in_kind8);
			
			icon1.setOnClickListener(OnIconInClick);
			icon2.setOnClickListener(OnIconInClick);
			icon3.setOnClickListener(OnIconInClick);
			icon4.setOnClickListener(OnIconInClick);
			icon5.setOnClickListener(OnIconInClick);
			icon6.setOnClickListener(OnIconInClick);
			icon7.setOnClickListener(OnIconInClick);
			icon8.setOnClickListener(OnIconInClick);
			kindicon_in = "";

			// The dialog is kept in the field ad so OnIconInClick can dismiss it after a choice.
			iconDialog = new AlertDialog.Builder(InView.this);
			ad = iconDialog.create();
			ad.setTitle("Select Icon");
			ad.setView(textEntryViewicon_in);
			ad.show();
		}
	};

	/**
	 * Builds the form: an optional GPS fix, the mode from the intent, today's date, and the
	 * spinner lists read from the database. It then attaches listeners. In edit mode the stored
	 * record fills the fields; in add mode with main.keyAutocalc the calculator opens at once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's file, when the screen was rebuilt while the camera was open
		if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		main.setLang(this, main.keyLang);
		setContentView(R.layout.inview);
		setTitle(getResources().getString(R.string.in_title));
		
		//背景設定
		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_inview);		
		if (layoutbg != null) {
			// main.getBG() returns -1 for no background; an exception from setting the resource is
			// ignored.
			if(main.getBG()!=-1){
				try{				
					layoutbg.setBackgroundResource(main.getBG());	
				}catch(Exception e){}
			}
		}
		
		// With GPS enabled, a last known fix is required before updates are requested every 2000
		// ms or 10 m. Without a fix only a toast is shown and gp2 stays null, so saving stores an
		// empty GPS string.
		if (main.keyGPS) {
			mLocationManager=(LocationManager)getSystemService(LOCATION_SERVICE);
			getLocationProvider();		
			if(mLocation!=null){			
				gp1=getGeoByLocation(mLocation);		
				gp2=gp1;			
				_run=true;
				double geoX=gp2.getLatitudeE6()/1E6;
				double geoY=gp2.getLongitudeE6()/1E6;		
				setTitle(getResources().getString(R.string.in_caption)
						+" ("+GPSTYPE+":"
						+Double.toString(geoX) +" , "+Double.toString(geoY)
						+")");    	
				mLocationManager.requestLocationUpdates(mLocationProvider, 2000, 10, mLocationListener);    	
			}else{	
				main.mMakeTextToast(this, 
						getResources().getString(R.string.alert_gpserror), 
						false);
			}	
		}

		// Kept in a field because the save, cancel and back handlers put results into it and
		// return it.
		intent = getIntent();
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
			mode = bundle.getString("mode");
			modeid = bundle.getString("modeid");
		}

		//日期start
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		dEdDate= (EditText) findViewById(R.id.iDate);
		// The default date is today as yyyy/MM/dd, zero-padded through format.
		dEdDate.setText(mYear + "/" + format(mMonth + 1) + "/" + format(mDay));
		dEdDate.setOnClickListener(OnDPClick);
		
		dEdMoney = (EditText) findViewById(R.id.iMoney);
		dEdMoney.setOnClickListener(OnEDMClick);		

		OutPhoto = (ImageView) findViewById(R.id.iPhoto);
		OutPhoto.setOnClickListener(OnDCClick);
		OutPhoto.setOnLongClickListener(OnDCLongClick);

		dBtnPhoto = (Button) findViewById(R.id.btnPhoto_in);
		dBtnPhoto.setOnClickListener(OnPhotoClick);

		oKindSpn = (Spinner) findViewById(R.id.iKind);
		oKindSpn_small = (Spinner) findViewById(R.id.iKind_small);
		oAccSpn = (Spinner) findViewById(R.id.iAccount);
		oItemSpn = (Spinner) findViewById(R.id.iItem);

		// Placeholders are added before any rows, so index 0 is the 'new' entry with id -1 in
		// every list.
		kindstr.add(getResources().getString(R.string.in_new_kind));
		kindsstr.add(getResources().getString(R.string.in_new_skind));
		accstr.add(getResources().getString(R.string.in_new_account));
		itemstr.add(getResources().getString(R.string.in_new_item));

		kind_id.add(-1);
		kinds_id.add(-1);
		acc_id.add(-1);
		item_id.add(-1);
		acc_Money.add(main.parseFloat("-1"));

		MDB = new DBHelper(this);
		MCur_Kind = MDB.select("in_kind_table");
		if (MCur_Kind.moveToFirst()) {
			do {
				kindstr.add(MCur_Kind.getString(1));
				kind_id.add(MCur_Kind.getInt(0));
			} while (MCur_Kind.moveToNext());
		}
		MCur_Kind.close();		
		//帳戶顯示與排序
        SQLiteDatabase adb = MDB.DB();
        MCur_Acc  = adb.rawQuery("select * from acc_table order by accsort desc", null);
        if (MCur_Acc.moveToFirst()) {
     		do {
				String RateStr="";
				String BalanceStr="";
							
				if (main.keyRate) {
					RateStr = "(" + MCur_Acc.getString(2) + ":1)," ;
				}
				
				if (!main.keyHideBalance) {
					BalanceStr = "  "+ main.keySign + main.float2Str("", MCur_Acc.getFloat(4));
				}
				
				accstr.add(MCur_Acc.getString(1) + RateStr + BalanceStr);				
				acc_id.add(MCur_Acc.getInt(0));
				acc_Money.add(MCur_Acc.getFloat(4));
            } while (MCur_Acc.moveToNext());
        }      
        MCur_Acc.close();
        adb.close();
		MCur_Item = MDB.select("item_table");
		if (MCur_Item.moveToFirst()) {
			do {
				itemstr.add(MCur_Item.getString(1));
				item_id.add(MCur_Item.getInt(0));
			} while (MCur_Item.moveToNext());
		}
		MCur_Item.close();

		// Each spinner selects index 1 when at least one real row exists, before its listener is
		// attached. The sub-kind spinner gets no adapter here; the kind listener builds it.
		adp_Kind = new ArrayAdapter<String>(InView.this, R.layout.sst_simple_spinner_item, kindstr);
		adp_Kind.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oKindSpn.setAdapter(adp_Kind);
		if(adp_Kind.getCount()>=2){
			oKindSpn.setSelection(1);
		}
		oKindSpn.setOnItemSelectedListener(OnKindSpnClick);	

		
		adp_Acc = new ArrayAdapter<String>(InView.this, R.layout.sst_simple_spinner_item, accstr);
		adp_Acc.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oAccSpn.setAdapter(adp_Acc);
		if(adp_Acc.getCount()>=2){			
			oAccSpn.setSelection(1);
		}		
		oAccSpn.setOnItemSelectedListener(OnAccSpnClick);

	
		adp_Item =  new ArrayAdapter<String>(InView.this, R.layout.sst_simple_spinner_item, itemstr);
		adp_Item.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		oItemSpn.setAdapter(adp_Item);
		if(adp_Item.getCount()>=2){
			oItemSpn.setSelection(1);
		}
		oItemSpn.setOnItemSelectedListener(OnItemSpnClick);

		dEdMark = (EditText) findViewById(R.id.iRemark);


		dVoicebtn = (Button) findViewById(R.id.btnVoice_in);
		dOKBtn = (Button) findViewById(R.id.btnSave_in);
		dNextBtn = (Button) findViewById(R.id.btnSaveNew_in);
		dCancelBtn = (Button) findViewById(R.id.btnCancel_in);
		
		dVoicebtn.setOnClickListener(OnRemarkClick);
		dOKBtn.setOnClickListener(OnSaveClick);
		dNextBtn.setOnClickListener(OnSaveClick);
		dCancelBtn.setOnClickListener(OnSaveClick);
		MDB.close();

		// Loads the rec_table row by modeid. The columns used are 0 id, 1 amount, 2 date, 3 kind,
		// 4 sub-kind, 5 account, 6 remark, 7 item and 10 photo path.
		if (mode != null) {
			String sqlstr = "select * FROM " + "rec_table" + " WHERE  " + "_id" + " =? ";
			String[] sqlvalue = { modeid };
			SQLiteDatabase db = MDB.DB();
			Cursor MCur = db.rawQuery(sqlstr, sqlvalue);
			if (MCur.moveToFirst()) {
				_ID = MCur.getString(0);
				dCaption = (TextView) findViewById(R.id.iCaption);
				dCaption.setText(getResources().getString(R.string.in_modify));

				dEdMoney.setText(MCur.getString(1));
				dEdDate.setText(MCur.getString(2));				
				// The stored ids are mapped back to spinner positions. The sub-kind list is rebuilt
				// by the kind spinner's listener on the first layout, which then selects oldKinds.
				oKindSpn.setSelection(main.getPosByID(kind_id, MCur.getInt(3)), true);
				oldKinds = MCur.getInt(4);
				oAccSpn.setSelection(main.getPosByID(acc_id, MCur.getInt(5)), true);
				oItemSpn.setSelection(main.getPosByID(item_id, MCur.getInt(7)), true);
				dEdMark.setText(MCur.getString(6));

				oldAcc = MCur.getInt(5);
				oldMoney = MCur.getFloat(1);

				OutPhotoURI = MCur.getString(10);
				Bitmap bitmap = main.getSmallPic(OutPhotoURI);
				OutPhoto.setImageBitmap(bitmap);
			}
			MCur.close();
			db.close();
			// Save-and-new is turned off in edit mode, so an edit ends with save, cancel or back.
			dNextBtn.setEnabled(false);
		}else{	
			if(main.keyAutocalc){
				Intent intent = new Intent();
				intent.setClass(InView.this, CalcView.class);
				Bundle bundle = new Bundle();
				bundle.putString("kind", "1");
				bundle.putString("input", dEdMoney.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, CALCVIEW_CODE );			
			}
		}
	}

	/**
	 * Pads a one-digit number with a leading zero: 5 becomes '05', while 12 stays '12'.
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1) s = "0" + s;
		return s;
	}

	
	/**
	 * Handles four request codes in separate branches. Each branch requires RESULT_OK, and super
	 * is called last for every result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//語音選項取值
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);	
			vstrings.clear();
			// Candidates are copied into vstrings so the dialog's click index maps to text; the
			// chosen phrase is appended to the remark rather than replacing it.
			for(int i=0;i<results.size();i++){
				vstrings.add(results.get(i));	
			}		
			CharSequence[] items = vstrings.toArray(new String[vstrings.size()]);
			AlertDialog.Builder alert = new AlertDialog.Builder(InView.this);
			alert.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {					
					dEdMark.setText(dEdMark.getText() + vstrings.get(item));
					dialog.cancel();
				}
			});
			alert.setTitle(getResources().getString(R.string.in_selectvoice));
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog ad = alert.create();
			ad.show();
		}		

		//CALC選項傳過來的金額
		if(requestCode == CALCVIEW_CODE && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            // CalcView's 'Number' text is placed in the amount field as it is.
            String inputMoney = bundle.getString("Number");			
            dEdMoney.setText(inputMoney);			
		}
		if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri.toString().indexOf("content://")>=0) {
				OutPhotoURI = getRealPathFromURI(uri);		
			} else {
				OutPhotoURI = uri.getPath();						
			}
			Bitmap bitmap = main.getSmallPic(OutPhotoURI);
			OutPhoto.setImageBitmap(bitmap);
		}

		// The photo is read from the file passed as EXTRA_OUTPUT, not from the returned bitmap,
		// whether or not data has extras.
		if (requestCode == 1009 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				Bitmap bitmap;
				OutPhotoURI=mImageCaptureUri.getPath();
				bitmap = main.getSmallPic(mImageCaptureUri.getPath());
				OutPhoto.setImageBitmap(bitmap);
			} else {
				try {
					Bitmap bitmap;
					OutPhotoURI=mImageCaptureUri.getPath();
					bitmap = main.getSmallPic(mImageCaptureUri.getPath());
					OutPhoto.setImageBitmap(bitmap);
				} catch (Exception ex) {
					main.mMakeTextToast(InView.this, getResources().getString(R.string.out_dc_err), false);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows msg in a dialog titled 'Message' whose OK button only closes it.
	 */
	public  static void  messagebox(Context cont,String msg) {
		new AlertDialog.Builder(cont)
		.setTitle("Message")
		.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	/**
	 * Starts free-form speech recognition with a prompt. If starting fails, for example when no
	 * recognizer is available, a long toast is shown instead.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		try {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.soft_voicetxt));
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);    		
		} catch (Exception E) {
			main.mMakeTextToast(this, getResources().getString(R.string.soft_voice), true);
		}
	}

	/**
	 * isLong selects LENGTH_LONG; otherwise LENGTH_SHORT is used.
	 */
	public static void mMakeTextToast(Context ctx,String Txt,boolean isLong) {
		if (isLong==true) {
			Toast.makeText(ctx, Txt, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ctx, Txt, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Queries the media store for the DATA column of contentUri and returns it from the first row;
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	//GPS取得位置=>取得mLocation
	public void getLocationProvider(){		
		Criteria mCriteria01=new Criteria();
		mCriteria01.setAccuracy (Criteria.ACCURACY_FINE);
		mCriteria01.setAltitudeRequired (false);
		mCriteria01.setBearingRequired (false);
		mCriteria01.setCostAllowed (true);
		mCriteria01.setPowerRequirement (Criteria.POWER_LOW);
		// Updates are later requested from the best enabled provider for fine accuracy and low
		// power. The start-up fix, however, is the GPS provider's last known location, falling
		// back to the network provider's, and GPSTYPE records which one was used.
		mLocationProvider=mLocationManager.getBestProvider(mCriteria01, true);
		mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		GPSTYPE="GPS";
		if(mLocation==null){
			GPSTYPE="NET";
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}		
	}
	//定點回報
	public final LocationListener mLocationListener = new LocationListener(){
		public void onLocationChanged(Location location) {			
			// Each accepted fix replaces gp2, the value saved with the record, and shows its
			// degrees in the title.
			if(_run==true){			
				gp2=getGeoByLocation(location);
				double geoX=gp2.getLatitudeE6()/1E6;
				double geoY=gp2.getLongitudeE6()/1E6;		
				setTitle(getResources().getString(R.string.in_caption)
						+" ("+GPSTYPE+":"+Double.toString(geoX) +" , "+Double.toString(geoY)+")");    
			}
		}
		public void onProviderDisabled(String provider){	}
		public void onProviderEnabled(String provider){	}
		public void onStatusChanged(String provider, int status, Bundle extras){	}
	};
	
	//取回現在位置
	private GeoPoint getGeoByLocation(Location location){	 
	    GeoPoint gp = null ;
	    try {
	        if (location != null){
		        double geoLatitude = location.getLatitude()*1e6; 
		        double geoLongitude = location.getLongitude()*1e6;
	            gp =   new GeoPoint((int) geoLatitude, (int) geoLongitude);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return gp;
	}
	
	
	// BACK鈕
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (main.keyGPS) mLocationManager.removeUpdates(mLocationListener);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target so onCreate can restore it if the activity is recreated while
		// the camera is in front.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	// However the screen ends, the location updates stop
	@Override
	protected void onDestroy() {
		// mLocationManager is only created when GPS is enabled, hence the null check.
		if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	/**
	 * Closes the database helper when this object is garbage collected.
	 */
	protected void finalize() {
		MDB.close();
	}
}
