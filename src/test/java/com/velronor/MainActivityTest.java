/*
 * Drives MainActivity through Robolectric on a Host-built phone and checks what the user sees and
 * what reaches the device: launch routing, the switch and its side effects, the camera permission
 * flow, auto-on, the battery row and the ad banner. Each test builds its Host before its activity
 * and calls host.run after an action before asserting the torch, since only then have the started
 * services run.
 */
package com.velronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The store the app's settings live in; tests write auto_on, off_tout and last_on here before
     * launching.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int imageOf(MainActivity main, int id) {
        // Compares by the resource id the drawable was created from, which Robolectric records.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static CompoundButton switchOf(MainActivity main) {
        return main.findViewById(R.id.switcher);
    }

    @Test
    public void startsOnTheMainScreenOrTheScreenLightWithoutFlash() throws Exception {
        new Host(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // 0 is the default for a missing key, so any other value shows the first launch stored its
        // time.
        assertNotEquals(0, prefs().getLong("first_start", 0));
        // No auto_on preference was written, yet the switch is checked after launch.
        assertTrue(switchOf(main).isChecked());

        // The second Host reports no camera-flash feature; create alone already finishes the
        // activity and forwards to ScreenActivity.
        new Host(false);
        MainActivity noFlash = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(noFlash.isFinishing());
        assertEquals(ScreenActivity.class.getName(),
                shadowOf(noFlash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSwitchLightsAndDarkensTheTorch() throws Exception {
        Host host = new Host(true);
        // auto_on false keeps the launch from lighting the torch, so the switch below makes the
        // first change.
        prefs().edit().putBoolean("auto_on", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        switchOf(main).setChecked(true);
        host.run();
        assertTrue(host.torch());
        assertEquals(R.drawable.ic_led_on, imageOf(main, R.id.led_image));
        assertEquals(25, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(keepOn, main.getWindow().getAttributes().flags & keepOn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bat_lvl_lay).getVisibility());
        // The off timer starts at five minutes; 04:59 allows for a second passing before the
        // check.
        assertTrue(((TextView) main.findViewById(R.id.off_timer_tv)).getText().toString().matches("0(5:00|4:59)"));
        // An alarm is scheduled for the automatic switch-off.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        switchOf(main).setChecked(false);
        host.run();
        assertFalse(host.torch());
        assertEquals(R.drawable.ic_led_off, imageOf(main, R.id.led_image));
        assertEquals(0, main.getWindow().getAttributes().flags & keepOn);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bat_lvl_lay).getVisibility());
        // last_on is reset to 0 rather than removed; the default -1 tells the two apart.
        assertEquals(0, prefs().getLong("last_on", -1));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theCameraPermissionIsAskedForOnSwitchingOn() throws Exception {
        Host host = new Host(true);
        // Denying after the Host's grant makes switching on ask for the permission first.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};

        switchOf(main).setChecked(true);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(host.torch());
        // Consumes an earlier recorded activity start so it isn't taken for the settings intent
        // read at the end.
        shadowOf(main).getNextStartedActivity();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // Calling the callback directly stands in for the system's answer.
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        assertTrue(switchOf(main).isChecked());
        assertTrue(host.torch());

        // denied, with the rationale still to show: the switch goes back off
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(switchOf(main).isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        // denied for good: a dialog whose button opens the app's system settings
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        main.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(switchOf(main).isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings page is the app's own, addressed by a package: URI.
        assertEquals("package:com.velronor", opened.getDataString());
    }

    @Test
    public void autoOnLightsTheTorchUnlessComingBackFromSettings() throws Exception {
        Host host = new Host(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run();
        assertTrue(switchOf(main.get()).isChecked());
        assertTrue(host.torch());
        main.pause().stop().destroy();

        // The sttngs_back extra suppresses the auto-on seen above: the switch stays off and so
        // does the torch.
        Intent back = new Intent(host.app, MainActivity.class).putExtra("sttngs_back", true);
        MainActivity returned = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        host.run();
        assertFalse(switchOf(returned).isChecked());
        assertFalse(host.torch());
    }

    @Test
    public void theBatteryRowShowsTheLevelAndTheIconOfItsBand() throws Exception {
        Host host = new Host(true);
        // Set before launch, so the sticky broadcast gives 45 as soon as the activity registers.
        host.battery(45);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bat_lvl_lay).getVisibility());
        assertEquals("45%", ((TextView) main.findViewById(R.id.bat_lvl_tv)).getText().toString());
        assertEquals(R.mipmap.bat50, imageOf(main, R.id.bat_lvl_img));

        // Each pair is a level and its expected icon, on both sides of each boundary: above 85
        // full, 51 to 85 the 80 icon, 21 to 50 the 50 icon, 20 and below the minimum.
        int[][] bands = {{86, R.mipmap.bat100}, {85, R.mipmap.bat80}, {51, R.mipmap.bat80},
                {50, R.mipmap.bat50}, {21, R.mipmap.bat50}, {20, R.mipmap.bat_min}};
        for (int[] band : bands) {
            host.battery(band[0]);
            // The new sticky broadcast reaches the already running activity once the looper runs.
            host.run();
            assertEquals(band[0] + "%", ((TextView) main.findViewById(R.id.bat_lvl_tv)).getText().toString());
            assertEquals(band[1], imageOf(main, R.id.bat_lvl_img));
        }
    }

    @Test
    public void theStatusPicksTheAdNetworkOfTheBanner() throws Exception {
        new Host(true);
        // With no status stored, a Facebook AdView fills the container.
        ViewGroup facebook = Robolectric.buildActivity(MainActivity.class).setup().pause().get()
                .findViewById(R.id.native_ad_container);
        assertTrue(facebook.getChildAt(0) instanceof com.facebook.ads.AdView);

        // Status "0" selects the AdMob banner instead.
        new Shareprefernce(RuntimeEnvironment.getApplication()).setStatus("0");
        ViewGroup admob = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.native_ad_container);
        assertTrue(admob.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
