/*
 * Sugar ORM maps each field to a column of the record's table. Only setters exist, so values go in
 * through them and are written by the save() inherited from SugarRecord.
 */
package com.altator.zhice.model;

import com.orm.SugarRecord;

/**
 * Sugar ORM record of the user who logged in last.
 */
public class EtcUser extends SugarRecord {
	private String userName;
	private String password;
	private boolean loginUser;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginUser(boolean loginUser) {
		this.loginUser = loginUser;
	}
}
