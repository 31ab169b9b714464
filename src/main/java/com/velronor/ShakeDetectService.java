/*
 * Listens to the accelerometer from creation to destruction and flips the torch on each rising
 * edge of acceleration past a threshold read from settings.txt. The torch callback keeps lit in
 * step with the system's torch state, so a toggle inverts what is actually shown, also after
 * another component changed it. onStartCommand reloads the threshold on each start; until the
 * first start the field's default of 12 applies.
 */
package com.velronor;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Toggles the torch once for each chop of the phone whose acceleration beyond gravity exceeds the
 * threshold saved in "settings.txt", also while the app is closed.
 */
public class ShakeDetectService extends Service implements SensorEventListener {

    /** The threshold in m/s² saved on a fresh install; the shake dialog's slider holds 0 to 30. */
    private static final String DEFAULT_THRESHOLD = "12";

    private SensorManager sensorManager;
    private CameraManager cameraManager;
    private float threshold = Float.parseFloat(DEFAULT_THRESHOLD);
    private boolean chopping, lit;

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            lit = enabled;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // A Handler made here binds to the thread running onCreate, the main thread, so torch
        // callbacks and sensor handling don't race on lit.
        cameraManager.registerTorchCallback(torchCallback, new Handler());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on each start, so that a threshold saved in settings takes effect.
        String saved = Global.loadFile(this, "settings.txt");
        // On a fresh install the file is missing; writing the default creates it, so later reads
        // find a value.
        if (saved == null) {
            saved = DEFAULT_THRESHOLD;
            Global.saveFile(this, "settings.txt", saved);
        }
        // Text that still isn't a number after the f is stripped makes parseFloat throw.
        threshold = Float.parseFloat(saved.replace("f", ""));
        // START_STICKY lets the system recreate the service after killing it and call this again,
        // which reloads the threshold.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Magnitude minus standard gravity: at rest about 9.81 gives about 0, while a chop
        // measuring 25 m/s² gives about 15.2, above the default 12.
        float beyondGravity = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // One chop lasts several events: the torch is toggled when it starts, not again until the
        // acceleration has fallen below the threshold.
        if (beyondGravity <= threshold) {
            chopping = false;
        } else if (!chopping) {
            chopping = true;
            try {
                // The first camera id is used; with no cameras the index throws and, like a
                // refused torch call, is only logged.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], !lit);
            } catch (Exception e) {
                Log.e("SHAKE_DETECT", "Can't toggle the torch", e);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        cameraManager.unregisterTorchCallback(torchCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
