/*
 * Holder for a wash request: title, distance as text, status, creation time in milliseconds and
 * project name. It has getters only and no setters.
 */
package com.zalrero.sh.database;

/**
 * 洗车需求
 */
public class DemandData {

	/** 标题 */
	private String title;
	/** 距离（米） */
	private String distance;
	/** 状态，1 为已被抢 */
	private int status;
	/** 创建时间（毫秒） */
	private long created;
	/** 项目名称 */
	private String projectname;

	public String getTitle() {
		return title;
	}

	public String getDistance() {
		return distance;
	}

	public int getStatus() {
		return status;
	}

	public long getCreated() {
		return created;
	}

	public String getProjectname() {
		return projectname;
	}
}
