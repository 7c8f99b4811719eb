/*
 * Percentage and division helpers that return 0 instead of dividing when the denominator lies
 * within 0.0001 of 0.0001, from 0 to 0.0002.
 */
package com.almenix.util;

public class CalcUtil {
	
	public static double CAL_IncRate(double dblCurValue, double dblPreValue) {

		double dblRes = 0.0;
		if (Math.abs(dblPreValue - 0.0001) > 0.0001) {
			try {
				// Current 110 against previous 100 gives 100*(110-100)/100 = 10.
				dblRes = 100.0 * (dblCurValue - dblPreValue) / dblPreValue;
			} catch (Exception e) {
			}
		}
		return dblRes;
	}

	public static double CAL_IncRate(double dblCurValue, double dblPreValue,
			double dblMin, double dblMax) {

		double dblRes = CAL_IncRate(dblCurValue, dblPreValue);
		// A rate outside [dblMin, dblMax] becomes 0, so 150 with a max of 100 returns 0.
		if (dblRes > dblMax || dblRes < dblMin) {
			dblRes = 0;
		}
		return dblRes;
	}

	public static double CAL_GrossRate(double dblTotalValue,
			double dblSubValue) {

		double dblRes = 0.0;
		if (Math.abs(dblTotalValue - 0.0001) > 0.0001) {
			try {
				// Share of the total not covered by the sub-value: total 200 and sub 150 give 25.
				dblRes = 100.0 * (dblTotalValue - dblSubValue) / dblTotalValue;
			} catch (Exception e) {
			}
		}
		return dblRes;
	}

	public static double CAL_Ratio(double dblSubValue, double dblTotalValue) {

		double dblRes = 0.0;

		if (Math.abs(dblTotalValue - 0.0001) > 0.0001) {
			try {
				dblRes = 100.0 * dblSubValue / dblTotalValue;
			} catch (Exception e) {
			}
		}
		return dblRes;
	}

	public static double CAL_Div(double dblUpValue, double dblDownValue) {

		double dblRes = 0.0;

		if (Math.abs(dblDownValue - 0.0001) > 0.0001) {
			try {
				dblRes = dblUpValue / dblDownValue;
				if (dblRes == Double.NaN)
					dblRes = 0;
			} catch (Exception e) {
			}
		}

		return dblRes;
	}
}
