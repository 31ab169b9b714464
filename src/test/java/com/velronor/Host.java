/*
 * Sets up a simulated phone and plays Android's part in the service lifecycle, which Robolectric
 * only records. A test builds one first, before any activity, because the constructor empties the
 * shared bus and installs the camera, battery, sensor and permission the app reads. Tests call run
 * after each action, so queued main-thread work happens and recorded service starts and stops
 * reach real service instances.
 */
package com.velronor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.velronor.bus.BusProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part under Robolectric: the simulated device of the jobs, and the services that the
 * app starts and stops, which Robolectric only records.
 */
public class Host {

    final Application app = RuntimeEnvironment.getApplication();
    final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    /**
     * Live services by class name, one instance each, as Android keeps them.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Camera "0" with a flash and the camera-flash feature (or neither), a battery at 80 of 100, an
     * accelerometer, and the camera permission granted.
     */
    public Host(boolean flash) throws Exception {
        // The bus lives as long as the class loader, which Robolectric keeps from test to test.
        for (String map : new String[]{"handlersByType", "producersByType"}) {
            // Clearing Otto's registration maps detaches subscribers left by earlier tests, which
            // would otherwise receive this test's events.
            Field field = Bus.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getBus())).clear();
        }
        if (flash) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            // Camera "0" is what torch reads; without flash no camera is added.
            shadowOf(cameraManager).addCamera("0", characteristics);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        battery(80);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    void battery(int level) {
        // Sticky, so receivers registered later still get the latest level; with scale 100 the
        // level is the percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    boolean torch() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /** Runs what is queued on the main thread, then creates, starts and stops services as Android would. */
    @SuppressWarnings("unchecked")
    void run() throws Exception {
        // Idling first lets pending work issue its start and stop calls before they are collected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // Built once per class; later starts reuse it, so state such as the torch pattern
                // carries over as in a running service.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Flags 0 and start id 1; starts issued inside startCommand join this loop, which
            // polls until none remain.
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Removed from the map, so a later start builds a fresh instance.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        // The second idle runs what the services queued to run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
