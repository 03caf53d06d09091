/*
 * Plain holder for a bank account: card number, bank name and account holder name, each with a
 * getter and setter and no checks.
 */
package com.zalrero.sh.database;

/**
 * 银行账户
 */
public class AccountData {

	/** 卡号 */
	private String cardnumber;
	/** 开户银行 */
	private String openbank;
	/** 开户名 */
	private String openname;

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getOpenbank() {
		return openbank;
	}

	public void setOpenbank(String openbank) {
		this.openbank = openbank;
	}

	public String getOpenname() {
		return openname;
	}

	public void setOpenname(String openname) {
		this.openname = openname;
	}
}
