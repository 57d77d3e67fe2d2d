/*
 * Contract for sharing an Item_SNS_Share's content from a given activity.
 */
package com.bravavo.game.plugin.sns;

import android.app.Activity;

public interface IAction_SNS_Share {
    public void share(Activity act, Item_SNS_Share item);
}
