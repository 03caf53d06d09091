/*
 * Wraps region rows as two parallel lists, the regions and their names, filled in one pass so
 * index i in each refers to the same region; the getters return those lists themselves, not
 * copies.
 */
package com.zalrero.sh.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组地区：名称列表与地区列表顺序相同
 */
public class RegionListData {

	private final List<RegionData> regionListData = new ArrayList<RegionData>();
	private final List<String> regionListStr = new ArrayList<String>();

	/**
	 * @param rows RegionData 行（如 StorageUtil 查询 region 表的结果）
	 */
	public RegionListData(List<? extends Data> rows) {
		for (Data row : rows) {
			RegionData region = (RegionData) row;
			regionListData.add(region);
			regionListStr.add(region.getName());
		}
	}

	public List<String> getRegionListStr() {
		return regionListStr;
	}

	public List<RegionData> getRegionListData() {
		return regionListData;
	}
}
