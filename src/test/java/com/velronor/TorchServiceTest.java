/*
 * Robolectric tests for TorchService, the torch patterns and the mode list. watch samples the
 * torch while advancing the main looper, so expected strings are timelines, and the running
 * service is found in host.services. Patterns can be driven by posting ToggleRequestEvent2 on the
 * BusProvider bus, and @Config swaps in RefusingCameraManager to make torch calls fail.
 */
package com.velronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velronor.bus.BusProvider;
import com.velronor.bus.ToggleRequestEvent2;
import com.velronor.service.TorchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {

    /** A camera whose torch can't be reached. */
    @Implements(CameraManager.class)
    public static class RefusingCameraManager extends ShadowCameraManager {
        @Implementation
        @Override
        protected void setTorchMode(String cameraId, boolean enabled) {
            // CameraAccessException is checked and this method declares none, so throwUnchecked
            // rethrows it: T is erased, the cast checks nothing, and the compiler infers an
            // unchecked T at the call.
            throwUnchecked(new CameraAccessException(CameraAccessException.CAMERA_ERROR, "refused"));
        }

        private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
            throw (T) t;
        }
    }

    /** The torch sampled every stepMs for the given time: X lit, . dark. */
    static String watch(Host host, long stepMs, long forMs) {
        StringBuilder seen = new StringBuilder();
        // One sample is taken at the start of each step: 600 ms at 100 ms steps gives six
        // characters.
        for (long t = 0; t < forMs; t += stepMs) {
            seen.append(host.torch() ? 'X' : '.');
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        return seen.toString();
    }

    static ShadowService torchService(Host host) {
        // Looks the service up by class name; if it isn't running the lookup gives null and this
        // throws.
        return shadowOf(host.services.get(TorchService.class.getName()).get());
    }

    @Test
    public void ghostModeKeepsTheTorchLitInTheForeground() throws Exception {
        Host host = new Host(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        assertNotNull(torchService(host).getLastForegroundNotification());
        assertFalse(torchService(host).isForegroundStopped());

        // a settings change reaches the service
        MainActivityTest.prefs().edit().putBoolean("persistence", false).apply();
        // Writing the preference alone, with no lifecycle call, takes the service out of the
        // foreground.
        assertTrue(torchService(host).isForegroundStopped());
        MainActivityTest.prefs().edit().putBoolean("persistence", true).apply();
        assertFalse(torchService(host).isForegroundStopped());

        main.pause();
        main.stop();
        // With ghost mode on, the service outlives the hidden activity and keeps the torch lit.
        host.run();
        assertTrue(host.services.containsKey(TorchService.class.getName()));
        assertTrue(host.torch());

        // without ghost mode, leaving the app stops the service and the torch
        main.restart().resume();
        MainActivityTest.prefs().edit().putBoolean("persistence", false).apply();
        main.pause().stop();
        host.run();
        assertFalse(host.services.containsKey(TorchService.class.getName()));
        assertFalse(host.torch());
    }

    @Test
    @Config(shadows = RefusingCameraManager.class)
    public void aTorchThatCantBeReachedEndsInTheErrorShown() throws Exception {
        Host host = new Host(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The flashlight can't be reached"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scrollingTheModeListChangesTheModeAndARelaunchKeepsIt() throws Exception {
        Host host = new Host(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        assertEquals("XXXXXX", watch(host, 100, 600));

        RecyclerView list = main.get().findViewById(R.id.mode_list);
        // Scrolling left by one item's width brings the previous mode to the centre; a second of
        // looper time lets the smooth scroll finish.
        list.smoothScrollBy(-list.getChildAt(0).getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("SOS", centred(list));
        // One SOS cycle is 34 samples, and 53 = 34 + 19, so the 19-sample run of S and O appears
        // whatever phase sampling starts in.
        assertTrue(watch(host, 200, 53 * 200).contains("X.X.X...XXX.XXX.XXX"));

        main.pause().stop().destroy();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("SOS", centred((RecyclerView) relaunched.findViewById(R.id.mode_list)));
    }

    static String centred(RecyclerView list) {
        View centre = list.findChildViewUnder(list.getWidth() / 2f, list.getHeight() / 2f);
        return ((TextView) centre).getText().toString();
    }

    @Test
    public void sosStrobeAndSteadyPatterns() throws Exception {
        Host host = new Host(true);
        Robolectric.buildService(TorchService.class).create();
        BusProvider.getBus().post(new ToggleRequestEvent2(true, false, 0));
        // Mode 0 is SOS: a 34-sample cycle of S, three dark, O, three dark, S and seven dark,
        // after which the next cycle begins.
        assertEquals("X.X.X...XXX.XXX.XXX...X.X.X.......X.X", watch(host, 200, 37 * 200));

        // strobe "n" (mode n + 1) flashes n times a second
        for (int n : new int[]{1, 5, 9}) {
            BusProvider.getBus().post(new ToggleRequestEvent2(true, false, n + 1));
            // Takes 198 samples 5 ms apart; splitting on runs of dark leaves one piece per flash
            // only if the first sample is lit, since split keeps a leading empty piece.
            assertEquals(n, watch(host, 5, 990).split("\\.+").length);
        }

        BusProvider.getBus().post(new ToggleRequestEvent2(true, false, 1));
        // Mode 1 is steady light, and false as the first argument turns it off.
        assertEquals("XXXXXXXXXX", watch(host, 100, 1000));
        BusProvider.getBus().post(new ToggleRequestEvent2(false, false, 1));
        assertEquals("..........", watch(host, 100, 1000));
    }
}
