package com.zalrero.sh.database;

/**
 * 数据库行的基类
 */
public class Data {

	/** 行 id */
	public String id;
}
