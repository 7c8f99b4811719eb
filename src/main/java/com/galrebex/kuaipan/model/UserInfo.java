/*
 * Plain holder for one linked account with no logic beyond getters and setters. DataHelper fills
 * it from the users table and reads it in SaveUserInfo.
 */
package com.galrebex.kuaipan.model;

import android.graphics.drawable.Drawable;

/**
 * 一个已关联的快盘账号: 账号ID、昵称、access token 与其 secret、头像
 */
public class UserInfo {
	private String userId;
	private String userName;
	private String token;
	private String tokenSecret;
	/**
	 * Set only when DataHelper reads full rows; GetUserList(true) leaves it null.
	 */
	private Drawable userIcon;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/** 头像; 从数据库读出的账号总有头像 (没有存头像时为应用图标) */
	public Drawable getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(Drawable userIcon) {
		this.userIcon = userIcon;
	}
}
