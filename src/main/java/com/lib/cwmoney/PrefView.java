/*
 * Preference screen built from an XML resource. When the keyAlert6 flag is false it shows a hint
 * once and saves the flag as true, so later opens skip the hint. Clicks are matched by preference
 * key, ignoring case, and open dialogs, the store page, a web page or an email chooser. The back
 * key closes the screen with RESULT_OK.
 */
package com.lib.cwmoney;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

public class PrefView extends PreferenceActivity{

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	main.setLang(this, main.keyLang);
	addPreferencesFromResource(R.xml.prefview);
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	main.keyAlert6 = sp.getBoolean("keyAlert6", false);
	if( !main.keyAlert6 )
	{
		main.mMakeTextToast(this, getResources().getString(R.string.pref_hint), true);
    	SharedPreferences.Editor PE = sp.edit();
    	PE.putBoolean("keyAlert6" , true);
		// The in-memory flag is set together with the stored one so that other code reading
		// main.keyAlert6 sees the same value.
		PE.commit();
		main.keyAlert6 = true;
	}
	}

@Override
public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
	if(preference.getKey().equalsIgnoreCase("keyAbout"))
	{
		new AlertDialog.Builder(this)
		   .setTitle("Message")
		   .setMessage(getResources().getString(R.string.soft_intro))
		   .setPositiveButton(getResources().getString(R.string.menu_mark), new DialogInterface.OnClickListener() 
		   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					openMarket();
				}
		   })
		   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
		   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					;
				}
		   })
		   .show();
	}
	if(preference.getKey().equalsIgnoreCase("keyMarket"))
	{
		openMarket();
	}
	if(preference.getKey().equalsIgnoreCase("keyUsage"))
	{
		new AlertDialog.Builder(this)
		   .setTitle(getResources().getString(R.string.soft_usage))
		   .setMessage(getResources().getString(R.string.soft_usagetxt))
		   .setPositiveButton(getResources().getString(R.string.soft_blog), new DialogInterface.OnClickListener() 
		   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.soft_url)));
       				startActivity(goToMarket);
 				
				}
		   })
		   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
		   {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					;
				}
		   })
		   .show();
	}
	if(preference.getKey().equalsIgnoreCase("keyLang"))
	{
		main.mMakeTextToast(this, getResources().getString(R.string.soft_lang), false);
	}
	if(preference.getKey().equalsIgnoreCase("keyEmail"))
	{
			Intent send = new Intent(Intent.ACTION_SENDTO);
		    // Builds a mailto URI with no recipient, so the user picks one. Only spaces are
		    // encoded, as %20, before parsing; for example, "a b" becomes "a%20b".
		    String uriText = "mailto:" 
		       + 
		    "?subject=" + getResources().getString(R.string.app_name) + "&body=" + getResources().getString(R.string.soft_share) 
		                + "https://market.android.com/details?id=com.lib.cwmoney";
		    Uri uri = Uri.parse(uriText.replace(" ", "%20") );   
		    send.setData(uri);
		    startActivity(Intent.createChooser(send, getResources().getString(R.string.app_name)));
	}
	// Returning false reports the click as unhandled, so the framework's own handling of the
	// preference still applies.
	return false;
	}
// Where no store app handles a market: URI, nothing opens.
private void openMarket() {
	Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.lib.cwmoney"));
	try {
		startActivity(goToMarket);
	} catch (ActivityNotFoundException e) {
	}
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Only the first back press is taken (a repeat count of 0); it sets RESULT_OK before
	  // finishing.
	  if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0)
	  {
		 	setResult(RESULT_OK,getIntent());	
			this.finish();
			return true;	  
	  }
	    return super.onKeyDown(keyCode, event);
	}
}
