/*
 * Holds the charge amounts of one transaction, as four doubles.
 */
package com.almenix.fund;

public class TransCharge 
{
	public double ResidentCharge;
	public double ActCharge;
	public double StampTax;
	public double TotalCharge;
}
