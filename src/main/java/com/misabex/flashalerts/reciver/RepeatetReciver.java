/*
 * Each broadcast this receiver gets registers a fresh Callreciver for phone-state actions and a
 * fresh Bootreciver for boot actions, then drops the pair from the previous run. It then asks the
 * system to reconnect NotificationService. The two steps sit in separate try blocks, so an error
 * while registering still lets the reconnect run. The static fields are the only state carried
 * from one broadcast to the next.
 */
package com.misabex.flashalerts.reciver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misabex.flashalerts.BackgroundManager;
import com.misabex.flashalerts.MyApplication;
import com.misabex.flashalerts.NotificationService;

public class RepeatetReciver extends BroadcastReceiver {



    /**
     * Static so the last registered pair outlives this receiver instance; both stay null until a
     * run first assigns them.
     */
    private static Callreciver incomingReceiver;
    private static Bootreciver bootReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.e("Alex","sdddd");



        try {




            // Registrations go on the application context so they last beyond this onReceive; the
            // previous tick's receivers are unregistered once the new ones are in, so none pile up.
            context = MyApplication.getAppContext();
            // The old references are copied out before the fields are overwritten, so they can
            // still be unregistered below.
            Callreciver lastIncoming = incomingReceiver;
            Bootreciver lastBoot = bootReceiver;
            incomingReceiver = new Callreciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(TelephonyManager.EXTRA_STATE_RINGING);
            filter.addAction(TelephonyManager.EXTRA_STATE_IDLE);
            filter.addAction(TelephonyManager.EXTRA_STATE_OFFHOOK);
            filter.addDataScheme("package_name");
            // The same receiver object is registered under several filters; a single
            // unregisterReceiver call later removes every filter registered for it.
            context.registerReceiver(incomingReceiver,new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            context.registerReceiver(incomingReceiver, new IntentFilter(TelephonyManager.EXTRA_STATE_RINGING));
            context.registerReceiver(incomingReceiver, new IntentFilter(TelephonyManager.EXTRA_STATE_IDLE));
            context.registerReceiver(incomingReceiver, new IntentFilter(TelephonyManager.EXTRA_STATE_OFFHOOK));
            // This combined filter also declares a data scheme, so it only matches intents whose
            // data uses that scheme.
            context.registerReceiver(incomingReceiver, filter);



            bootReceiver = new Bootreciver();
            IntentFilter bootfilter = new IntentFilter();
            bootfilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            bootfilter.addAction("android.intent.action.QUICKBOOT_POWERON");
            context.registerReceiver(bootReceiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
            context.registerReceiver(bootReceiver, new IntentFilter("android.intent.action.QUICKBOOT_POWERON"));
            context.registerReceiver(bootReceiver, bootfilter);
            // lastBoot is unregistered together with lastIncoming because both fields are assigned
            // in the same run; on the first run both are null and nothing is removed.
            if (lastIncoming != null) {
                context.unregisterReceiver(lastIncoming);
                context.unregisterReceiver(lastBoot);
            }


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        try {


            // context here is normally the application context, since the reassignment is the
            // first statement of the try above.
            tryReconnectService(context);



        } catch (Exception e) {
            e.printStackTrace();
        }





    }

    /**
     * Only acts when BackgroundManager reports the listener as enabled. The component is disabled
     * and then re-enabled, so its final state is enabled, and DONT_KILL_APP keeps the app process
     * alive during the toggle. From API 24, requestRebind also asks the system to bind the
     * listener again.
     */
    public void tryReconnectService(Context context) {
        if (BackgroundManager.isNotificationListenerServiceEnabled(context)) {
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
            }
        }
    }


    

}
