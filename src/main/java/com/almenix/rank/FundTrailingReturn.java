/*
 * Plain holder for a fund's trailing return figures, each kept as an unparsed string.
 */
package com.almenix.rank;

public class FundTrailingReturn {
	public String YTDReturn;
	public String YearReturn2;
	public String YearReturn1;
	public String TotalReturn;
	public String InceptionDate;
}
