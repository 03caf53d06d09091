/*
 * Holds a login account: mobile number and password, each stored and returned exactly as given,
 * with no hashing done in this class.
 */
package com.zalrero.sh.database;

/**
 * 用户（登录账号）
 */
public class UserData {

	/** 手机号 */
	private String mobicode;
	/** 密码（MD5） */
	private String password;

	public String getMobicode() {
		return mobicode;
	}

	public void setMobicode(String mobicode) {
		this.mobicode = mobicode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
