/*
 * Read-only product record with a name, price amount, image URL, description and valid day count;
 * it is Serializable so BuyActivity can receive it through getSerializableExtra.
 */
package com.dravetro.parent.shop;

import java.io.Serializable;

/**
 * 商品
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/** 价格（显示时除以10） */
	private double amount;
	private String imgUrl;
	private String desc;
	/** 有效天数 */
	private int dayCount;

	public String getName() {
		return name;
	}
	public double getAmount() {
		return amount;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getDesc() {
		return desc;
	}
	public int getDayCount() {
		return dayCount;
	}
}
