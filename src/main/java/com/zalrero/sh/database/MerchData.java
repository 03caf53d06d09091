/*
 * Store record for a merchant: name, province, city and area codes, address, coordinates, phone,
 * opening hours, the ids of served services and brands, photo keys, licence number and a verified
 * flag. The id lists and photo lists are each stored as a single string, so callers must parse
 * them. Every field has a plain getter and setter with no checks.
 */
package com.zalrero.sh.database;

/**
 * 商户（门店）信息
 */
public class MerchData {

	/** 门店名称 */
	private String spname;
	/** 省代码 */
	private String provinceid;
	/** 市代码 */
	private String cityid;
	/** 区代码 */
	private String areaid;
	/** 地址 */
	private String address;
	/** 纬度 */
	private double lat;
	/** 经度 */
	private double lng;
	/** 电话 */
	private String phone;
	/** 营业开始时间 */
	private String starttime;
	/** 营业结束时间 */
	private String endime;
	/** 服务项目 id 列表，如 [1, 3] */
	private String range;
	/** 车型品牌 id 列表，如 [3, 7] */
	private String carbrand;
	/** 门头照片 key */
	private String facadepic;
	/** 店内照片 key 列表 */
	private String indoorpic;
	/** 营业执照号 */
	private String licenseno;
	/** 营业执照照片 key */
	private String licensepic;
	/** 资质照片 key 列表 */
	private String qualifiedpic;
	/** 是否已审核 */
	private boolean verify;

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The coordinate is a primitive double, so an unset value reads as 0.0 rather than null.
	 */
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndime() {
		return endime;
	}

	public void setEndime(String endime) {
		this.endime = endime;
	}

	/**
	 * Returns the raw list text, for example "[1, 3]"; no parsing happens here.
	 */
	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * Also raw text, for example "[3, 7]", the same JSON form CarBrandActivity parses from its
	 * brandList extra.
	 */
	public String getCarbrand() {
		return carbrand;
	}

	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}

	public String getFacadepic() {
		return facadepic;
	}

	public void setFacadepic(String facadepic) {
		this.facadepic = facadepic;
	}

	/**
	 * A list of keys kept in one string, like qualifiedpic; the caller splits it.
	 */
	public String getIndoorpic() {
		return indoorpic;
	}

	public void setIndoorpic(String indoorpic) {
		this.indoorpic = indoorpic;
	}

	public String getLicenseno() {
		return licenseno;
	}

	public void setLicenseno(String licenseno) {
		this.licenseno = licenseno;
	}

	public String getLicensepic() {
		return licensepic;
	}

	public void setLicensepic(String licensepic) {
		this.licensepic = licensepic;
	}

	public String getQualifiedpic() {
		return qualifiedpic;
	}

	public void setQualifiedpic(String qualifiedpic) {
		this.qualifiedpic = qualifiedpic;
	}

	/**
	 * False until it is set.
	 */
	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}
}
