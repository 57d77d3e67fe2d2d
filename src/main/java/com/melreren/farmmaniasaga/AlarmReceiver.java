/*
 * Posts a status-bar notification when one of the game's alarms fires; the Farm, FullLife and
 * LongTimeNoPlay receivers inherit this method unchanged. It reads the title and body extras
 * stored when the alarm was scheduled and builds a notification whose tap reopens
 * GameMainActivity_Fish. Every alarm posts under the same notification id, so a newer one replaces
 * an older one still showing.
 */
package com.melreren.farmmaniasaga;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras both texts stay empty and the notification still posts.
        String strTitle = "";
        String strBody = "";
        Bundle bundle_intent = intent.getExtras();
        if(bundle_intent != null) {
	        strBody = bundle_intent.getString("body");
	        strTitle =  bundle_intent.getString("title");
	        Log.e("Game", bundle_intent.toString());
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, strTitle, System.currentTimeMillis());

        // Auto-cancel, alert only once and show the light
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // Enable our notification light
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 500;


        // Title and body are joined with no separator, e.g. title "Farm" and body "Ready" give
        // "FarmReady".
        CharSequence contentText = strTitle + strBody;
        Intent notificationIntent = new Intent(context, GameMainActivity_Fish.class);
        Bundle bundle = new Bundle();
        bundle.putString("rewarded", "");
        notificationIntent.putExtras(bundle);
        // CLEAR_TOP is also the flag that GameMainActivity_Fish.onNewIntent tests for before
        // finishing.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // tap and replaces its extras each time.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Pass the Notification to the NotificationManager:
        notification.setLatestEventInfo(context, strTitle, contentText,contentItent);
        // Let's have an unique id 10000!
        notificationManager.notify(10000, notification);
    }

}
