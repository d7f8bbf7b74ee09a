/*
 * Runs as a foreground service that blinks the camera flash, with its timings and limits read from
 * the default shared preferences. onCreate first checks a battery threshold and a daily time
 * window and stops the service if either check fails. It then initialises YadavCameraManager and
 * starts a Handler loop on the main thread. Each run of the loop calls toggle, which flips the
 * flash and returns how long the new state should last, then reposts itself with that delay. The
 * "call" preference picks mode 1, which blinks until the service ends, or mode 2, which stops
 * after "no" blinks; onDestroy releases the camera and exits the process.
 */
package com.misabex.flashalerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.misabex.flashalerts.Utilities.YadavCameraManager;

import java.util.Calendar;

public class Callservice extends Service {

    private boolean flashOn = false;
    private int interval;
    private SharedPreferences sp;
    /**
     * Counts loop runs in mode 2, starting at 1. Each on or off step is one run, so one blink
     * takes two runs.
     */
    private int blinkCount = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent that registerReceiver returns when given a
     * null receiver. For example, level 45 of scale 100 gives 45, and missing extras give 50.
     */
    public int getBatteryLevel()
    {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 50;
        }

        return (int)(((float) level / scale) * 100.0f);

    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);

        }
        startInForeground();
        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if(sp.getBoolean("b",false))
        {
            int bat=sp.getInt("bat",20);
            // This check applies only when "b" is set. The service stops when the stored threshold
            // is above the current level: with threshold 20, level 15 stops it and level 20 lets
            // it continue.
            if(bat>getBatteryLevel())
            {
                // Returning right after stopSelf keeps the camera and the blink loops from
                // starting.
                stopSelf();
                return;
            }

        }
        if(!dndRun())
        {
            stopSelf();
            return ;
        }
        try {

            YadavCameraManager.getInstance().init(this);

        } catch (CameraAccessException e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        if(sp.getInt("call",1)==1)
        {
            final Handler handler=new Handler();
            // interval is still 0 here, so the first run fires at once and turns the flash on.
            // Later runs wait for the on or off time that toggle returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An exception thrown before postDelayed is swallowed and ends the chain,
                    // because nothing reposts the runnable.
                    try{
                        // toggle runs on this thread, so the postDelayed below holds the state
                        // that it has just set.
                        interval = toggle();
                        handler.postDelayed(this, interval);
                        // The post-increment raises interval after it is logged, but toggle
                        // reassigns it before its next use.
                        Log.e("blink",""+interval++);
                    }
                    catch (Exception e) {}

                }
            }, interval);
        }else if(sp.getInt("call",1)==2)
        {
            final int times=sp.getInt("no",1);
            final Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{

                        // With "no" set to 2, runs 1 to 3 give on, off, on. At run 4 the count
                        // equals 4, so the stop is requested, and that same run still turns the
                        // flash off and reposts.
                        if (blinkCount == times*2) {

                            stopService(new Intent(getBaseContext(), Callservice.class));

                        }
                        blinkCount++;
                        interval = toggle();
                        handler.postDelayed(this, interval);
                        Log.e("blink",""+interval);
                    }
                    catch (Exception e) {}

                }
            }, interval);
        }


    }

    /**
     * Takes the duration from the state being entered: turning on returns "on" and turning off
     * returns "off", both 500 ms by default.
     */
    private int toggle() {
        if (flashOn)
        {
            interval=sp.getInt("off",500);
            turnOffFlash();
            flashOn=false;
        }else
        {
            interval=sp.getInt("on",500);
            turnOnFlash();
            flashOn=true;
        }
        return interval;
    }


    /**
     * flashOn is set even when the camera call fails, so toggle keeps alternating whatever the
     * camera does.
     */
    private void turnOnFlash() {
        try {
            YadavCameraManager.getInstance().turnOnFlash();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        flashOn = true;
    }

    private void turnOffFlash() {
        try {
            YadavCameraManager.getInstance().turnOffFlash();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        flashOn = false;
    }

    @Override
    public void onDestroy() {
        Log.e("Destroy","on");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels id 1, the notification posted by startInForeground.
            notificationManager.cancel(1);

        }


        YadavCameraManager.getInstance().release();
        // Ends the whole process, taking any Handler loops and static state with it.
        System.exit(0);

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its checks again.
        return START_STICKY;

    }

    private void startInForeground() {
        // Below API 26 nothing is posted and the service is not made foreground. The
        // minimum-importance channel keeps the required notification quiet, and its id 1 must
        // match the cancel in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ONE_ID = "CHANNEL_1";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.flash)
                    .setContentTitle(getResources().getString(R.string.app_name))

                    .build();

            notificationManager.notify(1, notification);

            startForeground(1, notification);
        }
    }
    /**
     * Returns true when alerts may run, and always true unless "dnd" is set. Otherwise it returns
     * true from the on time up to the off time, both minutes included, and false outside it. The
     * defaults are 6:00 and 18:00.
     */
    Boolean dndRun()
    {
        Boolean dndR=false;
        if(sp.getBoolean("dnd",false))
        {
            Calendar cc = Calendar.getInstance();
            int hour= cc.get(Calendar.HOUR_OF_DAY);
            int minutes=cc.get(Calendar.MINUTE);
            int ontimehour=sp.getInt("onth",6);
            int ontimemin=sp.getInt("ontm",0);
            int offtimehour=sp.getInt("offth",18);
            int offtimemin=sp.getInt("offtm",0);
            Log.e(""+hour,""+minutes);
            Log.e(""+ontimehour,""+ontimemin);
            Log.e(""+offtimehour,""+offtimemin);
            // Hours outside onth..offth give false. With a 6:00 to 18:00 window, 18:00 is allowed,
            // while 18:01 fails the minute check below.
            if(ontimehour > hour || hour > offtimehour)
            {
            }else
            {
                if(ontimehour==hour)
                {
                    // When the on and off hours are the same, both minute bounds apply: with a
                    // 6:10 to 6:40 window, 6:20 passes and 6:50 fails.
                    if(ontimemin>minutes || (offtimehour==hour && offtimemin<minutes))
                    {
                    }else
                    {
                        dndR=true;
                    }

                }else if(offtimehour==hour)
                {
                    if(offtimemin<minutes)
                    {

                    }else
                    {
                        dndR=true;
                    }

                }else
                {
                    dndR=true;
                }
            }
        }else
        {
            dndR=true;
        }

        return dndR;
    }

}
