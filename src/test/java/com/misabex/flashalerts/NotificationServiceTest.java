/*
 * Robolectric tests of per-app notification flashing. Apps are added to the package manager and
 * switched on through MainActivity's list rows, then NotificationService receives a posted
 * notification. post records which packages the service announces on the local "Msg" broadcast,
 * and getNextStartedService shows whether a flash was started through Callservice. The cases cover
 * the blink count, the list's filtering and label order, how a row's switch is stored, and each
 * switch that can stop a flash.
 */
package com.misabex.flashalerts;

import static com.misabex.flashalerts.CallserviceTest.addFlashCamera;
import static com.misabex.flashalerts.CallserviceTest.idle;
import static com.misabex.flashalerts.CallserviceTest.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An app switched on in MainActivity makes its notifications blink the torch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    private void addActivity(String packageName, String label, String category) {
        // Registers packageName.Start with a MAIN filter carrying the given category plus DEFAULT.
        ComponentName name = new ComponentName(packageName, packageName + ".Start");
        // addActivityIfNotPresent reuses an existing entry, so a second call for the same package
        // adds another filter to the same activity.
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private ListAdapter appList() {
        // Running AsyncTask work inline fills the list during setup instead of on a background
        // thread; idle(0) then runs anything posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return ((ListView) screen.findViewById(R.id.installed_app_list)).getAdapter();
    }

    private static CompoundButton row(ListAdapter list, int position) {
        // A null convertView gives a new row view on each call; its switch writes through its
        // listener, so reading the stored state back needs a fresh list.
        return list.getView(position, null, null).findViewById(R.id.checkBoxEdit);
    }

    private static String name(ListAdapter list, int position) {
        return ((TextView) list.getView(position, null, null).findViewById(R.id.app_name_tv)).getText().toString();
    }

    private List<String> post(String packageName) {
        List<String> sent = new ArrayList<>();
        BroadcastReceiver msg = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("package"));
            }
        };
        // Collects the "package" extra of every local "Msg" broadcast sent while the notification
        // is handled, and is removed afterwards so results don't carry over between calls.
        LocalBroadcastManager.getInstance(app).registerReceiver(msg, new IntentFilter("Msg"));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A bare Notification from packageName with id 1 and no tag, posted for this process's
        // user.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        idle(0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(msg);
        return sent;
    }

    @Test
    public void switchedOnAppBlinksItsNotificationsCounted() throws Exception {
        addFlashCamera();
        addActivity("com.example.chat", "Chat", Intent.CATEGORY_LAUNCHER);
        // The only app listed is row 0.
        row(appList(), 0).setChecked(true);
        sp.edit().putInt("no", 2).commit();

        assertEquals(List.of("com.example.chat"), post("com.example.chat"));
        // The stored "call" is expected to be 2, the same as "no".
        assertEquals(2, sp.getInt("call", 0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Callservice.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Callservice.class, started).create();
        List<Boolean> lit = new ArrayList<>();
        idle(0);
        // Samples every 500 ms until a stop is recorded, capped at 10 samples. The interval
        // matches the 500 ms defaults of "on" and "off", which this test leaves unset.
        while (shadowOf(app).getNextStoppedService() == null && lit.size() < 10) {
            lit.add(torch());
            idle(500);
        }
        // The fourth toggle comes with the request to stop.
        assertEquals(List.of(true, false, true), lit);
        // The torch ends off once the stop comes.
        assertFalse(torch());
    }

    @Test
    public void listsLauncherAppsByLabelWithoutThisAppAndHome() {
        addActivity("com.example.zoo", "Zoo", Intent.CATEGORY_LAUNCHER);
        addActivity("com.example.apples", "Apples", Intent.CATEGORY_LAUNCHER);
        addActivity("com.example.home", "Home", Intent.CATEGORY_LAUNCHER);
        // With no home app, only this app is left out.
        assertEquals(3, appList().getCount());
        // Adding the home filter to the same activity now leaves it out, so only 2 rows remain.
        addActivity("com.example.home", "Home", Intent.CATEGORY_HOME);
        ListAdapter list = appList();
        assertEquals(2, list.getCount());
        // Rows are sorted by label, Apples before Zoo, not in the order they were added.
        assertEquals("Apples", name(list, 0));
        assertEquals("Zoo", name(list, 1));
        // Switching Zoo on stores "Lock" under its package. Switching Apples on and then off
        // leaves its own package name as the value, which the list reads as off.
        row(list, 1).setChecked(true);
        row(list, 0).setChecked(true);
        row(list, 0).setChecked(false);
        assertEquals("Lock", sp.getString("com.example.zoo", null));
        assertEquals("com.example.apples", sp.getString("com.example.apples", null));
        list = appList();
        // Reopening restores each row's switch from those stored values.
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());
    }

    @Test
    public void notificationsSwitchAndOtherAppsStartNothing() {
        // Chat starts out switched on without going through the list.
        sp.edit().putString("com.example.chat", "Lock").commit();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CompoundButton) screen.getSupportActionBar().getCustomView().findViewById(R.id.n)).setChecked(false);
        // Turning the action-bar switch off writes false under "noti", after which notifications
        // are still announced but start nothing.
        assertFalse(sp.getBoolean("noti", true));
        assertEquals(List.of("com.example.chat"), post("com.example.chat"));
        assertNull(shadowOf(app).getNextStartedService());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // {ringer mode, switch turned off, package, flashes}
        Object[][] cases = {
                {AudioManager.RINGER_MODE_NORMAL, "ring", "com.example.chat", false},
                {AudioManager.RINGER_MODE_SILENT, "ring", "com.example.chat", true},
                {AudioManager.RINGER_MODE_SILENT, "silent", "com.example.chat", false},
                {AudioManager.RINGER_MODE_VIBRATE, "vib", "com.example.chat", false},
                {AudioManager.RINGER_MODE_NORMAL, "enablef", "com.example.chat", false},
                {AudioManager.RINGER_MODE_NORMAL, "none", "com.example.other", false}};
        for (Object[] c : cases) {
            // Each case first turns every flash switch back on, then turns c[1] off. "none" turns
            // off no switch, so for the other app only its missing lock prevents the flash.
            sp.edit().putBoolean("noti", true).putBoolean("enablef", true).putBoolean("ring", true)
                    .putBoolean("silent", true).putBoolean("vib", true).putBoolean((String) c[1], false).commit();
            audio.setRingerMode((Integer) c[0]);
            // The announcement goes out in every case; only the start depends on the switches and
            // the lock.
            assertEquals(List.of(c[2]), post((String) c[2]));
            assertEquals(c[1] + " off", c[3], shadowOf(app).getNextStartedService() != null);
        }
    }
}
