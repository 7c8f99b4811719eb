/*
 * Holds an ID and Title pair in public, mutable fields.
 */
package com.almenix.permission;

public class LatestAccessInfor {
	
	public LatestAccessInfor(String id,String title)
	{
		ID=id;
		Title=title;
	}
	
	
	public String ID;
	public String Title;
}
