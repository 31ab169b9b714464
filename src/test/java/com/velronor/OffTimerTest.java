/*
 * Checks the automatic switch-off: the countdown text, the end of the light when the off_tout
 * minutes run out, the unlimited setting, resuming after a relaunch, and the alarm that ends the
 * light and closes ScreenActivity. Time passes only through wait, which advances Robolectric's
 * main looper clock and runs every task due in between.
 */
package com.velronor;

import static com.velronor.MainActivityTest.prefs;
import static com.velronor.MainActivityTest.switchOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OffTimerTest {

    static String timerText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.off_timer_tv)).getText().toString();
    }

    static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void theOffTimerCountsDownAndEndsTheLight() throws Exception {
        Host host = new Host(true);
        // off_tout is in minutes, so 1 gives a 60 s interval; auto_on false lets the switch start
        // it.
        prefs().edit().putInt("off_tout", 1).putBoolean("auto_on", false).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        switchOf(main.get()).setChecked(true);
        host.run();
        wait(Duration.ofSeconds(30));
        // 30 s into 60 leaves 30; 29 allows for a second already begun.
        assertTrue(timerText(main.get()).matches("00:(29|30)"));
        assertTrue(host.torch());
        // 61 s in all passes the end of the minute.
        wait(Duration.ofSeconds(31));
        assertFalse(host.torch());

        // over 60 minutes: no end
        main.pause().stop().destroy();
        prefs().edit().putInt("off_tout", 61).apply();
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        while (shadowOf(alarms).getNextScheduledAlarm() != null) ; // the earlier run's alarm
        main = Robolectric.buildActivity(MainActivity.class).setup();
        switchOf(main.get()).setChecked(true);
        host.run();
        // The display shows the infinity sign instead of a time.
        assertEquals("\u221E", timerText(main.get()));
        wait(Duration.ofHours(2));
        assertTrue(host.torch());
        // No alarm is scheduled for an unlimited light.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // with ghost mode, a relaunch 20 s into the interval resumes the 40 s left
        main.pause().stop().destroy();
        // last_on set 20 s back makes the relaunch count from that moment.
        prefs().edit().putInt("off_tout", 1).putLong("last_on", System.currentTimeMillis() - 20_000).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        // The relaunch turns the light back on without the switch being touched.
        assertTrue(switchOf(main.get()).isChecked());
        assertTrue(timerText(main.get()).matches("00:(39|40)"));
        assertTrue(host.torch());
    }

    @Test
    public void theAutoOffAlarmSwitchesOffAndClosesTheScreenLight() throws Exception {
        Host host = new Host(true);
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        assertTrue(host.torch());
        // Sending the scheduled alarm's PendingIntent stands in for the alarm going off.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.run();
        assertFalse(switchOf(main.get()).isChecked());
        assertFalse(host.torch());

        main.pause().stop();
        // After a pause and resume cycle exactly one close-screen receiver is registered.
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().pause().resume().get();
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(new Intent("com.velronor.closescreen")).size());
        // The next alarm's firing reaches that receiver and finishes the screen.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.run();
        assertTrue(screen.isFinishing());

        // the fired alarm is used up: a relaunch that lights the torch sets a new one
        main.destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
