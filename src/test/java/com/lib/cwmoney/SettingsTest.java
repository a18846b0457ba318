/*
 * Robolectric tests that drive the settings screen, the language preference, the home-screen
 * widget and the shortcut activity, checking what each writes to the default SharedPreferences and
 * what it shows or starts. Before each test, defaults loads main's settings and keeps the
 * preference store that the tests write to and read back. The widget test replaces
 * AppWidgetManager with ShadowHomeScreen, so update can catch the RemoteViews the update service
 * posts from its own thread, and size compares two such views by their parcelled size.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Settings (PrefView), the language, the home-screen widget and the launcher shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences sp;

	@Before
	public void defaults() {
		// main keeps settings in static fields such as keyHideBalance, which later asserts read
		// directly, so they are loaded again before each test.
		main.loadSettings(app);
		sp = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void aChangedSettingIsSavedAndAppliedOnReturn() {
		ActivityController<main> launcher = Robolectric.buildActivity(main.class).setup();
		main home = launcher.get();
		home.findViewById(R.id.mBtnSet).performClick();
		// Pausing and stopping main stands for leaving it while settings are open; the next
		// started intent is the one the button fired, reused both to build PrefView and to route
		// its result back.
		launcher.pause().stop();
		Intent open = shadowOf(home).getNextStartedActivity();
		PrefView pref = Robolectric.buildActivity(PrefView.class, open).setup().get();
		PreferenceScreen screen = pref.getPreferenceScreen();
		// The key is the assert message, so a missing preference names itself in the failure.
		for (String key : new String[] { "keyLang", "keySign", "keyIn", "keyOut", "keyRate", "keyHideBalance", "keyTrans",
				"keyAutocalc", "keyGPS", "keyVib", "keyVibrate", "keyPWD", "keyMonthStart", "keyMonthEnd", "keyBG", "keyWSkin",
				"keyNotify", "keyAlertHour", "keyRing", "keyOutDef", "keyOutRing", "keyUsage", "keyAbout", "keyMarket", "keyEmail" })
			assertNotNull(key, screen.findPreference(key));
		((ListPreference) screen.findPreference("keySign")).setValue("€");
		((CheckBoxPreference) screen.findPreference("keyHideBalance")).setChecked(true);
		((ListPreference) screen.findPreference("keyBG")).setValue("2");
		// Back is expected to finish with RESULT_OK; the "€" read from sp shows that setValue
		// persisted the choice before any result reached main.
		pref.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(pref).getResultCode());
		assertEquals("€", sp.getString("keySign", ""));

		// Delivering the result and then restarting main must apply all three changes: the static
		// hide flag, bg2 for keyBG "2", and the new sign in the first summary row, where income is
		// zero.
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(pref).getResultIntent());
		launcher.restart().resume();
		assertTrue(main.keyHideBalance);
		assertEquals(R.drawable.bg2, main.getBG());
		ListView sums = (ListView) home.findViewById(R.id.sumlist);
		// Passing null as convertView makes the adapter build a fresh row rather than reuse one.
		View today = sums.getAdapter().getView(0, null, sums);
		assertEquals("+ € 0", ((TextView) today.findViewById(R.id.fIn)).getText().toString());
	}

	@Test
	public void theLanguageSwitchesTheStringsAndTheSeededDatabase() {
		// commit writes synchronously, so the activities built next already see the language.
		sp.edit().putString("keyLang", "en").commit();
		main home = Robolectric.buildActivity(main.class).setup().get();
		assertEquals("Exit", ((Button) home.findViewById(R.id.mBtnExit)).getText().toString());
		OutView out = Robolectric.buildActivity(OutView.class).setup().get();
		// The spinners show rows from the seeded database, so their entries change with the
		// language as well as the button labels.
		assertEquals("Food&Drink", ((Spinner) out.findViewById(R.id.oKind)).getSelectedItem());
		assertEquals("Wedding", ((Spinner) out.findViewById(R.id.oItem)).getItemAtPosition(3));

		sp.edit().putString("keyLang", "zh").commit();
		home = Robolectric.buildActivity(main.class).setup().get();
		assertEquals("離開", ((Button) home.findViewById(R.id.mBtnExit)).getText().toString());
		out = Robolectric.buildActivity(OutView.class).setup().get();
		assertEquals("食品酒水", ((Spinner) out.findViewById(R.id.oKind)).getSelectedItem());
	}

	@Test
	public void aboutUsageMarketAndEmailAnswer() {
		PrefView pref = Robolectric.buildActivity(PrefView.class).setup().get();
		PreferenceScreen screen = pref.getPreferenceScreen();
		// The handler is called directly rather than through a click on the list row.
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyAbout"));
		assertEquals(app.getString(R.string.soft_intro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyUsage"));
		assertEquals(app.getString(R.string.soft_usagetxt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyMarket"));
		assertEquals("market://details?id=com.lib.cwmoney", shadowOf(pref).getNextStartedActivity().getDataString());
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyEmail"));
		// The started intent wraps the mail intent under EXTRA_INTENT, so the action is checked on
		// the inner one.
		Intent mail = shadowOf(pref).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyLang"));
		assertEquals(app.getString(R.string.soft_lang), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoStoreAppTheMarketEntriesOpenNothing() {
		// With activity checks on, starting an intent that nothing resolves throws, as on a device
		// with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PrefView pref = Robolectric.buildActivity(PrefView.class).setup().get();
		PreferenceScreen screen = pref.getPreferenceScreen();
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyMarket"));
		pref.onPreferenceTreeClick(screen, screen.findPreference("keyAbout"));
		// Idling the main looper runs whatever the About dialog's positive button posted; the test
		// passes only if neither click threw and PrefView is not finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(pref.getMainLooper()).idle();
		assertFalse(pref.isFinishing());
	}

	/** Keeps the views that the widget's service hands to the home screen. */
	@Implements(AppWidgetManager.class)
	public static class ShadowHomeScreen extends ShadowAppWidgetManager {
		/**
		 * Volatile because the service's thread writes it while the test thread polls it.
		 */
		static volatile RemoteViews shown;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Only the latest views are kept; the provider is ignored.
			shown = views;
		}
	}

	/** Starts the service once and waits for the views that its thread hands on. */
	private static RemoteViews update(widget.UpdateService service) throws InterruptedException {
		// Cleared first so the poll below sees only views from this call.
		ShadowHomeScreen.shown = null;
		service.onStart(new Intent(), 0);
		// Polls up to 100 times at 50 ms, about five seconds, and returns null if nothing arrived.
		for (int wait = 0; wait < 100 && ShadowHomeScreen.shown == null; wait++)
			Thread.sleep(50);
		return ShadowHomeScreen.shown;
	}

	private static int size(RemoteViews views) {
		// RemoteViews records each set call as an action, so its parcelled byte count grows with
		// every extra call; the parcel goes back to the pool afterwards.
		Parcel parcel = Parcel.obtain();
		views.writeToParcel(parcel, 0);
		int size = parcel.dataSize();
		parcel.recycle();
		return size;
	}

	@Test
	@Config(shadows = ShadowHomeScreen.class)
	public void theWidgetShowsTheSkinTheButtonsAndTheTimeSinceTheLastRecord() throws Exception {
		// The last record is (26 × 60 + 5) × 60 + 20 = 93920 seconds ago, which is 1 day 2 hours 5
		// minutes and 20 seconds; the widget text drops the seconds, and it exceeds the 24-hour
		// alert interval.
		sp.edit().putString("keyWSkin", "pink").putBoolean("keyNotify", true).putString("keyAlertHour", "24")
				.putLong("keyLastTrack", System.currentTimeMillis() - ((26 * 60 + 5) * 60 + 20) * 1000L).commit();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		// Two widgets are created and onUpdate fills both; the second is checked.
		int[] ids = widgets.createWidgets(widget.class, R.layout.widgetview, 2);
		new widget().onUpdate(app, manager, ids);
		View view = widgets.getViewFor(ids[1]);
		assertEquals(0xffd06090, ((ColorDrawable) view.getBackground()).getColor());
		view.findViewById(R.id.widget_btn3).performClick();
		assertEquals(RecView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());

		// The service is only created; update calls onStart itself for each pass.
		widget.UpdateService service = Robolectric.buildService(widget.UpdateService.class).create().get();
		RemoteViews first = update(service);
		View shown = first.apply(app, null);
		assertEquals("距上次記帳 1 天 2 時 5 分", ((TextView) shown.findViewById(R.id.widget_textview)).getText().toString());
		// A stamp above zero shows the first pass raised the reminder, since the last record was
		// past the 24-hour interval.
		long alerted = sp.getLong("keyLastAlert", 0);
		assertTrue(alerted > 0);

		// five minutes on, the reminder waits for the next interval, and the views hold no more
		sp.edit().putLong("keyLastAlert", alerted - 5 * 60 * 1000L).commit();
		int size = size(first);
		assertEquals(size, size(update(service)));
		assertEquals(alerted - 5 * 60 * 1000L, sp.getLong("keyLastAlert", 0));
	}

	@Test
	public void theShortcutIsCreatedOrOpensTheExpenseScreen() {
		// ACTION_CREATE_SHORTCUT must return a name and an icon resource, while ACTION_MAIN, as
		// from the shortcut itself, must start OutView.
		ShortCut created = Robolectric.buildActivity(ShortCut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(created).getResultCode());
		Intent shortcut = shadowOf(created).getResultIntent();
		assertEquals(app.getString(R.string.widget_QuickName), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
		ShortCut launched = Robolectric.buildActivity(ShortCut.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(OutView.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
	}
}
