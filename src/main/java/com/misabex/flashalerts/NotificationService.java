/*
 * Reacts to each posted notification by reading the default shared preferences. When "enablef" and
 * "noti" are on and the posting package's entry is "Lock", it checks the current ringer mode. If
 * that mode's flag ("ring", "silent" or "vib") is on, it stores "call" = 2 and starts Callservice.
 * Each flag counts as on when it is unset. After these checks it sends a local "Msg" broadcast
 * carrying the package name, whatever the checks decided. The whole body runs in one try block.
 */
package com.misabex.flashalerts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationService extends NotificationListenerService {
    /**
     * Set in onCreate and used for the audio service, startService and the local broadcast.
     */
    private Context context;


    @Override
        public void onCreate() {
            super.onCreate();
            context = MyApplication.getAppContext();
            Log.e("Notifaction", "Run");

        }

        @Override
        public void onListenerConnected() {
            Log.e("Linser", "Conected");
            super.onListenerConnected();
        }

        @Override
        public void onListenerDisconnected() {

            Log.e("Linser", "disconedte");
            super.onListenerDisconnected();

        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {
            try {
                String pac = sbn.getPackageName();
                Log.e("Package", pac);

                Intent broadCastIntent = new Intent("Msg");
                broadCastIntent.putExtra("package", pac);
                SharedPreferences preferences;

                SharedPreferences.Editor editor;
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                editor = preferences.edit();


                // Three nested checks, and each one passes when its key was never stored.
                if (preferences.getBoolean("enablef", true)) {

                    if (preferences.getBoolean("noti", true)) {

                        // An unset entry returns the package name itself, so only an explicit
                        // "Lock" passes, matching what MainActivity writes.
                        if (preferences.getString(pac, pac).equals("Lock")) {

                            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // Any other ringer mode value matches no case and does nothing.
                            switch (audio.getRingerMode()) {
                                case AudioManager.RINGER_MODE_NORMAL:
                                    if (preferences.getBoolean("ring", true)) {
                                        // Committed synchronously before Callservice is started.
                                        editor.putInt("call", 2);
                                        editor.commit();
                                        context.startService(new Intent(context, Callservice.class));
                                    }
                                    break;
                                case AudioManager.RINGER_MODE_SILENT:
                                    if (preferences.getBoolean("silent", true)) {
                                        editor.putInt("call", 2);
                                        editor.commit();
                                        context.startService(new Intent(context, Callservice.class));
                                    }
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    if (preferences.getBoolean("vib", true)) {
                                        editor.putInt("call", 2);
                                        editor.commit();
                                        context.startService(new Intent(context, Callservice.class));
                                    }
                                    break;

                            }

                        }

                    }
                }


                // Reached only if nothing above threw; an exception skips the broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);

            }catch (Exception e){
                e.printStackTrace();
             }


        }

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);
            // START_STICKY asks the system to recreate the service after it is killed.
            return START_STICKY;
        }

}
