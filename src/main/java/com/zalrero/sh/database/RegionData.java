/*
 * Holds one region: its name plus child, the code its sub-regions use as their parent; the
 * region's own code sits in the inherited id field.
 */
package com.zalrero.sh.database;

/**
 * 地区
 */
public class RegionData extends Data {

	/** 名称 */
	private String name;
	/** 自身代码，即下级地区的上级代码 */
	private String child;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}
}
