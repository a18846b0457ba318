/*
 * Shows one budget row per spending category (type 1) or income category (any other type), loaded
 * from kind_table or in_kind_table. Each row shows its budget amount, the total recorded in the
 * date range passed in the intent extras, and a progress bar of that total against the budget.
 * Parallel lists indexed by list position hold the rows; PreAdapter reads them, and getOut fills
 * each row's total by querying rec_table and applying account rates. A tap or long press stores
 * the row position in nowitem, which the context menu, the edit dialog and the calculator result
 * all use to find their row. Edits write to the database through DBHelper, then patch the lists,
 * refresh the adapter and rerun reCalc for the two summary totals.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class PreView extends Activity {
	String str;
	private final static String TAG = "Pre";
	private final static int CALCVIEW_CODE = 121;
	private final String TEXT_ENCODING = "BIG5";

	private String kindicon = "";
	private String kindicon_in = "";

	/**
	 * Parallel lists: index i in each refers to the same category row, so every add, remove or set
	 * must touch each list the adapter reads at the same index. preListDate, preListRate and
	 * preListSort are cleared along with the others but are not filled in this class.
	 */
	private List<Integer> preListID = new ArrayList<Integer>();
	private List<String> preListTitle = new ArrayList<String>();
	private List<String> preListMoney = new ArrayList<String>();
	private List<String> preListOut = new ArrayList<String>();
	private List<String> preListRate = new ArrayList<String>();
	private List<String> preListDate = new ArrayList<String>();
	private List<String> preListSort = new ArrayList<String>();
	private List<String> preListPic = new ArrayList<String>();
	/**
	 * Position of the row last tapped or long-pressed, -1 until then. Context menu actions and the
	 * calculator result use it as the index into the row lists.
	 */
	private Integer nowitem = -1;

	private ListView preListView;

	private Button btnBack, btnItem, btnKind, btnType, btnSKind;

	/**
	 * Shared by onCreate and the add-category dialog; each cursor is closed right after its rows
	 * are copied into the lists.
	 */
	public Cursor MCur = null;
	public Cursor MCur_Acc = null;
	public DBHelper MDB;
	public PreAdapter prelistadp;
	String Money = "0";
	/**
	 * 1 selects spending categories and outflow totals; any other value selects income categories.
	 * getOut also passes it as the i_type filter.
	 */
	private Integer type = 1; // Output

	String startDate, endDate;
	private String kind;

	/**
	 * Account ids, names and rates, parallel by index and loaded in onCreate. getOut looks up each
	 * record's account rate here through main.getStrByID.
	 */
	private List<Integer> acc_id = new ArrayList<Integer>();
	private List<String> accstr = new ArrayList<String>();
	private List<String> accrate = new ArrayList<String>();
	Bundle bundle;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.setLang(this, main.keyLang);
		setContentView(R.layout.preview);

		// Clearing first matters because onActivityResult calls onCreate again on this same
		// instance; without it the rows would be appended a second time.
		preListID.clear();
		preListTitle.clear();
		preListMoney.clear();
		preListPic.clear();
		preListOut.clear();
		preListDate.clear();
		preListRate.clear();
		preListSort.clear();

		// Shows the one-time hint, then saves keyAlert2 both to the default preferences and in
		// memory so later launches skip it.
		if (!main.keyAlert2) {
			main.mMakeTextToast(this, getResources().getString(R.string.pre_hint), true);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// should put into Preference
			SharedPreferences.Editor PE = sp.edit();
			PE.putBoolean("keyAlert2", true);
			PE.commit();
			main.keyAlert2 = true;
		}

		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_preview);
		// -1 from getBG means no custom background; a failure while setting the resource is
		// ignored so the screen still opens.
		if (layoutbg != null && main.getBG() != -1) {
			try {
				layoutbg.setBackgroundResource(main.getBG());
			} catch (Exception e) {
			}
		}

		// bundle is kept in a field because onActivityResult passes it to onCreate as the saved
		// state; the extras themselves are read again from getIntent each time.
		intent = this.getIntent();
		bundle = getIntent().getExtras();
		kind = bundle.getString("kind");
		// getInt yields 0 when the key is absent, and a type of 0 takes the non-1, income branches
		// everywhere below.
		type = bundle.getInt("type");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");

		if (type == null)
			type = 1;

		TextView rangetxt = (TextView) findViewById(R.id.acc_queryRange);
		rangetxt.setText(getResources().getString(R.string.pre_range) + startDate + "~" + endDate);

		if (type == 1) {
			setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.pre_ekind));
		} else {
			setTitle(getResources().getString(R.string.app_name) + "- " + getResources().getString(R.string.pre_ikind));
		}

		MDB = new DBHelper(this);
		accstr.clear();
		acc_id.clear();
		accrate.clear();
		// Accounts are loaded before the categories because getOut, called once per category
		// below, reads acc_id and accrate. Columns 0, 1 and 2 go to the id, name and rate lists.
		MCur_Acc = MDB.select("acc_table");

		if (MCur_Acc.moveToFirst()) {
			do {
				accstr.add(MCur_Acc.getString(1));
				acc_id.add(MCur_Acc.getInt(0));
				accrate.add(MCur_Acc.getString(2));
			} while (MCur_Acc.moveToNext());
		}
		MCur_Acc.close();

		if (type == 1)
			MCur = MDB.select("kind_table");
		else
			MCur = MDB.select("in_kind_table");

		// Column 0 is stored as the id, 1 as the title, 2 as the budget and 4 as the icon key;
		// each row's range total comes from getOut using its id.
		if (MCur.moveToFirst()) {
			do {
				preListID.add(MCur.getInt(0));
				preListTitle.add(MCur.getString(1));

				// Null or empty budgets become "0" so that reCalc and the progress bar always have
				// a number to parse.
				if (MCur.getString(2) != null && !MCur.getString(2).equalsIgnoreCase("")) {
					Money = MCur.getString(2);
				} else {
					Money = "0";
				}
				preListMoney.add(Money);
				preListPic.add(MCur.getString(4));
				preListOut.add(getOut(MCur.getString(0), startDate, endDate));
			} while (MCur.moveToNext());
		}

		MCur.close();
		// The later update, delete and insert handlers still call methods on this same MDB
		// instance.
		MDB.close();
		reCalc();

		prelistadp = new PreAdapter(this);
		preListView = (ListView) findViewById(R.id.prelist); // get ListView from layout
		preListView.setAdapter(prelistadp); // set adapter
		preListView.setOnItemClickListener(onPreItemClick);
		preListView.setOnItemLongClickListener(onPreLongItemClick);

		// Registering the list makes a long press open the context menu; onPreLongItemClick
		// returns false so the press goes on to that menu after nowitem is set.
		registerForContextMenu(preListView);

		btnBack = (Button) findViewById(R.id.mBtnBack_pre);
		btnBack.setOnClickListener(OnBackClick);
		btnKind = (Button) findViewById(R.id.mBtnKind_pre);
		btnKind.setOnClickListener(OnKindClick);
		btnItem = (Button) findViewById(R.id.mBtnItem_pre);
		btnItem.setOnClickListener(OnItemClick);
		btnType = (Button) findViewById(R.id.mBtnType_pre);
		btnType.setOnClickListener(OnTypeClick);
	}

	/**
	 * Sums the range totals in preListOut and the budgets in preListMoney with main.parseFloat,
	 * and shows both with the currency sign. For example, budgets "100" and "50" with totals "30"
	 * and "0" show a budget of 150 and a total of 30. It must run after any change to either list
	 * to keep the two labels current.
	 */
	public void reCalc() {
		TextView totaltxt = (TextView) findViewById(R.id.acc_queryTotal);
		TextView totaltxt2 = (TextView) findViewById(R.id.acc_queryTotal2);

		int i;
		float totalMoney = 0;
		float totalPre = 0;

		for (i = 0; i < preListOut.size(); i++)
			totalMoney = totalMoney + main.parseFloat(preListOut.get(i));

		for (i = 0; i < preListMoney.size(); i++)
			totalPre = totalPre + main.parseFloat(preListMoney.get(i));

		totaltxt.setText(getResources().getString(R.string.pre_budget) + main.keySign + " " + main.float2Str("", totalPre));
		totaltxt2.setText(getResources().getString(R.string.pre_total) + main.keySign + " " + main.float2Str("", totalMoney));
	}

	/**
	 * Dispatches on the item id set in onCreateContextMenu and always acts on row nowitem: 0 opens
	 * its records, 1 edits its budget in the calculator, 2 deletes it, 3 renames it or changes its
	 * icon, and 4 opens KindView.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (main.keyVib) {
			Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.vibrate(main.vibrate);
		}
		// Opens RecView filtered to this category and date range. Request 2001 makes a RESULT_OK
		// return rebuild the whole screen in onActivityResult.
		if (item.getItemId() == 0) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			Intent intent = new Intent();
			intent.setClass(PreView.this, RecView.class);

			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putInt("wedget", 1);
			bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
			bundle.putString("startDate", startDate);
			bundle.putString("endDate", endDate);

			intent.putExtras(bundle);

			PreView.this.startActivityForResult(intent, 2001);
		}
		if (item.getItemId() == 1) {
			// Limit
			Intent intent = new Intent();
			// The current budget is passed as the calculator's starting value. The returned Number
			// is saved in onActivityResult under CALCVIEW_CODE, which relies on nowitem still
			// pointing at the same row.
			intent.setClass(PreView.this, CalcView.class);

			Bundle bundle = new Bundle();
			bundle.putString("kind", "1");
			bundle.putString("input", preListMoney.get(nowitem));

			intent.putExtras(bundle);

			PreView.this.startActivityForResult(intent, CALCVIEW_CODE);
		}
		if (item.getItemId() == 2) {
			// Deletion is refused while the category's total in the range is nonzero. A zero-total
			// row is deleted from the table that matches type, then from the lists, and the totals
			// are recomputed.
			if (main.parseFloat(preListOut.get(nowitem)) != 0) {
				Toast.makeText(this, getResources().getString(R.string.pre_delete1), Toast.LENGTH_SHORT).show();
			} else {
				if (type == 1)
					MDB.delete("kind_table", preListID.get(nowitem));
				else
					MDB.delete("in_kind_table", preListID.get(nowitem));
				Toast.makeText(this, getResources().getString(R.string.pre_delete2), Toast.LENGTH_SHORT).show();
				prelistadp.removeitem(nowitem);
				reCalc();
			}
		}
		if (item.getItemId() == 3) {
			// The edit dialog reuses the kindinput layout, filled with the row's title and icon.
			// The icon listener and key field are picked by type so that spending and income use
			// their own icon sets.
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.kindinput, null);

			// inputicon is a field so that the picker listeners, which are separate objects, can
			// update the image shown in this dialog.
			inputicon = (ImageView) textEntryView.findViewById(R.id.preIcon_kind);
			final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input_kind);
			final TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle_kind);

			inputtitle.setText(getResources().getString(R.string.pre_edit));
			inputtxt.setText(preListTitle.get(nowitem));
			if (type == 1) {
				inputicon.setOnClickListener(OnSelectIcon);
				inputicon.setImageResource(main.getImage(preListPic.get(nowitem)));
				kindicon = preListPic.get(nowitem);
			} else {
				inputicon.setOnClickListener(OnSelectIconIn);
				inputicon.setImageResource(main.getImageIn(preListPic.get(nowitem)));
				kindicon_in = preListPic.get(nowitem);
			}

			// The icon saved here is the row's own one unless the icon picker sets another.
			new AlertDialog.Builder(this).setTitle("Input").setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Integer size = 0;
					if (type == 1) {
						// Two updates write the title and the icon key. The lists are then patched
						// in place rather than reloaded, so the row keeps its position and its
						// total.
						MDB.update("kind_table", preListID.get(nowitem), "kindtext", inputtxt.getText().toString());
						MDB.update("kind_table", preListID.get(nowitem), "pic", kindicon.toString());
					} else {
						MDB.update("in_kind_table", preListID.get(nowitem), "kindtext", inputtxt.getText().toString());
						MDB.update("in_kind_table", preListID.get(nowitem), "pic", kindicon_in.toString());
					}

					preListTitle.set(nowitem, inputtxt.getText().toString());
					preListPic.set(nowitem, type == 1 ? kindicon.toString() : kindicon_in.toString());
					prelistadp.notifyDataSetChanged();
					reCalc();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
		// Opens KindView for this category and range with request 3001, which has no branch in
		// onActivityResult, so nothing is reloaded on return.
		if (item.getItemId() == 4) {
			Intent intent = new Intent();
			intent.setClass(PreView.this, KindView.class);

			Bundle bundle = new Bundle();
			bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
			bundle.putString("startDate", startDate);
			bundle.putString("endDate", endDate);
			bundle.putInt("type", type);

			intent.putExtras(bundle);

			PreView.this.startActivityForResult(intent, 3001);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids 0 to 4 added here must match the branches in onContextItemSelected.
		menu.add(0, 0, 0, getResources().getString(R.string.pre_menu0));
		menu.add(0, 1, 0, getResources().getString(R.string.pre_menu1));
		menu.add(0, 2, 0, getResources().getString(R.string.pre_menu2));
		menu.add(0, 3, 0, getResources().getString(R.string.pre_menu3));
		menu.add(0, 4, 0, getResources().getString(R.string.pre_menu4));
	}

	private OnItemClickListener onPreItemClick = new OnItemClickListener() {
		// A plain tap stores the position and opens RecView the same way context item 0 does.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			nowitem = position;

			Intent intent = new Intent();
			intent.setClass(PreView.this, RecView.class);

			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putInt("wedget", 1);
			bundle.putString("kind", Integer.toString(preListID.get(nowitem)));
			bundle.putString("startDate", startDate);
			bundle.putString("endDate", endDate);

			intent.putExtras(bundle);

			PreView.this.startActivityForResult(intent, 2001);
		}
	};

	private OnItemLongClickListener onPreLongItemClick = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Only records the long-pressed position; returning false lets the list go on to show
			// the context menu registered in onCreate.
			nowitem = position;
			return false;
		}
	};

	/**
	 * Icon view of whichever add or edit dialog was opened last; both icon pickers write the
	 * chosen image into it.
	 */
	private ImageView inputicon;

	/**
	 * Spending icon picker. Each click inflates the kindicon layout, binds all sixteen image views
	 * to OnIconClick and shows them in a dialog. The tapped view is matched by identity to set
	 * kindicon to its key and to show the same drawable; the sixteenth view maps to k99, the key a
	 * new spending category starts with.
	 */
	private OnClickListener OnSelectIcon = new OnClickListener() {
		private OnClickListener OnIconClick = new OnClickListener() {
			public void onClick(View v) {
				if (main.keyVib) {
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}

				if (v == icon1) {
					kindicon = "k1";
					inputicon.setImageResource(R.drawable.k1);
				}
				if (v == icon2) {
					kindicon = "k2";
					inputicon.setImageResource(R.drawable.k2);
				}
				if (v == icon3) {
					kindicon = "k3";
					inputicon.setImageResource(R.drawable.k3);
				}
				if (v == icon4) {
					kindicon = "k4";
					inputicon.setImageResource(R.drawable.k4);
				}
				if (v == icon5) {
					kindicon = "k5";
					inputicon.setImageResource(R.drawable.k5);
				}
				if (v == icon6) {
					kindicon = "k6";
					inputicon.setImageResource(R.drawable.k6);
				}
				if (v == icon7) {
					kindicon = "k7";
					inputicon.setImageResource(R.drawable.k7);
				}
				if (v == icon8) {
					kindicon = "k8";
					inputicon.setImageResource(R.drawable.k8);
				}
				if (v == icon9) {
					kindicon = "k9";
					inputicon.setImageResource(R.drawable.k9);
				}
				if (v == icon10) {
					kindicon = "k10";
					inputicon.setImageResource(R.drawable.k10);
				}
				if (v == icon11) {
					kindicon = "k11";
					inputicon.setImageResource(R.drawable.k11);
				}
				if (v == icon12) {
					kindicon = "k12";
					inputicon.setImageResource(R.drawable.k12);
				}
				if (v == icon13) {
					kindicon = "k13";
					inputicon.setImageResource(R.drawable.k13);
				}
				if (v == icon14) {
					kindicon = "k14";
					inputicon.setImageResource(R.drawable.k14);
				}
				if (v == icon15) {
					kindicon = "k15";
					inputicon.setImageResource(R.drawable.k15);
				}
				if (v == icon16) {
					kindicon = "k99";
					inputicon.setImageResource(R.drawable.k99);
				}

				// ad is the dialog created by the latest onClick, so closing it after a tap
				// returns the user to the add or edit dialog underneath.
				ad.dismiss();
			}
		};

		private View textEntryViewicon;
		private AlertDialog.Builder iconDialog;
		private AlertDialog ad;
		private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10, icon11, icon12, icon13, icon14, icon15, icon16;

		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(PreView.this);
			textEntryViewicon = factory.inflate(R.layout.kindicon, null);
			icon1 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind1);
			icon2 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind2);
			icon3 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind3);
			icon4 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind4);
			icon5 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind5);
			icon6 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind6);
			icon7 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind7);
			icon8 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind8);
			icon9 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind9);
			icon10 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind10);
			icon11 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind11);
			icon12 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind12);
			icon13 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind13);
			icon14 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind14);
			icon15 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind15);
			icon16 = (ImageView) textEntryViewicon.findViewById(R.id.preIcon_kind16);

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

			// Cleared before the picker opens, so if the picker is closed without tapping an icon,
			// the key saved by the add or edit dialog is empty.
			kindicon = "";
			iconDialog = new AlertDialog.Builder(PreView.this);

			ad = iconDialog.create();
			ad.setTitle("Select Icon");
			ad.setView(textEntryViewicon);
			ad.show();
		}
	};

	/**
	 * Income icon picker. It follows the same flow with eight views and keys starting with i; the
	 * eighth view maps to i99, the key a new income category starts with.
	 */
	private OnClickListener OnSelectIconIn = new OnClickListener() {
		private OnClickListener OnIconInClick = new OnClickListener() {
			public void onClick(View v) {
				if (main.keyVib) {
					Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					myVibrator.vibrate(main.vibrate);
				}

				if (v == icon1) {
					kindicon_in = "i1";
					inputicon.setImageResource(R.drawable.i1);
				}
				if (v == icon2) {
					kindicon_in = "i2";
					inputicon.setImageResource(R.drawable.i2);
				}
				if (v == icon3) {
					kindicon_in = "i3";
					inputicon.setImageResource(R.drawable.i3);
				}
				if (v == icon4) {
					kindicon_in = "i4";
					inputicon.setImageResource(R.drawable.i4);
				}
				if (v == icon5) {
					kindicon_in = "i5";
					inputicon.setImageResource(R.drawable.i5);
				}
				if (v == icon6) {
					kindicon_in = "i6";
					inputicon.setImageResource(R.drawable.i6);
				}
				if (v == icon7) {
					kindicon_in = "i7";
					inputicon.setImageResource(R.drawable.i7);
				}
				if (v == icon8) {
					kindicon_in = "i99";
					inputicon.setImageResource(R.drawable.i99);
				}
				ad.dismiss();
			}
		};
		private View textEntryViewicon_in;

		private AlertDialog.Builder iconDialog;
		private AlertDialog ad;
		private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8;

		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(PreView.this);
			textEntryViewicon_in = factory.inflate(R.layout.kindicon_in, null);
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

			// Cleared here as well, so closing the income picker without a choice leaves
			// kindicon_in empty for the following save.
			kindicon_in = "";
			iconDialog = new AlertDialog.Builder(PreView.this);

			ad = iconDialog.create();
			ad.setTitle("Select Icon");
			ad.setView(textEntryViewicon_in);
			ad.show();

		}
	};

	private OnClickListener OnBackClick = new OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			// Finishes with RESULT_CANCELED and hands back the intent that launched this screen.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	private OnClickListener OnSKindClick = new OnClickListener() {
		public void onClick(View v) {
		}
	};
	/**
	 * Add-category dialog. It starts with the default icon for the current type and inserts the
	 * new kind on OK. It then clears and reloads every row from the table so the new row appears
	 * with its database id and range total.
	 */
	private OnClickListener OnKindClick = new OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			LayoutInflater factory = LayoutInflater.from(PreView.this);
			View textEntryView = factory.inflate(R.layout.kindinput, null);

			inputicon = (ImageView) textEntryView.findViewById(R.id.preIcon_kind);
			final EditText inputtxt = (EditText) textEntryView.findViewById(R.id.input_kind);
			final TextView inputtitle = (TextView) textEntryView.findViewById(R.id.inputtitle_kind);

			inputtitle.setText(getResources().getString(R.string.pre_addtitle));
			if (type == 1) {
				inputicon.setOnClickListener(OnSelectIcon);
				inputicon.setImageResource(R.drawable.k99);
				kindicon = "k99";
			} else {
				inputicon.setOnClickListener(OnSelectIconIn);
				inputicon.setImageResource(R.drawable.i99);
				kindicon_in = "i99";
			}

			new AlertDialog.Builder(PreView.this).setTitle("Add Category").setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Integer size = 0;

					if (type == 1) {
						MDB.insertKind(inputtxt.getText().toString(), kindicon);
					} else {
						MDB.insertKindIn(inputtxt.getText().toString(), kindicon_in);
					}

					// removeAll empties the lists before the reload; without it every existing row
					// would be listed twice.
					prelistadp.removeAll();

					if (type == 1)
						MCur = MDB.select("kind_table");
					else
						MCur = MDB.select("in_kind_table");

					if (MCur.moveToFirst()) {
						do {
							preListID.add(MCur.getInt(0));
							preListTitle.add(MCur.getString(1));

							if (MCur.getString(2) != null) {
								Money = MCur.getString(2);
							} else {
								Money = "0";
							}
							preListMoney.add(Money);
							preListPic.add(MCur.getString(4));
							preListOut.add(getOut(MCur.getString(0), startDate, endDate));
						} while (MCur.moveToNext());
					}

					MCur.close();
					// The reload replaces the lists, so the adapter must be told its data changed.
					prelistadp.notifyDataSetChanged();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
	};

	/**
	 * Switches between the spending and income screens. It finishes this one and launches a new
	 * PreView with the other type and the range from main.getMonth(2) to main.getMonth(3).
	 */
	private OnClickListener OnTypeClick = new OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			// The local intent declared below shadows the field, so this call still hands back the
			// intent that launched this screen.
			setResult(RESULT_CANCELED, intent);
			finish();

			Intent intent = new Intent();
			intent.setClass(PreView.this, PreView.class);

			Bundle bundle = new Bundle();
			bundle.putString("kind", "5");
			// Flips the type: 1 becomes 2 and any other value becomes 1. This also changes the
			// field on the finishing instance.
			if (type == 1)
				type = 2;
			else
				type = 1;
			bundle.putInt("type", type);
			bundle.putString("startDate", main.getMonth(2));
			bundle.putString("endDate", main.getMonth(3));

			intent.putExtras(bundle);
			PreView.this.startActivityForResult(intent, 5001);

		}
	};

	/**
	 * Opens ItemView for the range from main.getMonth(2) to main.getMonth(3). Request 6001 with
	 * RESULT_OK rebuilds this screen in onActivityResult.
	 */
	private OnClickListener OnItemClick = new OnClickListener() {
		public void onClick(View v) {
			if (main.keyVib) {
				Vibrator myVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				myVibrator.vibrate(main.vibrate);
			}

			Intent intent = new Intent();
			intent.setClass(PreView.this, ItemView.class);
			Bundle bundle = new Bundle();
			bundle.putString("startDate", main.getMonth(2));
			bundle.putString("endDate", main.getMonth(3));
			intent.putExtras(bundle);
			PreView.this.startActivityForResult(intent, 6001);
		}
	};

	/**
	 * Adapter that reads the activity's parallel lists directly. getCount follows preListID, so
	 * the other lists it reads must be at least that long. Item ids are list positions, not
	 * database ids.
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

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder, then fills in the title, the budget, the range
		 * total (red for spending, blue for income), the progress bar and the icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pre_rowlayout, null);
				holder = new ViewHolder();

				holder.field1_value = (TextView) convertView.findViewById(R.id.preTitle);
				holder.field2_value = (TextView) convertView.findViewById(R.id.preMoney);
				holder.field3_value = (TextView) convertView.findViewById(R.id.preOut);
				holder.field4_value = (ProgressBar) convertView.findViewById(R.id.preProgress);
				holder.field7_value = (ImageView) convertView.findViewById(R.id.preIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.field1_value.setText(preListTitle.get(position).toString());
			holder.field2_value.setText(getResources().getString(R.string.pre_value1) + " " + main.keySign + " " + preListMoney.get(position).toString());

			if (type == 1) {
				holder.field3_value.setText(main.keyOut + " " + main.keySign + " " + preListOut.get(position).toString());
				holder.field3_value.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.field3_value.setText(main.keyIn + " " + main.keySign + " " + preListOut.get(position).toString());
				holder.field3_value.setTextColor(getResources().getColor(R.color.blue));
			}

			// Set Progress
			int Progress = 0;
			// Progress is the total over the budget as a rounded percentage, capped at 100. For
			// example, a budget of 200 with a total of 50 gives 25, and a total of 300 gives 150,
			// which is capped to 100. A budget of zero or less leaves progress at 0 and avoids
			// dividing by zero.
			float Money = main.parseFloat(preListMoney.get(position).toString());
			float Out = main.parseFloat(preListOut.get(position).toString());

			if (Money > 0) {
				Progress = Math.round(100 * Out / Money);
				if (Progress > 100)
					Progress = 100;
			}

			holder.field4_value.setProgress(Progress);

			if (type == 1) {
				// The default icon is set first and then replaced by the row's own key.
				holder.field7_value.setImageResource(R.drawable.k99);
				holder.field7_value.setImageResource(main.getImage(preListPic.get(position).toString()));
			} else {
				holder.field7_value.setImageResource(R.drawable.i99);
				holder.field7_value.setImageResource(main.getImageIn(preListPic.get(position).toString()));
			}
			return convertView;
		}

		/**
		 * Removes one row from the five lists the adapter reads and redraws. A negative index,
		 * such as the initial nowitem of -1, is ignored.
		 */
		public void removeitem(int index) {
			if (index >= 0) {
				preListID.remove(index);
				preListTitle.remove(index);
				preListMoney.remove(index);
				preListPic.remove(index);
				preListOut.remove(index);
				notifyDataSetChanged();
			}
		}

		/**
		 * Clears every list without notifying the list view; the caller refills the lists and then
		 * calls notifyDataSetChanged.
		 */
		public void removeAll() {
			preListID.clear();
			preListTitle.clear();
			preListMoney.clear();
			preListPic.clear();
			preListOut.clear();
			preListDate.clear();
			preListRate.clear();
			preListSort.clear();
		}

		/**
		 * Caches a row's child views in the view's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView field1_value;
			TextView field2_value;
			TextView field3_value;
			ProgressBar field4_value;
			ImageView field7_value;
		}
	}

	/**
	 * For one category id and an inclusive date range, sums the money of rec_table records whose
	 * i_type equals the screen's type, each multiplied by its account's rate. A rate that parses
	 * to 0 counts as 1, so records of 10 at rate 0 and 5 at rate 30 give 10 + 150 = 160. Dates are
	 * compared as the stored values using >= and <=.
	 */
	private String getOut(String KindID, String fDate, String tDate) {
		float day_out = 0;
		float day_in = 0;

		String sql = "select  " + "i_type" + "," + "i_money" + "," + "i_account" + "  FROM " + "rec_table" + " WHERE " + "i_type" + "=? and " + "i_kind" + "=? and "
				+ "i_date" + ">=? and " + "i_date" + " <=?";

		SQLiteDatabase db = MDB.DB();
		// The arguments bind in order to i_type, i_kind, the start date and the end date.
		Cursor c = db.rawQuery(sql, new String[] { Integer.toString(type), KindID, fDate, tDate });
		if (c.moveToFirst()) {
			do {
				float rate = main.parseFloat(main.getStrByID(acc_id, accrate, c.getInt(2)));
				if (rate == 0)
					rate = 1;
				// Because the query already filters on i_type, only the branch that matches type
				// can add anything; the other sum stays 0.
				if (c.getInt(0) == 1)
					day_out += c.getFloat(1) * rate;
				if (c.getInt(0) == 2)
					day_in += c.getFloat(1) * rate;

			} while (c.moveToNext());
		}
		c.close();
		// Closes both the cursor and the database handle returned by MDB.DB before returning.
		db.close();

		String result;
		// float2Str formats the sum, which is stored as a string in preListOut and parsed again by
		// reCalc and getView.
		if (type == 1)
			result = main.float2Str("", day_out);
		else
			result = main.float2Str("", day_in);

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_OK from RecView (2001) or ItemView (6001) reruns onCreate on this instance,
		// which clears and reloads all lists and rebuilds the adapter.
		if (requestCode == 2001 && resultCode == RESULT_OK)
			onCreate(bundle);
		if (requestCode == 6001 && resultCode == RESULT_OK)
			onCreate(bundle);

		// A calculator result stores the returned Number as the preMoney of row nowitem in the
		// table for the current type. It then updates that list entry and the totals without
		// reloading.
		if (requestCode == CALCVIEW_CODE && resultCode == RESULT_OK) {
			String inputMoney = data.getExtras().getString("Number");
			if (type == 1)
				MDB.update("kind_table", preListID.get(nowitem), "preMoney", inputMoney);
			else
				MDB.update("in_kind_table", preListID.get(nowitem), "preMoney", inputMoney);

			preListMoney.set(nowitem, inputMoney);
			prelistadp.notifyDataSetChanged();
			reCalc();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the helper when the activity object is garbage collected; the runtime decides when
	 * that happens.
	 */
	@Override
	protected void finalize() {
		MDB.close();
	}
}
