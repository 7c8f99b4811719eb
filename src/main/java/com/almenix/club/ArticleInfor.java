/*
 * Plain holder of one article's id, title, class name, user name, add time and source name, all
 * strings, filled in constructor argument order.
 */
package com.almenix.club;

public class ArticleInfor {
	public String ID;
	public String Title;
	public String ClassName;
	public String UserName;
	public String AddTime;
	public String SrcName;

	public ArticleInfor(
			String aid, 
			String title, 
			String className, 
			String userName,
			String addTime,
			String srcName){
		this.ID = aid;
		this.Title = title;
		this.ClassName = className;
		this.UserName = userName;
		this.AddTime = addTime;
		this.SrcName = srcName;
	}
}
