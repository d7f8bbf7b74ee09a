/*
 * Binds each settings control to a key in the default SharedPreferences and writes with commit as
 * soon as the control changes, so readers see the new value at once. Switches map to booleans,
 * time buttons to an hour and minute pair, and seek bars to stepped integers. onCreate records the
 * activity in instance, builds the custom title and binds every control. It then starts the
 * background receiver and alarms, asks for phone-state permission if it is missing, and sends the
 * user to notification-access settings when that access is off. The two buttons open the app list
 * and the battery screen with a fade.
 */
package com.misabex.flashalerts;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The settings screen: writes the preferences that Callreciver, NotificationService and
 * Callservice read, and opens the app list and the battery screen.
 */
public class Main extends AppCompatActivity {
    /**
     * Static reference to the most recent instance; Callreciver closes it when a call rings.
     */
    public static Activity instance;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned on every creation, so it points at the latest Main even after an older one has
        // gone.
        instance = this;
        setContentView(R.layout.settings);
        // Custom view on and default title off, so only the inflated title view shows the app
        // name.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(Main.this);
        View v = inflator.inflate(R.layout.tittle, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.app_name);
        getSupportActionBar().setCustomView(v);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each default is the one that the key's reader uses.
        bindSwitch(R.id.enablef, "enablef", true);
        bindSwitch(R.id.incomingcall, "incomingcall", true);
        bindSwitch(R.id.ring, "ring", true);
        bindSwitch(R.id.vib, "vib", true);
        bindSwitch(R.id.silent, "silent", true);
        bindSwitch(R.id.b, "b", false);
        bindSwitch(R.id.dnd, "dnd", false);
        // Hours default to 6 and 18 and minutes to 0; the label string takes the hour, then the
        // minute.
        bindTime(R.id.ontime, R.string.on_time, "onth", "ontm", 6);
        bindTime(R.id.offtime, R.string.off_time, "offth", "offtm", 18);
        // The lit and dark holds go in steps of 100 ms, the blinks one by one.
        bindBar(R.id.on, R.id.onLabel, R.string.on_ms, "on", 500, 100);
        bindBar(R.id.off, R.id.offLabel, R.string.off_ms, "off", 500, 100);
        // With step 1 and default 1 the bar opens at progress 0, and its lowest position still
        // stores 1, so no count below 1 can be written.
        bindBar(R.id.no, R.id.noLabel, R.string.blinks, "no", 1, 1);
        findViewById(R.id.apps).setOnClickListener(view -> open(MainActivity.class));
        findViewById(R.id.battery).setOnClickListener(view -> open(battery.class));

        // Both calls pass the application context rather than this activity; the receiver is
        // started before the alarms.
        BackgroundManager.getInstance().init(getApplicationContext()).startReciver();
        BackgroundManager.getInstance().init(getApplicationContext()).startAlarmManager();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked only while not yet granted, with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Without notification access the notification flash can't run.
        if (!BackgroundManager.isNotificationListenerServiceEnabled(this)) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(Main.this, screen));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void bindSwitch(int id, String key, boolean def) {
        SwitchCompat button = findViewById(id);
        // The switch shows the stored value, or def when the key is unset.
        button.setChecked(preferences.getBoolean(key, def));
        button.setOnCheckedChangeListener((buttonView, isChecked) ->
                preferences.edit().putBoolean(key, isChecked).commit());
    }

    private void bindTime(int id, int label, String hourKey, String minuteKey, int defHour) {
        Button button = findViewById(id);
        button.setText(getString(label, preferences.getInt(hourKey, defHour), preferences.getInt(minuteKey, 0)));
        // The picker opens on the stored time in 24-hour mode. Only a confirmed pick writes both
        // keys in one commit and relabels the button; for example 20 and 45 on the off button give
        // "To 20:45".
        button.setOnClickListener(view -> new TimePickerDialog(Main.this, (picker, hour, minute) -> {
            preferences.edit().putInt(hourKey, hour).putInt(minuteKey, minute).commit();
            button.setText(getString(label, hour, minute));
        }, preferences.getInt(hourKey, defHour), preferences.getInt(minuteKey, 0), true).show());
    }

    /**
     * The stored value is (progress + 1) * step, so a bar at 0 stores one step.
     */
    private void bindBar(int id, int labelId, int label, String key, int def, int step) {
        SeekBar bar = findViewById(id);
        TextView text = findViewById(labelId);
        int value = preferences.getInt(key, def);
        // Reverses the stored formula: "on" at its default of 500 with step 100 gives progress 4,
        // and a stored 300 gives progress 2.
        bar.setProgress(value / step - 1);
        text.setText(getString(label, value));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label and stored value use the same (progress + 1) * step, so progress 2 of "on"
                // gives 300 and "Lit: 300 ms". commit writes at once, on every move of the bar.
                text.setText(getString(label, (progress + 1) * step));
                preferences.edit().putInt(key, (progress + 1) * step).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
