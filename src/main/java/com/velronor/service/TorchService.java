/*
 * Keeps the torch state in on, pattern and step, changed from two entries: bus events and start
 * intents carrying persistence, auto_on and mode extras. switchTorch picks the pattern for a mode
 * and either sets the torch directly or starts blink, which reschedules itself on the main-thread
 * Handler to walk the on and off times. Each change ends in updateForeground, which keeps an
 * ongoing notification only while the torch is on with persistence. A failed torch call stops
 * blinking, posts a ShutdownEvent and stops the service.
 */
package com.velronor.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velronor.R;
import com.velronor.bus.BusProvider;
import com.velronor.bus.PersistenceChangeEvent;
import com.velronor.bus.ShutdownEvent;
import com.velronor.bus.ToggleRequestEvent2;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Lights the torch in the mode that MainActivity asks for on the bus. The mode is the index into
 * the mode list: 0 "SOS" flashes ... --- ..., 1 "0" is steady, 2 to 10 ("1" to "9") strobe, faster
 * with the number. With persistence (ghost mode) and the torch on, it runs in the foreground so
 * that the torch stays on after the app leaves.
 */
public class TorchService extends Service {

    /** One Morse dot; a dash is three, the gap in a letter one, between letters three, after the word seven. */
    private static final long DOT_MS = 200;
    /** The on and the off time of strobe "1"; strobe "n" is n times faster. */
    private static final long STROBE_MS = 500;
    /**
     * Dot-length units alternating on and off, on first: three dots, three dashes, three dots,
     * with the final 7 as the gap before repeating. The count is even, so wrapping to step 0 keeps
     * even steps on.
     */
    private static final long[] SOS = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "torch";

    private final Bus bus = BusProvider.getBus();
    private final Handler handler = new Handler();
    private CameraManager cameraManager;
    private boolean on, persist;
    private long[] pattern;
    private int step;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            // The next step is posted before the torch is switched, so a failing setTorch can
            // still remove it; posted afterwards it would keep blinking after the failure.
            handler.postDelayed(this, pattern[step]);
            setTorch(step % 2 == 0);
            step = (step + 1) % pattern.length;
        }
    };

    /**
     * The alternating on and off times in ms, on first, or null for a steady light.
     */
    private static long[] pattern(int mode) {
        if (mode == 0) {
            long[] sos = new long[SOS.length];
            for (int i = 0; i < SOS.length; i++) sos[i] = SOS[i] * DOT_MS;
            return sos;
        }
        if (mode >= 2 && mode <= 10) {
            // Integer division: mode 2 gives 500 ms on and 500 off, mode 3 gives 250, mode 10
            // gives 55.
            long half = STROBE_MS / (mode - 1);
            return new long[]{half, half};
        }
        // Mode 1 and any index outside 0 to 10 give a steady light.
        return null;
    }

    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list; the first entry with this class name
        // decides, and no entry means false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            persist = intent.getBooleanExtra("persistence", persist);
            if (intent.getBooleanExtra("auto_on", false)) {
                // Mode defaults to 1, a steady light, when the intent carries none.
                switchTorch(true, intent.getIntExtra("mode", 1));
            }
            // Runs also without auto_on, so a persistence extra alone can move the service into or
            // out of the foreground.
            updateForeground();
        }
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onToggleRequest(ToggleRequestEvent2 event) {
        persist = event.isPersist();
        switchTorch(event.isOn(), event.getMode());
        updateForeground();
    }

    @Subscribe
    public void onPersistenceChange(PersistenceChangeEvent event) {
        persist = event.isPersist();
        updateForeground();
    }

    private void switchTorch(boolean on, int mode) {
        this.on = on;
        pattern = pattern(mode);
        // Any pending step of an earlier pattern is cancelled first, or two chains would drive the
        // torch at once.
        handler.removeCallbacks(blink);
        if (on && pattern != null) {
            // Restarting at 0 makes every pattern begin with its on time.
            step = 0;
            blink.run();
        } else {
            setTorch(on);
        }
    }

    private void setTorch(boolean lit) {
        try {
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], lit);
        } catch (Exception e) {
            handler.removeCallbacks(blink);
            // Clearing on makes onDestroy skip a second torch call after stopSelf.
            on = false;
            bus.post(new ShutdownEvent(getString(R.string.torch_unavailable) + ": " + e.getMessage()));
            stopSelf();
        }
    }

    private void updateForeground() {
        if (on && persist) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from Android O; re-creating one with an existing id
                // doesn't add a second.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_led_on)
                    .setContentTitle(getString(R.string.torch_on))
                    .setOngoing(true)
                    .build());
        } else {
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        // Blinking stops first, so no pending step relights the torch after it is switched off
        // below.
        handler.removeCallbacks(blink);
        bus.unregister(this);
        if (on) setTorch(false);
        on = false;
        updateForeground();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
