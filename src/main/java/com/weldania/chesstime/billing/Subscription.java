/*
 * Plain value holder for one subscription; the constructor fills the public fields, which stay
 * writable afterwards.
 */
package com.weldania.chesstime.billing;

import java.util.Date;

/**
 * One purchased subscription: the product, when it runs out and the account level it gives.
 */
public class Subscription {

	public String productId;
	public Date expiryDate;
	public int level;

	public Subscription(String productId, Date expiryDate, int level) {
		this.productId = productId;
		this.expiryDate = expiryDate;
		this.level = level;
	}
}
