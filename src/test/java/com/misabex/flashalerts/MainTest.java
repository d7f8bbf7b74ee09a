/*
 * Robolectric tests of the settings screens. Each control in Main must write the key the flash
 * reads and have that value take effect. The two buttons must open MainActivity and battery,
 * battery must store its limit and reopen at it, and both of those screens must return to Main on
 * back or home. Activities are built with setup so their creation runs through onCreate. Started
 * activities are read one by one from the shadow's queue.
 */
package com.misabex.flashalerts;

import static com.misabex.flashalerts.CallserviceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Main writes the settings that the flash reads and opens the other screens;
 * battery keeps its limit; both other screens go back to Main.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Static, so every test broadcasts the same ringing intent.
     */
    private static final Intent RINGING = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);

    @Test
    public void controlsWriteWhatTheFlashReads() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(0);
        CompoundButton incomingCall = main.findViewById(R.id.incomingcall);
        // Checked by default, matching bindSwitch's default of true.
        assertTrue(incomingCall.isChecked());
        incomingCall.setChecked(false);
        assertFalse(sp.getBoolean("incomingcall", true));
        app.sendBroadcast(RINGING);
        idle(0);
        // Main started the receiver in onCreate, so with incoming calls off the ringing must start
        // no service.
        assertNull(shadowOf(app).getNextStartedService());

        ((SeekBar) main.findViewById(R.id.on)).setProgress(2);
        // Progress 2 maps to (2 + 1) * 100 = 300 ms.
        assertEquals(300, sp.getInt("on", 500));
        assertEquals("Lit: 300 ms", ((TextView) main.findViewById(R.id.onLabel)).getText().toString());

        main.findViewById(R.id.offtime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker; the positive button confirms it, and only that writes
        // the keys.
        picker.updateTime(20, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(20, sp.getInt("offth", 0));
        assertEquals(45, sp.getInt("offtm", 0));
        assertEquals("To 20:45", ((TextView) main.findViewById(R.id.offtime)).getText().toString());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Without notification access, Main asks for it first.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.apps).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.battery).performClick();
        assertEquals(battery.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batteryStoresProgressPlusOneAndReopensThere() {
        battery screen = Robolectric.buildActivity(battery.class).setup().get();
        // Progress 19 on first open, so the default limit of 20 is shown as progress + 1.
        assertEquals(19, ((SeekBar) screen.findViewById(R.id.seekBar1)).getProgress());
        ((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(29);
        // Progress 29 stores 30 and shows "30%".
        assertEquals(30, sp.getInt("bat", 20));
        assertEquals("30%", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen = Robolectric.buildActivity(battery.class).setup().get();
        // Reopening reads 30 back as progress 29.
        assertEquals(29, ((SeekBar) screen.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("30%", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void backAndHomeOpenMain() {
        // Each screen is built twice, so back and home each act on a fresh activity.
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(MainActivity.class, battery.class)) {
            Activity back = Robolectric.buildActivity(screen).setup().get();
            back.onBackPressed();
            assertEquals(Main.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
            Activity home = Robolectric.buildActivity(screen).setup().get();
            assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertEquals(Main.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // Home must also finish the screen; for back only the start of Main is checked.
            assertTrue(home.isFinishing());
        }
    }
}
