/*
 * Service item with an id, a name and a checked flag. The pick lists change the flag in place and
 * read the selection back from these same objects.
 */
package com.zalrero.sh.database;

/**
 * 服务项目（车型品牌也用它：servid 为品牌 id）
 */
public class CarServiceData extends Data {

	/** 项目 id */
	private int servid;
	/** 名称 */
	private String name;
	/** 是否选中 */
	private boolean checked;

	public int getServid() {
		return servid;
	}

	public void setServid(int servid) {
		this.servid = servid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
