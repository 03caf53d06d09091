/*
 * Reads regions from the region table through StorageUtil: child lists by parent code, and names
 * by code.
 */
package com.zalrero.sh.manager;

import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.RegionData;
import com.zalrero.sh.database.RegionListData;
import com.zalrero.sh.database.utils.StorageUtil;

import java.util.List;

/**
 * 地区管理：从 region 表读取省市区
 */
public class RegionManager {

	/**
	 * 取得下级地区列表，按代码排序
	 * @param parentCode 上级地区代码（省份的上级为 "000000"）
	 */
	public static RegionListData getRegionList(String parentCode) {
		// The parent code is bound as a selection argument and rows are ordered by id; "000000"
		// returns the provinces.
		List<Data> rows = StorageUtil.getInstance().getListData(StorageUtil.SU_REGION, "parent=?",
				new String[] { parentCode }, "id", null);
		return new RegionListData(rows);
	}

	/**
	 * 取得省、市、区的名称
	 * @return 三个名称，代码为空或不存在时为空串
	 */
	public static String[] getProvCityArea(String provinceId, String cityId, String areaId) {
		return new String[] { getRegionName(provinceId), getRegionName(cityId), getRegionName(areaId) };
	}

	/**
	 * A null code, or a code with no matching row, gives an empty string instead of null, so
	 * callers can show the three names directly.
	 */
	private static String getRegionName(String code) {
		if (code == null) {
			return "";
		}
		RegionData region = (RegionData) StorageUtil.getInstance().getSingleData(StorageUtil.SU_REGION,
				"id=?", new String[] { code });
		return region == null ? "" : region.getName();
	}
}
