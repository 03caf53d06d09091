/*
 * Holder for a location: city name, city and area codes, latitude and longitude. The coordinates
 * are boxed Double values, so unlike MerchData's primitives they start as null and stay null until
 * they are set.
 */
package com.zalrero.sh.database;

/**
 * 定位信息
 */
public class LocationData {

	/** 城市名 */
	private String cityname;
	/** 城市代码 */
	private String cityid;
	/** 区代码 */
	private String areaid;
	/** 纬度 */
	private Double lat;
	/** 经度 */
	private Double lng;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
