/*
 * Handles launcher shortcuts. Started with ACTION_CREATE_SHORTCUT, it returns a shortcut
 * description as its result and finishes. Started any other way, it passes its own intent on to
 * OutView and finishes.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ShortCut extends Activity {
  
	private static final String SHORT_CUT_EXTRAS = "com.sst.cwmoney.short";
    final static int REQUEST_PICK_ACTION = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.setLang(this, main.keyLang);
		//getting intent and checking what action user want
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			//creating shortcut and finishing this activity
			createShortCut();
			finish();
		}else{
			//forwarding the intent to OutView
			intent.setClass(this, OutView.class);
			// Finishing right after the start leaves OutView in this activity's place.
			startActivityForResult(intent, REQUEST_PICK_ACTION);
			finish();
		}
	}
	
	/**
	 * method to create shortcut for this application
	 */
	void createShortCut() {
		// The launch intent inside the shortcut is an ACTION_MAIN intent aimed at this class by
		// component name, so tapping the shortcut re-enters onCreate and takes the forwarding
		// branch.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(this, getClass());
		// getLocalClassName gives the name relative to the package, so this yields, for example,
		// com.lib.cwmoney.ShortCut.
		String appClass = getPackageName() + "." + this.getLocalClassName();
	    ComponentName comp = new ComponentName(getPackageName(), appClass);
		Intent intent1=new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);
		shortcutIntent.putExtra(SHORT_CUT_EXTRAS, "Quick");
		//create shortcut decription
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1.setComponent(comp));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
				getResources().getString(R.string.widget_QuickName));
		//specify shortcut icon
		Parcelable shortIcon = Intent.ShortcutIconResource.fromContext(this, R.drawable.bquick);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortIcon);
		//finally set result
		setResult(RESULT_OK, shortcutIntent);
	}

}
