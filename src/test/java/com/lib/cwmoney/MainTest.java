package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherOpensTheExpenseScreen() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.myGrid);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OutView.class.getName(), next.getComponent().getClassName());
	}
}
