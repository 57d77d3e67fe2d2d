package com.melreren.farmmaniasaga;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bravavo.game.GameActivity;

import java.io.BufferedInputStream;
import java.util.Calendar;

public class GameMainActivity_Fish extends GameActivity {

    @Override
    public void notify_msg(Activity act, String Id, String body, long seconds, String actionType) {
        Log.e("GameMainActivity", "notify_msg:" + seconds);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
		// Fire time is now plus seconds, e.g. 3600 gives an alarm one hour from now.
		cal.add(Calendar.SECOND, (int)seconds );

        Intent intent = getAlarmReceiverIntent(act,Id);
        // An Id not known to getAlarmReceiverIntent yields null, and then nothing is scheduled.
        if(intent !=null){
            Bundle bundle = new Bundle();
            bundle.putString("Id",Id);
            bundle.putString("title", getString(R.string.app_name));
            bundle.putString("body",body);
            bundle.putString("actionType",actionType);
            intent.putExtras(bundle);
            // The data URI must match the one notify_msg_removeAll builds, or its cancel calls
            // will not find this alarm.
            intent.setData(Uri.parse("content://calendar/"+ getString(R.string.app_name)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast( act, 0, intent, 0 );

            AlarmManager am = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);

            // Both getBroadcast calls match on the same request code, receiver and data, so they
            // name one PendingIntent; FLAG_UPDATE_CURRENT puts the new extras into it, and cancel
            // drops any earlier alarm for this Id before the new one is set.
            PendingIntent sender = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (sender != null) {
                am.cancel(sender);
            }

            am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent );
        }
    }

    @Override
    public void notify_msg_removeAll(Activity act) {
        AlarmManager am = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;

        sender = PendingIntent.getBroadcast(act, 0, new Intent(act, AlarmReceiver_FullLife.class).setData(Uri.parse("content://calendar/"+ getString(R.string.app_name))) , PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
        }

        sender = PendingIntent.getBroadcast(act, 0, new Intent(act, AlarmReceiver_LongTimeNoPlay.class).setData(Uri.parse("content://calendar/"+ getString(R.string.app_name))) , PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
        }

        sender = PendingIntent.getBroadcast(act, 0, new Intent(act, AlarmReceiver_Farm.class).setData(Uri.parse("content://calendar/"+ getString(R.string.app_name))) , PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
        }
    }

    /**
     * Matches the Id case-insensitively; each Id has its own receiver class, so the three alarms
     * do not replace one another.
     */
    public Intent getAlarmReceiverIntent(Activity act, String Id) {
        Intent intent = null;
        if (Id.equalsIgnoreCase("applicationLifesAreFull")) {
            intent = new Intent(act, AlarmReceiver_FullLife.class);
        } else if (Id.equalsIgnoreCase("applicationSleepTooLong")) {
            intent = new Intent(act, AlarmReceiver_LongTimeNoPlay.class);
        } else if (Id.equalsIgnoreCase("applicationFarmHarvest")) {
            intent = new Intent(act, AlarmReceiver_Farm.class);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Game", "onNewIntent");

        // The notification tap built in AlarmReceiver carries FLAG_ACTIVITY_CLEAR_TOP, so such an
        // intent finishes this instance.
        if ( ( intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP ) != 0 ) {
            finish();
        }
    }

    @Override
    protected ImageView getLoadLogoImg() {

        ImageView pImg = new ImageView(this);

        // If the raw logo cannot be read or decoded, the exception is printed and an ImageView
        // with no bitmap is returned.
        try {

            BufferedInputStream bis = new BufferedInputStream(getResources().openRawResource(R.raw.logo_game));
            Bitmap bm = BitmapFactory.decodeStream(bis);
            bis.close();
            pImg.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("==========file not found======");
        }
        return pImg;
    }


}
