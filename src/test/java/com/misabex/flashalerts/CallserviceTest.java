/*
 * Robolectric tests for Callservice's timing and stopping rules, plus static helpers that the
 * other tests import. The helpers provide a fake camera "0" with a flash, a torch reader, a looper
 * clock stepper, and a destroy wrapper that traps the process exit onDestroy makes. Each test
 * writes preferences, creates the service, then steps the paused main looper with idle so the
 * torch can be sampled at exact milliseconds. The cases cover the lit and dark holds, the battery
 * limit, the "dnd" on and off window, and a device without a flash.
 */
package com.misabex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;

/**
 * Callservice blinks the torch by the stored rules and stops as they say.
 */
@RunWith(RobolectricTestRunner.class)
public class CallserviceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /** Gives the device camera "0" with a flash, its torch off. */
    static void addFlashCamera() throws Exception {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // FLASH_INFO_AVAILABLE set to true is what the torch controller's init looks for when it
        // picks a camera.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras()).addCamera("0", flash);
        // Starts from a known off state, so the first torch() reading means something.
        cameras().setTorchMode("0", false);
    }

    static CameraManager cameras() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    static boolean torch() {
        // Reads the shadow's torch state for camera "0", which setTorchMode calls update.
        return shadowOf(cameras()).getTorchMode("0");
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs each task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Destroys the service, which ends the process: the exit is trapped. */
    static void destroy(ServiceController<Callservice> service) {
        // Throwing from checkExit turns System.exit into a catchable SecurityException. The empty
        // checkPermission lets every other check pass, including the one that removes this manager
        // again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            service.destroy();
            fail("onDestroy did not end the process");
        } catch (SecurityException expected) {
            // The exit status must be 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed even when the assertion fails, so code after this runs without the trap.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void callModeHoldsLitAndDarkUntilDestroyed() throws Exception {
        addFlashCamera();
        // Lit for 300 ms, dark for 700 ms: in each cycle the torch turns off at 300 and back on at
        // 1000.
        sp.edit().putInt("call", 1).putInt("on", 300).putInt("off", 700).commit();
        ServiceController<Callservice> service = Robolectric.buildService(Callservice.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        idle(0);
        // Each pass advances exactly 1000 ms, 299 + 1 lit and 699 + 1 dark, so the step after the
        // last pass lands on a new lit phase.
        for (int i = 0; i < 3; i++) {
            assertTrue(torch());
            idle(299);
            assertTrue(torch());
            idle(1);
            assertFalse(torch());
            idle(699);
            assertFalse(torch());
            idle(1);
        }
        assertTrue(torch());
        destroy(service);
        // The torch is off after the trapped exit, so destroying turned it off before exiting.
        assertFalse(torch());
    }

    @Test
    public void batteryBelowLimitStopsBeforeAnyBlink() throws Exception {
        addFlashCamera();
        sp.edit().putBoolean("b", true).putInt("bat", 50).commit();
        // With a limit of 50, level 49 stops the service before the torch lights and level 51
        // lights it.
        for (int level : new int[]{49, 51}) {
            // The sticky broadcast supplies the current level, 49 or 51 out of 100.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
            Callservice service = Robolectric.buildService(Callservice.class).create().get();
            idle(0);
            assertEquals(level < 50, shadowOf(service).isStoppedBySelf());
            assertEquals(level > 50, torch());
        }
    }

    @Test
    public void dndRunsFromOnTimeUpToOffTime() {
        // One service checks every window through dndRun, and no camera is needed for that.
        Callservice service = Robolectric.buildService(Callservice.class).create().get();
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        // {on hour, on minute, off hour, off minute, runs}; hours past 0..23 keep the window
        // from wrapping midnight.
        int[][] windows = {
                {h - 1, m, h + 1, m, 1}, {h + 1, 0, h + 2, 0, 0}, {h - 2, 0, h - 1, 0, 0},
                {h, m, h + 1, 0, 1}, {h, m + 1, h + 1, 0, 0}, {h - 1, 0, h, m, 1}, {h - 1, 0, h, m - 1, 0},
                {h, m, h, m - 1, 0}};
        // Both ends count. A start equal to now runs and one a minute later doesn't; an end equal
        // to now runs and one a minute earlier doesn't. An end before the start, as in the last
        // row, never runs.
        for (int[] w : windows) {
            sp.edit().putBoolean("dnd", true).putInt("onth", w[0]).putInt("ontm", w[1])
                    .putInt("offth", w[2]).putInt("offtm", w[3]).commit();
            assertEquals(java.util.Arrays.toString(w), w[4] == 1, service.dndRun());
        }
        // Moving the start an hour ahead puts now outside the window, and a newly created service
        // then stops itself, so the check already runs at creation.
        sp.edit().putInt("onth", h + 1).commit();
        Callservice outside = Robolectric.buildService(Callservice.class).create().get();
        assertTrue(shadowOf(outside).isStoppedBySelf());
    }

    @Test
    public void deviceWithoutFlashRunsAndStops() {
        // No camera is added, yet two seconds of running and the destroy must still reach exit 0
        // with nothing else thrown.
        ServiceController<Callservice> service = Robolectric.buildService(Callservice.class).create();
        idle(2000);
        destroy(service);
    }
}
