package com.lib.cwmoney;

public class DateUtil {

	/** Whole seconds from then to now, both in milliseconds. */
	public static Long computerDiffTime(long now, long then) {
		// Integer division truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1.
		return Long.valueOf((now - then) / 1000);
	}
}
