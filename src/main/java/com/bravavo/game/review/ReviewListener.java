/*
 * Callback pair: onPositive when the player chooses to rate, onNegative for later or never.
 */
package com.bravavo.game.review;

public interface ReviewListener {
	public void onPositive();
	public void onNegative();
}
