package com.lib.cwmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A pocket calculator. It starts from extra "input"; OK returns RESULT_OK with extra "Number",
 * Cancel returns RESULT_CANCELED. Operators work in the order they are keyed: 5 + 3 x 2 = 16.
 */
public class CalcView extends Activity {
	private static final int[] DIGITS = { R.id.calc0, R.id.calc1, R.id.calc2, R.id.calc3, R.id.calc4,
			R.id.calc5, R.id.calc6, R.id.calc7, R.id.calc8, R.id.calc9 };
	/**
	 * These keys share the digits' listener; the click handler tells them apart by id.
	 */
	private static final int[] KEYS = { R.id.calc00, R.id.calcDot, R.id.calcPlus, R.id.calcMin, R.id.calcX,
			R.id.calcDiv, R.id.calcAns, R.id.calcClr, R.id.calcDel, R.id.calcBK, R.id.calcOK, R.id.calcCancel };
	private TextView panel;
	// the number on the panel, the result so far and the operator key waiting for the next number
	private String entry = "0";
	/**
	 * result holds the running total; the panel only shows it through entry.
	 */
	private double result = 0;
	private int op = 0;
	// the next digit starts a new number
	private boolean fresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main.setLang(this, main.keyLang);
		setContentView(R.layout.calcview);
		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_calcview);
		if (main.getBG() != -1) {
			layoutbg.setBackgroundResource(main.getBG());
		}
		panel = (TextView) findViewById(R.id.panel);
		for (int id : DIGITS)
			findViewById(id).setOnClickListener(OnKeyClick);
		for (int id : KEYS)
			findViewById(id).setOnClickListener(OnKeyClick);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("input") != null) {
			// The input goes through parseFloat, so null or unparsable text starts at 0. The float
			// widened to double, such as 12.3f as 12.3000001907…, is rounded back to "12.3" by
			// text.
			entry = text(main.parseFloat(bundle.getString("input")));
		}
		panel.setText(entry);
	}

	private View.OnClickListener OnKeyClick = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			for (int d = 0; d < DIGITS.length; d++) {
				if (id == DIGITS[d])
					type(Integer.toString(d));
			}
			if (id == R.id.calc00) {
				type("00");
			} else if (id == R.id.calcDot) {
				type(".");
			} else if (id == R.id.calcBK) {
				// Only a number being typed loses its last character; a shown result is left as it
				// is. Removing the last digit or leaving a bare "-" gives "0".
				if (!fresh)
					entry = entry.substring(0, entry.length() - 1);
				if (entry.equals("") || entry.equals("-"))
					entry = "0";
			} else if (id == R.id.calcDel) {
				entry = "0";
				// fresh stays false so the next operator or Ans applies the waiting operator to 0;
				// "5 + Del =" gives 5.
				fresh = false;
			} else if (id == R.id.calcClr) {
				entry = "0";
				result = 0;
				op = 0;
				fresh = true;
			} else if (id == R.id.calcPlus || id == R.id.calcMin || id == R.id.calcX || id == R.id.calcDiv) {
				// With no number typed since the last operator, the key only swaps the operator,
				// so "5 + x 3 =" gives 15. With no operator waiting, calculate copies the entry
				// into result.
				if (!fresh || op == 0)
					calculate();
				op = id;
				fresh = true;
			} else if (id == R.id.calcAns || id == R.id.calcOK) {
				// "5 + =" gives 5 because no number followed the operator.
				if (op != 0 && !fresh)
					calculate();
				op = 0;
				fresh = true;
				// This also tidies typed text, so "3." becomes "3".
				entry = text(Double.parseDouble(entry));
			}
			panel.setText(entry);
			// OK has just run the Ans branch, so "Number" holds the finished result.
			if (id == R.id.calcOK) {
				Intent intent = getIntent();
				intent.putExtra("Number", entry);
				setResult(RESULT_OK, intent);
				finish();
			} else if (id == R.id.calcCancel) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	};

	/** Appends digits or the decimal point to the number on the panel, or starts a new one. */
	private void type(String digits) {
		if (fresh) {
			entry = "0";
			fresh = false;
		}
		if (digits.equals("."))
			entry = entry.indexOf('.') < 0 ? entry + "." : entry;
		else
			entry = entry.equals("0") ? (digits.equals("00") ? "0" : digits) : entry + digits;
	}

	/** Applies the waiting operator to the result and the number on the panel. */
	private void calculate() {
		double x = Double.parseDouble(entry);
		if (op == R.id.calcPlus)
			result += x;
		else if (op == R.id.calcMin)
			result -= x;
		else if (op == R.id.calcX)
			result *= x;
		else if (op == R.id.calcDiv)
			result = x == 0 ? 0 : result / x;
		else
			result = x;
		entry = text(result);
	}

	private static String text(double value) {
		// BigDecimal(double) is the exact binary value, so rounding to 6 places removes noise: 0.1
		// + 0.2 shows as "0.3".
		return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
