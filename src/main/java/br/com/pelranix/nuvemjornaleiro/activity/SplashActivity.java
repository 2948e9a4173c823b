/*
 * Entry screen that records whether the device is a tablet or a phone, schedules a repeating
 * broadcast to SessionReceiver, and then opens the tablet or mobile start activity and finishes
 * itself. The tablet route also stores how many thumbnails fit per line and resets the tablet
 * activity's static screen state first.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.pelranix.library.android.utils.DisplayUtils;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.service.SessionReceiver;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

public class SplashActivity extends Activity {

    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stored under SocialUtils.DEVICE_ from DisplayUtils.isTablet. The routing below uses the
        // R.bool.istablet resource instead, which is a separate check.
        SocialUtils.saveListField(this, SocialUtils.DEVICE_,
                DisplayUtils.isTablet(getWindowManager().getDefaultDisplay())?
                        SocialUtils.DEVICE_TABLET : SocialUtils.DEVICE_SMART);
		
		 //alarm do app
        scheduleAlarm();

        // The resource value decides which start activity opens.
        if(getResources().getBoolean(R.bool.istablet))
        {

            SocialUtils.setInt(SplashActivity.this, "THUMBPORLINHAS",
                    DisplayUtils.getLinesTablet(getWindowManager().getDefaultDisplay()));

            // Set to the stored lines count minus one. For example, with 4 lines from
            // getLinesTablet, noticiasporlinhas becomes 3.
            TabletBaseActivity.noticiasporlinhas =
                    SocialUtils.getInt(SplashActivity.this, "THUMBPORLINHAS")-1;

            // Cleared so TabletBaseActivity starts on its default screen instead of one left in
            // its static field by an earlier run.
            TabletBaseActivity.currentFragment = null;

            //lanca tabletBase
            Intent i = new Intent(SplashActivity.this, TabletBaseActivity.class);
            startActivity(i);

        }
        else //mobile
        {

            Intent intent = new Intent(SplashActivity.this, ActivitySplashMobile.class);
            startActivity(intent);
        }

        // Finishing the splash keeps it off the back stack, so back from the next screen does not
        // return here.
        SplashActivity.this.finish();

    }

    /**
     * FLAG_UPDATE_CURRENT with fixed request code 12345 reuses one PendingIntent. Calling this on
     * every launch therefore replaces the previous alarm instead of adding another.
     */
    public void scheduleAlarm() {
        // Construct an intent that will execute the SessionReceiver
        Intent intent = new Intent(getApplicationContext(), SessionReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Setup periodic alarm every 5 seconds from this point onwards
        long firstMillis = System.currentTimeMillis(); // alarm is set right away
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires against wall-clock time and wakes the device. Because the alarm is
        // inexact, the system may shift or batch the 5000 ms repeats.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,firstMillis,
                5*1000, //5 SEG
                pIntent);
    }
}
