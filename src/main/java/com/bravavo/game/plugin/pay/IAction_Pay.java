/*
 * Contract for requesting a payment of a price for an item id and receiving its integer result.
 */
package com.bravavo.game.plugin.pay;

import com.bravavo.game.GameActivity;

public interface IAction_Pay {
    public boolean payRequest(GameActivity act,int nPrice,int nItemID);

    public void payResult(GameActivity act, int requestCode, int resultCode,
            int data);
}
