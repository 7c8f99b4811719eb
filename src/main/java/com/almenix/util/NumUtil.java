/*
 * Parses strings as numbers, returning zero and printing the stack trace when the input does not
 * parse, and formats doubles to a fixed number of decimal places or as percentages using patterns
 * built by DecimalFormatStr.
 */
package com.almenix.util;

import java.text.DecimalFormat;

public class NumUtil {

	/*
	 * Parse string as number
	 */

	// parse string as integer
	public static int ParseInt(String inString) {
		int retVal = 0;
		try {
			retVal = Integer.parseInt(inString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	// parse string as long
	public static long ParseLong(String inString) {
		long retVal = 0;

		try {
			retVal = Long.parseLong(inString);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	// parse string as decimal
	public static double ParseDecimal(String inString) {
		double retVal = 0;
		try {
			// Double.parseDouble throws NullPointerException on null, unlike the integer parsers,
			// hence the extra catch.
			retVal = Double.parseDouble(inString);

		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	// format numbers
	public static String FormatDecimal(double value, int decimal) {
		DecimalFormat df = new DecimalFormat(DecimalFormatStr(decimal));
		return df.format(value);
	}

	// format numbers
	public static String FormatPercentScaled(double scaledValue, int decimal) {
		DecimalFormat df = new DecimalFormat(DecimalFormatStr(decimal) + "%");
		// scale from 54.98 to .5498
		return df.format(0.01 * scaledValue);
	}

	// format numbers
	public static String FormatPercentRaw(double rawValue, int decimal) {
		// A trailing % in a DecimalFormat pattern multiplies by 100, so 0.5 with decimal 2 gives
		// 50.00%.
		DecimalFormat df = new DecimalFormat(DecimalFormatStr(decimal) + "%");
		return df.format(rawValue); // number already scaled .500 = 50.00%
	}

	public static String DecimalFormatStr(int decimal) {
		String fmtStr;

		// For decimal 2 this builds "#0.00"; zero or negative gives "#0", which formats with no
		// fraction.
		fmtStr = "#0";
		if (decimal > 0) {
			fmtStr = fmtStr + ".";
			for (int i = 0; i < decimal; i++) {
				fmtStr = fmtStr + "0";
			}
		}
		return fmtStr;
	}

}
