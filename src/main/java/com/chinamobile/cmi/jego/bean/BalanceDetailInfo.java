/*
 * Holds a paid token amount and a free token amount, each beside its own expiry date, all as
 * unparsed strings behind plain getters and setters.
 */
package com.chinamobile.cmi.jego.bean;

import java.io.Serializable;

public class BalanceDetailInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Paired with paymentExpiryDate, as freeToken is with freeExpiryDate; nothing here links or
	 * validates the pairs.
	 */
	private String paymentToken;
	private String paymentExpiryDate;
	private String freeToken;
	private String freeExpiryDate;
	
	public String getPaymentToken() {
		return paymentToken;
	}
	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}
	public String getPaymentExpiryDate() {
		return paymentExpiryDate;
	}
	public void setPaymentExpiryDate(String paymentExpiryDate) {
		this.paymentExpiryDate = paymentExpiryDate;
	}
	public String getFreeToken() {
		return freeToken;
	}
	public void setFreeToken(String freeToken) {
		this.freeToken = freeToken;
	}
	public String getFreeExpiryDate() {
		return freeExpiryDate;
	}
	public void setFreeExpiryDate(String freeExpiryDate) {
		this.freeExpiryDate = freeExpiryDate;
	}
	/**
	 * Static accessor that returns the serialization ID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	

}
