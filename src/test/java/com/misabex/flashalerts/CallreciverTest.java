/*
 * Robolectric tests that drive phone-state, boot and alarm broadcasts through the app and check
 * what they start. A ringing call should start Callservice and the Transpaent activity. A restart
 * should set the two keep-alive alarms and leave a single Callreciver registered. The notification
 * listener should be rebound only when it has access. The camera and looper helpers come from
 * CallserviceTest, and idle(0) after each broadcast runs the queued main-looper work so the
 * receivers have acted before the assertions. getNextStartedService takes each start off the
 * recorded queue, so each check sees only the start from its own broadcast.
 */
package com.misabex.flashalerts;

import static com.misabex.flashalerts.CallserviceTest.addFlashCamera;
import static com.misabex.flashalerts.CallserviceTest.idle;
import static com.misabex.flashalerts.CallserviceTest.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misabex.flashalerts.reciver.Callreciver;
import com.misabex.flashalerts.reciver.LongtimeReciver;
import com.misabex.flashalerts.reciver.RepeatetReciver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.List;

/**
 * A ringing call flashes through the receivers that the keep-alive registers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallreciverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    private void phone(String state) {
        // Only the state extra is set; no phone number goes with it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle(0);
    }

    /** Refuses a plain startService, as Android 8 and later do while the app is in the background. */
    public static class BackgroundApplication extends MyApplication {
        @Override
        public ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
        }
    }

    @Test
    @Config(application = BackgroundApplication.class)
    public void ringingFromMainBlinksUntilTheCallEnds() throws Exception {
        addFlashCamera();
        // setup runs onCreate, which starts the receivers through BackgroundManager.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(0);
        // Drops Main's own launch of the notification-access settings, so the next started
        // activity is the one the ringing opens.
        shadowOf(app).clearNextStartedActivities();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing call is expected to store 1 under "call", the value CallserviceTest uses for
        // its call mode.
        assertEquals(1, sp.getInt("call", 0));
        assertTrue(main.isFinishing());
        assertEquals(Transpaent.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Callservice.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from the recorded intent by
        // hand.
        Robolectric.buildService(Callservice.class, started).create().startCommand(0, 1);
        idle(0);
        assertTrue(torch());
        // Idle and off-hook must each stop the service, and each pass takes its own stop off the
        // queue.
        for (String end : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            phone(end);
            assertEquals(Callservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void ringingFlashesOnlyWithItsSwitchesOn() {
        // Only the receiver is started, without Main, so no activity or alarm takes part.
        BackgroundManager.getInstance().init(app).startReciver();
        idle(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // {ringer mode, switch turned off, flashes}
        Object[][] cases = {
                {AudioManager.RINGER_MODE_NORMAL, "ring", false}, {AudioManager.RINGER_MODE_SILENT, "ring", true},
                {AudioManager.RINGER_MODE_SILENT, "silent", false}, {AudioManager.RINGER_MODE_VIBRATE, "vib", false},
                {AudioManager.RINGER_MODE_NORMAL, "incomingcall", false}, {AudioManager.RINGER_MODE_NORMAL, "enablef", false}};
        for (Object[] c : cases) {
            // Clearing first puts every other switch back to its default, so only c[1] is off. For
            // example, ring off in silent mode still flashes, so the ring switch only matters in
            // normal mode.
            sp.edit().clear().putBoolean((String) c[1], false).commit();
            audio.setRingerMode((Integer) c[0]);
            phone(TelephonyManager.EXTRA_STATE_RINGING);
            // A null next start means no flash; reading it also clears it for the next case.
            assertEquals(c[1] + " off", c[2], shadowOf(app).getNextStartedService() != null);
        }
    }

    private long callReceivers() {
        // Counts dynamic Callreciver registrations for phone state with no data scheme; a
        // duplicate registration would push the count to 2.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof Callreciver
                && r.intentFilter.hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED) && r.intentFilter.countDataSchemes() == 0).count();
    }

    @Test
    public void bootAndLongAlarmRestartTheKeepAlive() {
        for (Intent start : new Intent[]{new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(app, LongtimeReciver.class)}) {
            AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager alarms = shadowOf(manager);
            // Cancelling every alarm first makes the size check count only what this broadcast
            // set.
            alarms.getScheduledAlarms().forEach(alarm -> manager.cancel(alarm.operation));
            app.sendBroadcast(start);
            idle(0);
            List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
            assertEquals(2, set.size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
                String to = shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
                long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
                // Bootreciver's alarm is due in about 15 s and the other in about 150 s, each
                // within 1 s, since the clock moves on during the test.
                assertEquals(to, to.equals(".reciver.Bootreciver") ? 15000 : 150000, in, 1000);
            }
            // Still 1 on the second pass, so starting the keep-alive again adds no second
            // receiver.
            assertEquals(1, callReceivers());
        }
    }

    @Test
    public void rebindsNotificationServiceOnlyWithAccess() {
        ComponentName listener = new ComponentName(app, NotificationService.class);
        app.sendBroadcast(new Intent(app, RepeatetReciver.class));
        idle(0);
        // Without an entry in the secure settings list, nothing is enabled and nothing is rebound.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(listener));
        assertEquals(0, ShadowNotificationListenerService.getRebindRequestCount());

        // Listing the flattened component name is how access is recorded in secure settings.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        app.sendBroadcast(new Intent(app, RepeatetReciver.class));
        idle(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        // One rebind request in all, counting both broadcasts.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }
}
