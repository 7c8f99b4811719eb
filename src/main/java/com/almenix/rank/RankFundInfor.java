/*
 * Holds a ranked fund's id, name, owner name and inception date.
 */
package com.almenix.rank;

public class RankFundInfor {
	public String FID;
	public String Name;
	public String OwnerName;
	public String InceptionDate;
}
