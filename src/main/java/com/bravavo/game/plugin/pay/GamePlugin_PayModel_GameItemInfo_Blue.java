/*
 * Item record with id, name and price; reset blanks all three, toString joins them with
 * underscores.
 */
package com.bravavo.game.plugin.pay;

public class GamePlugin_PayModel_GameItemInfo_Blue{

	public String id;
	public String name;
	public Integer price;
	
	public void reset() {
		id = "";
		name = "";
		price = 0;
	}

	@Override
	public String toString() {
		return id + "_" + name + "_" + price;
	}
}
