/*
 * Launches one of the app's activities under Robolectric and prints its title, then the text of
 * every non-empty TextView in its window, indented two spaces per level of nesting. show builds
 * the activity and hands the window's decor view to print, which recurses through each ViewGroup's
 * children.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts one screen (-Dscreen=main, the default) and prints the text it shows. Run by
 * name only, see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDump {

	@Test
	public void show() throws Exception {
		String name = System.getProperty("screen", "main");
		// The property is appended to the package name, so it must be the simple name of an
		// Activity subclass, such as main; asSubclass throws ClassCastException for any other
		// class.
		Class<? extends Activity> screen = Class.forName("com.lib.cwmoney." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Buttons also extend TextView, so their labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
