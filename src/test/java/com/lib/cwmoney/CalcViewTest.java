/*
 * Checks CalcView, opened for kind "1" with a starting number in the input extra, by clicking its
 * keys and reading either the panel text or the result the screen sets on OK or Cancel.
 */
package com.lib.cwmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalcViewTest {

	private static CalcView open(String input) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalcView.class);
		intent.putExtra("kind", "1");
		intent.putExtra("input", input);
		return Robolectric.buildActivity(CalcView.class, intent).setup().get();
	}

	/**
	 * Clicks each key id in order and returns the panel text afterwards. With no keys it just
	 * reads the panel.
	 */
	private static String press(Activity calc, int... keys) {
		for (int key : keys)
			calc.findViewById(key).performClick();
		return ((TextView) calc.findViewById(R.id.panel)).getText().toString();
	}

	@Test
	public void okReturnsTheResultOfTheKeyedSum() {
		CalcView calc = open("12");
		assertEquals("12", press(calc));
		// 12 + 3 x 2 = 30, worked in the order keyed
		press(calc, R.id.calcPlus, R.id.calc3, R.id.calcX, R.id.calc2, R.id.calcOK);
		assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
		assertEquals("30", shadowOf(calc).getResultIntent().getStringExtra("Number"));
	}

	@Test
	public void keysWorkLikeAPocketCalculator() {
		CalcView calc = open("");
		assertEquals("3.5", press(calc, R.id.calc7, R.id.calcDiv, R.id.calc2, R.id.calcAns));
		// Minus continues from the 3.5 on the panel: 3.5 - 2.25 = 1.25.
		assertEquals("1.25", press(calc, R.id.calcMin, R.id.calc2, R.id.calcDot, R.id.calc2, R.id.calc5, R.id.calcAns));
		assertEquals("100", press(calc, R.id.calcClr, R.id.calc1, R.id.calc00));
		assertEquals("10", press(calc, R.id.calcBK));
		assertEquals("0", press(calc, R.id.calcDel));
		// A leading dot starts a fraction, and .1 + .2 shows 0.3 with no floating-point tail.
		assertEquals("0.3", press(calc, R.id.calcClr, R.id.calcDot, R.id.calc1, R.id.calcPlus, R.id.calcDot, R.id.calc2, R.id.calcAns));
		// Dividing by zero shows 0.
		assertEquals("0", press(calc, R.id.calc5, R.id.calcDiv, R.id.calc0, R.id.calcAns));
	}

	@Test
	public void cancelReturnsNothing() {
		CalcView calc = open("5");
		press(calc, R.id.calc1, R.id.calcCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calc).getResultCode());
	}
}
