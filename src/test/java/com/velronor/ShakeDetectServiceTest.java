/*
 * Robolectric test of shake detection. Fake accelerometer readings go through the simulated
 * SensorManager, host.run() lets the app react, and host.torch() shows whether the torch toggled.
 * It also covers the threshold dialog in SttngsActivity, whose saved value a newly built
 * MainActivity then applies. It borrows prefs from MainActivityTest and latestDialog from
 * SttngsActivityTest.
 */
package com.velronor;

import static com.velronor.MainActivityTest.prefs;
import static com.velronor.SttngsActivityTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectServiceTest {

    /** A chop: two readings of the given acceleration beyond gravity, then the phone at rest. */
    static void chop(Host host, float beyondGravity) throws Exception {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float z : new float[]{beyondGravity, beyondGravity, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + z}).build());
        }
        // Runs the work the readings started, so the caller can check the torch straight after.
        host.run();
    }

    @Test
    public void aChopAboveTheSavedThresholdTogglesTheTorch() throws Exception {
        Host host = new Host(true);
        // With auto_on off the torch starts dark, so each toggle can be seen.
        prefs().edit().putBoolean("auto_on", false).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        assertFalse(host.torch());
        chop(host, 15);
        assertTrue(host.torch());
        chop(host, 15);
        assertFalse(host.torch());
        // 12 is the threshold in effect, so 15 toggles the torch and 10, below it, doesn't.
        chop(host, 10);
        assertFalse(host.torch());

        // the shake dialog shows the saved threshold, and Save writes the slider's
        main.pause().stop().destroy();
        SttngsActivity settings = Robolectric.buildActivity(SttngsActivity.class).setup().get();
        settings.findViewById(R.id.shake_platte).performClick();
        SeekBar slider = latestDialog().findViewById(R.id.skbThreshold);
        assertEquals("12", ((TextView) latestDialog().findViewById(R.id.tvThresholdValue)).getText().toString());
        assertEquals(12, slider.getProgress());
        slider.setProgress(20);
        latestDialog().findViewById(R.id.save_btn).performClick();
        // Save stores the threshold as the plain text "20" in settings.txt and goes back to
        // MainActivity.
        assertEquals("20", Global.loadFile(host.app, "settings.txt"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A new MainActivity picks up 20, so 15 no longer toggles the torch and 25 does.
        Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        chop(host, 15);
        assertFalse(host.torch());
        chop(host, 25);
        assertTrue(host.torch());
    }
}
