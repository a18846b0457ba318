/*
 * Shows a home-screen widget with three buttons that open the app's screens, plus a line of text
 * giving the days, hours and minutes since the last tracked record. A repeating alarm restarts
 * UpdateService every five minutes. Each start rebuilds the views on a background thread, pushes
 * them to every instance of the widget, and may raise a reminder toast with a sound. State is
 * shared through the default SharedPreferences keys and the static serviceIntent. onEnabled and
 * onUpdate arm the alarm, and onDisabled cancels it.
 */
package com.lib.cwmoney;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

public class widget extends AppWidgetProvider {
	private static RemoteViews views;
    private String skin="blue";
    private SharedPreferences sp;
    private String keyLang = "zh";
    private Context mycontext;
	private DBHelper MDB;
	private SQLiteDatabase db;
		
	Handler handler = new Handler(); 
	/**
	 * Posting to handler runs the toast and sound on the thread that created this provider. It
	 * relies on mycontext, which only onUpdate sets, so before that it is null.
	 */
	public void showToast() {
		 handler.post(new Runnable() {
		 public void run() { 
			 Toast.makeText(mycontext, mycontext.getResources().getString(R.string.widget_reminder), Toast.LENGTH_LONG).show();
			 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mycontext);
				String ringpath = String.valueOf(preferences.getString("keyRing", ""));
				main.playSound(mycontext, -1, Uri.parse(ringpath));

		 } 
		 }); 

	}



	@Override
	public void onEnabled(Context context) {
		
		// Arms the five-minute alarm when the first widget instance is placed.
		UpdateService.registerService(context);
		Log.e("CWMoney", "Enable Service");
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		// When the last widget is removed, the service is stopped.
		context.stopService(new Intent(context, UpdateService.class));
		UpdateService.removeService(context);
		super.onDisabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		main.setLang(context, main.keyLang);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Re-registering cancels any armed alarm and sets it again, so each onUpdate pushes the
		// next tick five minutes out. startService fills in the elapsed-time text now instead of
		// waiting for that tick.
		UpdateService.registerService(context);
		context.startService(new Intent(context, UpdateService.class));
		final int N = appWidgetIds.length;
		sp = PreferenceManager.getDefaultSharedPreferences(context);	
        skin = sp.getString("keyWSkin", "blue");
        keyLang = sp.getString("keyLang", "zh");
        mycontext = context;
		main.setLang(context, keyLang);
        if (skin == null) skin = "blue";
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long nowTime = ca.getTime().getTime();
		Log.e("CWMoney", "Timer Start:"
				+ new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime));
		
		
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			views = new RemoteViews( context.getPackageName(), R.layout.widgetview);
			// Each matching check replaces the default layout, ignoring case. A skin that matches
			// none of pink, yellow or comp keeps the default widgetview layout.
			if(skin.equalsIgnoreCase("pink")) views = new RemoteViews( context.getPackageName(), R.layout.widgetview_pink);
			if(skin.equalsIgnoreCase("yellow")) views = new RemoteViews( context.getPackageName(), R.layout.widgetview_yellow);
			if(skin.equalsIgnoreCase("comp")) views = new RemoteViews( context.getPackageName(), R.layout.widgetview_comp);

			// 註冊click事件
			Intent intent = new Intent(context, main.class);
			// All three PendingIntents use request code 0 and flags 0. They stay distinct because
			// their intents name different activity classes.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);

			Intent intent2 = new Intent(context, OutView.class);
			PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, 0);
			views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);
			
			Intent intent3 = new Intent(context, RecView.class);
			PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3, 0);
			views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);

			// Only the buttons are wired here. The elapsed-time text is set by UpdateService.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	// 移除 widget 時
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// The other widgets go on; onDisabled stops the updates after the last one.
		super.onDeleted(context, appWidgetIds);
	}

	// 執行service去 update
	public static final class UpdateService extends Service {
		RemoteViews views;
		AppWidgetManager manager;
		ComponentName thisWidget;
		private String skin="blue";
	    SharedPreferences sp;
	    private String keyLang = "zh";
	    /**
	     * Shared by registerService and removeService within this process. Null means no alarm has
	     * been armed here, or it was removed.
	     */
	    public static PendingIntent serviceIntent = null;
	/**
	 * Created while the service object is built, so it posts to the main thread's looper, which
	 * Toast requires.
	 */
	Handler handler = new Handler();
	Handler handler2 = new Handler();
	Context mycontext;
	    
		public void showToast() {
			handler2.post(new Runnable() {
				public void run() {
					Toast.makeText(mycontext, getResources().getString(R.string.widget_reminder), Toast.LENGTH_LONG).show();
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mycontext);
					String ringpath = String.valueOf(preferences.getString("keyRing", ""));
					main.playSound(mycontext, -1, Uri.parse(ringpath));
				}
			});
		}

		@Override
		public void onCreate() {
			super.onCreate();
			sp = PreferenceManager.getDefaultSharedPreferences(this);	
	        skin = sp.getString("keyWSkin", "blue");
	        keyLang = sp.getString("keyLang", "zh");
			main.setLang(this, keyLang);
			mycontext = this;
            if (skin == null) skin = "blue";
			// The layout picked here stays fixed for this service instance, because every onStart
			// run copies its layout id.
			views = new RemoteViews( getPackageName(), R.layout.widgetview);
			if(skin.equalsIgnoreCase("pink")) views = new RemoteViews( getPackageName(), R.layout.widgetview_pink);
			if(skin.equalsIgnoreCase("yellow")) views = new RemoteViews( getPackageName(), R.layout.widgetview_yellow);
			if(skin.equalsIgnoreCase("comp")) views = new RemoteViews( getPackageName(), R.layout.widgetview_comp);
			thisWidget = new ComponentName(this, widget.class);
			manager = AppWidgetManager.getInstance(this);
		}

		// 註冊鬧鐘 5分鐘更新一次
		public static void registerService(Context context) {		
				AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Cancelling first keeps a second registration from leaving two alarm schedules
				// behind. An existing serviceIntent is then reused rather than rebuilt.
				if(serviceIntent!=null) alarms.cancel(serviceIntent);
                Intent intent = null;
				if(serviceIntent==null) {
					intent = new Intent(context, UpdateService.class);
	                serviceIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				// 5*60*1000 is 300000 ms, and the first tick comes five minutes after registering.
				// ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device.
				// Inexact repeating lets the system batch ticks.
				alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 5*60*1000, 5*60*1000, serviceIntent);

		}
		
		// 停止時取消鬧鐘
		public static void removeService(Context context) {
			if(serviceIntent!=null) {
				AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarms.cancel(serviceIntent);
				// Resetting to null makes the next registerService build a fresh PendingIntent.
				serviceIntent = null;
			}
			Log.e("CWMoney", "Disable");
		}
		
		@Override
		public void onStart(Intent intent, int startId) {

			sp = PreferenceManager.getDefaultSharedPreferences(this);	
	        skin = sp.getString("keyWSkin", "");
	        keyLang = sp.getString("keyLang", "zh");
			main.setLang(mycontext, keyLang);
            if (skin == null) skin = "blue";
			// The view update runs on a new thread each time the service starts; sp is a shared
			// field across these threads, and each run fills views of its own.
			new Thread() {
				public void run() {
					// Each run builds its own RemoteViews from the stored layout id, so
					// overlapping runs never edit the same view set.
					RemoteViews views = new RemoteViews(getPackageName(), UpdateService.this.views.getLayoutId());
					// 點選 events
					Intent intent = new Intent(mycontext, main.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(mycontext, 0, intent, 0);
					views.setOnClickPendingIntent(R.id.widget_btn1, pendingIntent);
					
					Intent intent2 = new Intent(mycontext, OutView.class);
					PendingIntent pendingIntent2 = PendingIntent.getActivity(mycontext, 0, intent2, 0);
					views.setOnClickPendingIntent(R.id.widget_btn2, pendingIntent2);
					
					Intent intent3 = new Intent(mycontext, RecView.class);
					PendingIntent pendingIntent3 = PendingIntent.getActivity(mycontext, 0, intent3, 0);
					views.setOnClickPendingIntent(R.id.widget_btn3, pendingIntent3);
					// 抓現在時間 computerDiff
					java.util.Date sysDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
					long nowTime = sysDate.getTime();
					sp = PreferenceManager.getDefaultSharedPreferences(mycontext);	
					// Both keys read 0 when never stored.
					Long keyLastTrack = sp.getLong("keyLastTrack", 0);
					Long keyLastAlert = sp.getLong("keyLastAlert", 0);
					// Before any alert has fired, the alert gap is measured from the last track,
					// so the first alert needs the same gap as the track check.
					if(keyLastAlert==0) keyLastAlert = keyLastTrack;
					// A stored value that isn't numeric throws NumberFormatException here and ends
					// this run before the widget is updated.
					int AlertHour = Integer.parseInt(sp.getString("keyAlertHour", "24"));
					
					Long DiffSec = DateUtil.computerDiffTime(sysDate.getTime(), keyLastTrack);
					// DiffSec is split as seconds. For example, 93784 gives 93784/86400 = 1 day,
					// 93784/3600 % 24 = 2 hours and 93784/60 % 60 = 3 minutes. Integer division
					// drops the leftover seconds.
					views.setTextViewText(R.id.widget_textview, 
							getResources().getString(R.string.widget_time1) + " " + DiffSec/60/60/24 
							+ " " + getResources().getString(R.string.widget_time2) + " " + DiffSec/60/60%24
							+ " " + getResources().getString(R.string.widget_time3) + " " + DiffSec/60%60
							+ " " + getResources().getString(R.string.widget_time4)
						);
	
					
					Log.e("CWMoney", "Timer:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime));
					Long DiffSecAlert = DateUtil.computerDiffTime(sysDate.getTime(), keyLastAlert);
					// An alert needs notify on, and at least AlertHour whole hours since the last
					// track and since the last alert. Example: AlertHour 24 and DiffSec 90000
					// gives 25 hours, which qualifies.
					if(sp.getBoolean("keyNotify", false)==true && DiffSec/60/60>=AlertHour && DiffSecAlert/60/60 >= AlertHour) {

						
						// commit writes synchronously, so the tick five minutes later reads the
						// new keyLastAlert and does not alert again until AlertHour more hours
						// pass.
						SharedPreferences.Editor PE = sp.edit();
						PE.putLong("keyLastAlert", nowTime);
						PE.commit();
						// showToast only posts to handler2, so this extra thread ends at once. The
						// toast itself runs on the main thread.
						new Thread(new Runnable() { 
				                public void run() { 
				                	showToast();
				                } 
				                }).start();

						Log.e("CWMoney", "Timer Alert:" + new java.sql.Date(nowTime) + " " + new java.sql.Time(nowTime));
					}
					// Using the provider's ComponentName updates every placed instance of the
					// widget with the same views.
					manager.updateAppWidget(thisWidget, views);
	
				}
			}.start();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// The service is only started by the alarm and onUpdate and offers no binding.
			return null;
		}
	

	}
	
}
