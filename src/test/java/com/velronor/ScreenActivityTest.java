/*
 * Robolectric tests for ScreenActivity, each creating a Host before the activity and then driving
 * it with simulated touches, clicks and back presses. The slider test reads the window brightness
 * during the drag and the stored system brightness after the lift. Every exit is checked through
 * assertBackToMain, which SttngsActivityTest also imports.
 */
package com.velronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {

    /**
     * Touches the view's horizontal centre at fromTop of its height, so 0.25 is a quarter of the
     * way down from the top.
     */
    static void touch(View view, int action, float fromTop) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() * fromTop, 0));
    }

    static void assertBackToMain(Activity left) {
        // This takes the intent off Robolectric's queue; if nothing was started it is null and the
        // next line throws.
        Intent started = shadowOf(left).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("sttngs_back", false));
        assertTrue(left.isFinishing());
    }

    @Test
    public void theSliderSetsTheBrightnessAndATapOrBackReturnsToMain() throws Exception {
        new Host(true);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, screen.getWindow().getAttributes().flags & keepOn);

        View slider = screen.findViewById(R.id.vertical_seekbar);
        touch(slider, MotionEvent.ACTION_DOWN, 0.9f);
        touch(slider, MotionEvent.ACTION_MOVE, 0.25f);
        // A finger a quarter from the top means 1 - 0.25 = 0.75 brightness, applied to the window
        // while dragging.
        assertEquals(0.75f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        touch(slider, MotionEvent.ACTION_UP, 0.25f);
        // On lift the level is stored on the 0-255 scale: 0.75 × 255 = 191.25, kept as 191.
        assertEquals(191, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        screen.findViewById(R.id.bttn_linearlay).performClick();
        assertBackToMain(screen);

        ScreenActivity backPressed = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        backPressed.onBackPressed();
        assertBackToMain(backPressed);
    }

    @Test
    public void withoutFlashASettingsButtonOpensSettings() throws Exception {
        new Host(false);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        View settings = screen.findViewById(R.id.bttn_sttngs_screen);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals(SttngsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
