/*
 * Schedules and sends broadcasts to the app's receivers through one process-wide instance, which
 * must be given a Context through init before use. startAlarmManager sets a one-shot wake-up alarm
 * for Bootreciver 15 seconds ahead, then chains to startAlarmManagerLongTime, which sets another
 * for LongtimeReciver 150 seconds ahead. startReciver instead broadcasts to RepeatetReciver at
 * once. Every failure is caught and printed rather than thrown.
 */
package com.misabex.flashalerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.misabex.flashalerts.reciver.Bootreciver;
import com.misabex.flashalerts.reciver.LongtimeReciver;
import com.misabex.flashalerts.reciver.RepeatetReciver;

public class BackgroundManager {
    /**
     * Base delay in milliseconds: 15000 for the first alarm and ten times that, 150000, for the
     * long one.
     */
    private static final int period = 15000;
    private Context ctx;
    private static BackgroundManager mInstance;

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static BackgroundManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new BackgroundManager();
        }
        return mInstance;
    }

    public BackgroundManager init(Context context)
    {
        ctx = context;
        return this;
    }

    private BackgroundManager()
    {

    }

    public void startAlarmManager() {
        try {
            checkContext();
            Intent intent = new Intent(ctx, Bootreciver.class);
            // Request codes 111 and 122 keep the two alarms apart. A repeat call with the same
            // code and intent reuses the same PendingIntent, so AlarmManager replaces that alarm
            // rather than adding a second one.
            PendingIntent pending = PendingIntent.getBroadcast(ctx, 111, intent, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, pending);
            startAlarmManagerLongTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void startAlarmManagerLongTime() {
        try {
            checkContext();
            Intent intent = new Intent(ctx, LongtimeReciver.class);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(ctx, 122, intent, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*period,  mAlarmSender);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * The exception it throws is caught by the calling method's own try block. With no context
     * set, nothing is scheduled and only a stack trace is printed.
     */
    private void checkContext() {
        if (ctx == null) {
            throw new RuntimeException("Context can not be null: Initialize context first");
        }
    }

    /**
     * Sends an explicit broadcast to RepeatetReciver right away instead of scheduling one; any
     * exception is caught and printed.
     */
    public void startReciver()
    {
        try {
            Intent intent = new Intent(ctx, RepeatetReciver.class);
            ctx.sendBroadcast(intent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
