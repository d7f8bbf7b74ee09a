/*
 * Does not check the intent's action, so it reacts the same way to any broadcast it is registered
 * for: it initialises BackgroundManager with the application context, then starts its receivers
 * and alarm.
 */
package com.misabex.flashalerts.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misabex.flashalerts.BackgroundManager;
import com.misabex.flashalerts.MyApplication;

public class Bootreciver
        extends BroadcastReceiver
{




    @Override
    public void onReceive(Context context, Intent intent)
    {


        try {


            // Both calls share one try, so if the first fails, the second is skipped and the error
            // is only printed.
            BackgroundManager.getInstance().init(MyApplication.getAppContext()).startReciver();
            BackgroundManager.getInstance().init(MyApplication.getAppContext()).startAlarmManager();

        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
