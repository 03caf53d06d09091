/*
 * Holder for one bill entry: trade code, title, amount kept as a string, and creation time in
 * milliseconds. It has only plain getters and setters with no checks.
 */
package com.zalrero.sh.database;

/**
 * 财务账单
 */
public class FinanceData {

	/** 交易号 */
	private String tradecode;
	/** 标题 */
	private String title;
	/** 金额 */
	private String account;
	/** 创建时间（毫秒） */
	private long created;

	public String getTradecode() {
		return tradecode;
	}

	public void setTradecode(String tradecode) {
		this.tradecode = tradecode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
