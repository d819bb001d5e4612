/*
 * Serializable record pairing tid with tidPayment and oids with oidsPayment. All four are Long,
 * start null, and are stored as given.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallOrdersPayment implements Serializable {

	private Long tid;
	
	private Long tidPayment;
	
	/**
	 * oids holds one Long value, not a collection.
	 */
	private Long oids;
	
	private Long oidsPayment;

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public Long getTidPayment() {
		return tidPayment;
	}

	public void setTidPayment(Long tidPayment) {
		this.tidPayment = tidPayment;
	}

	public Long getOids() {
		return oids;
	}

	public void setOids(Long oids) {
		this.oids = oids;
	}

	public Long getOidsPayment() {
		return oidsPayment;
	}

	public void setOidsPayment(Long oidsPayment) {
		this.oidsPayment = oidsPayment;
	}
	
}
