/*
 * Small string helpers: a blank check, a year-month-day formatter and a dash placeholder for empty
 * percentages.
 */
package com.almenix.util;

import java.util.Date;

public class StrUtil {
	public static Boolean IsNullOrEmpty(String input){
		if (input == null)
			return true;
		return (input.trim().equals("")? true: false);
	}
	
	public static String FormatStdDate(Date dtDate){
		// Date counts years from 1900 and months from zero, hence the offsets; the parts are not
		// zero-padded.
		return (dtDate.getYear() + 1900) + "-" + (dtDate.getMonth()+1) + "-" + dtDate.getDate();		
	}
	
	public static String FormatReturn(String percentage){
		return (StrUtil.IsNullOrEmpty(percentage)? "-" : percentage);		
	}	
}
