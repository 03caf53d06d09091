/*
 * Reads the region database through RegionManager and StorageUtil and checks codes and names at
 * fixed list positions. setUp runs the splash screen and waits for the login screen, because every
 * test queries the database that the splash screen copies.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.RegionData;
import com.zalrero.sh.database.RegionListData;
import com.zalrero.sh.database.utils.StorageUtil;
import com.zalrero.sh.manager.RegionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionManagerTest {

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		// 数据库由启动界面从 assets 复制
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.next(LoginActivity.class);
	}

	/**
	 * Checks a row's code and name, and that the parallel name list holds the same name at the
	 * same index, so the two lists stay aligned.
	 */
	private static void assertRegion(RegionListData list, int index, String code, String name) {
		RegionData region = list.getRegionListData().get(index);
		assertEquals(code, region.getChild());
		assertEquals(name, region.getName());
		assertEquals(name, list.getRegionListStr().get(index));
	}

	/** CityPickerDialog 的默认项与数据库的省、市、区顺序一致 */
	@Test
	public void pickerDefaultsLineUpWithRegionTable() {
		// Each query lists the rows under the given code. The province is expected at index 5, its
		// first city at 0, and that city's first two areas at 0 and 1.
		assertRegion(RegionManager.getRegionList("000000"), 5, "210000", "辽宁省");
		assertRegion(RegionManager.getRegionList("210000"), 0, "210100", "沈阳市");
		RegionListData areas = RegionManager.getRegionList("210100");
		assertRegion(areas, 0, "210101", "市辖区");
		assertRegion(areas, 1, "210102", "和平区");
	}

	@Test
	public void provCityAreaNamesFromCodes() {
		assertArrayEquals(new String[]{"辽宁省", "沈阳市", "和平区"},
				RegionManager.getProvCityArea("210000", "210100", "210102"));
	}

	/** 以 SQL 取单行：按 tag 读出地区行 */
	@Test
	public void singleRowBySql() {
		RegionData region = (RegionData) StorageUtil.getInstance().getSingleData(StorageUtil.SU_REGION,
				"SELECT * FROM region WHERE id='210000'");
		assertEquals("辽宁省", region.getName());
	}
}
