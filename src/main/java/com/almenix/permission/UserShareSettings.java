/*
 * Plain holder for sharing flags, notification switches and an OAuth token and secret; it has no
 * behaviour.
 */
package com.almenix.permission;

public class UserShareSettings {
	public boolean IsValid;
	public boolean ShareKpFiles;
	public String KpOauthToken;
	public String KpOauthTokenSecret;
	
	public boolean EnableNotice;
	public boolean EnableNoticeArticle;
	public boolean EnableNoticeFund;
}
