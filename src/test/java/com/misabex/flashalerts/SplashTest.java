/*
 * Drives the launch path under Robolectric: it resolves the launcher activity, advances the paused
 * main looper's clock in fixed slices to check the typing animation and the delayed handoff, then
 * builds Main from the intent the splash fired. The print helpers walk each window's view tree
 * depth-first and write what is visible to standard output.
 */
package com.misabex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start: the launcher starts the app, the splash types the name, and
 * Main opens after 3.5 s. Prints each screen with its texts and switch states.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherOpensSplashThenMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the package manager, so the test follows the manifest
        // instead of naming the splash class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Starting it runs the logo's animation, and the clock with it.
        TextView name = splash.findViewById(R.id.textView);
        // Characters already shown after setup; one more must appear within the next 100 ms.
        int typed = name.length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.app_name).substring(0, typed + 1), name.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(app.getString(R.string.app_name), name.getText().toString());
        print(splash);

        // Around 1.3 s, nothing has been started yet, so the handoff must not come early.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Consumes the recorded intent, which is then reused to build Main.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        print(Robolectric.buildActivity(Main.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A checked switch labelled "Flash" prints as "  Flash [on]".
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println("  " + ((TextView) view).getText() + state);
        } else if (view instanceof SeekBar) {
            System.out.println("  bar at " + ((SeekBar) view).getProgress());
        } else if (view instanceof ViewGroup) {
            // Only groups recurse, and a text view with empty text prints nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
