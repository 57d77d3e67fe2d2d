/*
 * Holds one product ID given to onAmazonStart, plus a remaining flag that starts false and changes
 * only through setRemaining.
 */
package com.bravavo.ilsalib.ilsabilling.amazon;

public class AmazonSku {
	private final String sku;
	private boolean isRemaining;

	public AmazonSku(final String sku) {
		this.sku = sku;
		isRemaining = false;
	}

	public String getSku() {
		return sku;
	}

	public boolean isRemaining() {
		return isRemaining;
	}

	public void setRemaining(boolean isRemaining) {
		this.isRemaining = isRemaining;
	}

}
