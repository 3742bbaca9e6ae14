/*
 * Order record with a getter and setter for every field, Serializable so it can travel in Intent
 * extras. Strings hold the address, order number, creation time, goods name and image URL; amount
 * keeps the unscaled price, type holds the payment code and dayCount the number of valid days.
 */
package com.dravetro.parent.shop;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes;
	 * changing it makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String orderNo;
	private String createTime;
	private String goodsName;
	/** 价格（显示时除以10） */
	private double amount;
	private String imgUrl;
	/** 支付方式：0 支付宝，1 微信 */
	private int type;
	/** 有效天数 */
	private int dayCount;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getDayCount() {
		return dayCount;
	}
	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}
}
