/*
 * Holds one service order as returned for display: order number, product picture and name, the
 * paid amount, and the creation time in milliseconds.
 */
package com.zalrero.sh.database;

/**
 * 服务订单
 */
public class ServiceOrderData {

	/** 订单号 */
	private String orderid;
	/** 商品图片 */
	private String productionpic;
	/** 商品名称 */
	private String productionname;
	/** 付款金额 */
	private String moneypay;
	/** 创建时间（毫秒） */
	private long created;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getProductionpic() {
		return productionpic;
	}

	public void setProductionpic(String productionpic) {
		this.productionpic = productionpic;
	}

	public String getProductionname() {
		return productionname;
	}

	public void setProductionname(String productionname) {
		this.productionname = productionname;
	}

	/**
	 * The amount is stored as the text received; it is not parsed or checked here, so formatting
	 * is up to the caller.
	 */
	public String getMoneypay() {
		return moneypay;
	}

	public void setMoneypay(String moneypay) {
		this.moneypay = moneypay;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
