/*
 * Holds a store user id and its marketplace as a fixed pair, set by the constructor and only read
 * afterwards.
 */
package com.bravavo.ilsalib.ilsabilling.amazon;

/** The signed-in store user that purchases are made for. */
public class UserIapData {
	private final String amazonUserId;
	private final String amazonMarketplace;

	public UserIapData(final String amazonUserId, final String amazonMarketplace) {
		this.amazonUserId = amazonUserId;
		this.amazonMarketplace = amazonMarketplace;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public String getAmazonMarketplace() {
		return amazonMarketplace;
	}
}
