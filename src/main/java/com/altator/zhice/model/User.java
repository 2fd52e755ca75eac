/*
 * Plain holder passed to MyApplication.updateLoginParams, which reads userName and password.
 * Unlike EtcUser, it is not a SugarRecord.
 */
package com.altator.zhice.model;

/**
 * The user who logs in.
 */
public class User {
	private String userName;
	private String password;
	private boolean loginUser;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginUser(boolean loginUser) {
		this.loginUser = loginUser;
	}
}
