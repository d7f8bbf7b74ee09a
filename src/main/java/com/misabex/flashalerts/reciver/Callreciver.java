/*
 * Reacts to phone-state broadcasts. When the phone rings and the stored preferences allow it, it
 * closes the Main activity, checks a preference for the current ringer mode, and then calls
 * startFlashOnCall. That method records a call flag and starts Callservice as a foreground
 * service. Idle and off-hook states stop Callservice again. The editor and context fields are set
 * in onReceive and read by startFlashOnCall, so that method only works after onReceive has run.
 */
package com.misabex.flashalerts.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.misabex.flashalerts.Callservice;
import com.misabex.flashalerts.Main;
import com.misabex.flashalerts.MyApplication;
import com.misabex.flashalerts.Transpaent;

public class Callreciver extends BroadcastReceiver {


    /**
     * Both fields are reassigned on every onReceive and are only meaningful after it;
     * startFlashOnCall reads them.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        // The field holds the application context, while the context parameter is still the one
        // used below for the audio service and stopService.
        this.context =MyApplication.getAppContext();

        // Broadcasts without this extra give null; each equals check is called on a constant, so
        // null simply matches no branch.
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {

            Log.e("Call","Ringing");

            // Both switches default to true, so flashing stays enabled until a false value is
            // stored for either key.
            if(sharedPref.getBoolean("enablef",true)) {

                if(sharedPref.getBoolean("incomingcall",true)) {


                    try {

                        // Main.instance is static; when it is null nothing is closed, and any
                        // failure is printed without stopping the ringing path.
                        if (Main.instance != null) {
                            Main.instance.finish();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Each ringer mode is gated by its own key: silent by "silent", vibrate by
                    // "vib", normal by "ring". For example, in vibrate mode with "vib" stored as
                    // false, no flash starts, and a mode value outside these three starts nothing.
                    switch (audio.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            if(sharedPref.getBoolean("silent",true)) {
                                startFlashOnCall();
                            }
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if(sharedPref.getBoolean("vib",true)) {
                                startFlashOnCall();
                            }
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                        if(sharedPref.getBoolean("ring",true)) {
                            startFlashOnCall();
                        }
                            break;
                    }
                }


            }

        }


        // Both idle (call ended or rejected) and off-hook (answered) stop Callservice, but only
        // while the same two preferences that allowed starting it are still true.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)){
            Log.e("Call","Idle");

            if(sharedPref.getBoolean("enablef",true)) {
                if (sharedPref.getBoolean("incomingcall", true)) {
                    try {

                        context.stopService(new Intent(context,Callservice.class));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)){

            Log.e("Call","offhook");

            if(sharedPref.getBoolean("enablef",true)) {
                if (sharedPref.getBoolean("incomingcall", true)) {
                    try {

                        context.stopService(new Intent(context,Callservice.class));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }


    }



    /**
     * Writes "call" as 1 with commit, which stores synchronously, before the service is started.
     * Any exception is printed and skips the remaining steps.
     */
    void startFlashOnCall()
    {
        try {

            editor.putInt("call",1);
            editor.commit();

            // On API 26 and above a transparent activity is brought up, then closed. The service
            // starts as a foreground service, which Android allows from the background.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {

                Intent dialogIntent = new Intent(context, Transpaent.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(dialogIntent);
            }
            // Runs on every API level; ContextCompat uses startForegroundService from API 26 and
            // plain startService below it.
            ContextCompat.startForegroundService(MyApplication.getAppContext(), new Intent(context, Callservice.class));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                try {
                    // Transpaent.instance is static, so if the transparent activity has not
                    // recorded itself yet, nothing is finished here.
                    if (Transpaent.instance != null) {
                        Transpaent.instance.finish();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
            
            

        }
        catch(Exception e)
        {
                e.printStackTrace();
        }

    }



}
