/*
 * Holds one contact's name, account text, numeric account id, telephone and image; getters exist
 * for name, account, accountId and telephone.
 */
package com.dravetro.parent.bean;

/**
 * 通讯录中的联系人，保存在本地数据库中（id为主键）
 */
public class ContactInfo {
	private int id;
	private String name;
	private String account;
	private long accountId;
	private String telephone;
	private String image;

	public String getName() {
		return name;
	}
	public String getAccount() {
		return account;
	}
	public long getAccountId() {
		return accountId;
	}
	public String getTelephone() {
		return telephone;
	}
}
