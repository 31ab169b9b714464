/*
 * Robolectric tests for SttngsActivity: rows are clicked, dialogs are driven through the newest
 * dialog Robolectric has seen, and results are read back from shared preferences and from a
 * MainActivity built afterwards. The app's MediaPlayer field and the system Vibrator show whether
 * sound and vibration feedback fire. Each test builds a Host before any activity, and the last
 * builds a second Host(false) for the no-flash rows.
 */
package com.velronor;

import static com.velronor.MainActivityTest.prefs;
import static com.velronor.MainActivityTest.switchOf;
import static com.velronor.ScreenActivityTest.assertBackToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SttngsActivityTest {

    /**
     * Any other dialog type fails the cast.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean ticking(Object screen) {
        // Reads the private field mediaPlayer by reflection, so it works on any screen that has
        // one and breaks if the field is renamed.
        return ReflectionHelpers.<MediaPlayer>getField(screen, "mediaPlayer").isPlaying();
    }

    @Test
    public void eachRowSavesItsSettingAndMainReadsItBack() throws Exception {
        Host host = new Host(true);
        // Every media source gets a 100 ms length and no preparation delay, so the shadow player
        // can prepare and play the app's sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        SttngsActivity settings = Robolectric.buildActivity(SttngsActivity.class).setup().get();

        settings.findViewById(R.id.sttng_auto_on).performClick();
        settings.findViewById(R.id.sttng_ghost).performClick();
        settings.findViewById(R.id.sttng_vibro).performClick();
        settings.findViewById(R.id.cb_sound).performClick();
        // Each default passed is the opposite of the expected value, so a key that was never
        // written fails too.
        assertFalse(prefs().getBoolean("auto_on", true));
        assertFalse(prefs().getBoolean("persistence", true));
        assertFalse(prefs().getBoolean("vibro_fback", true));
        assertTrue(prefs().getBoolean("sound_pref", false));
        // Turning sound on plays it at once, and since vibration was just switched off no buzz
        // follows.
        assertTrue(ticking(settings));
        assertFalse(shadowOf(vibrator).isVibrating());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        // auto_on is now off, so MainActivity starts with the switch unchecked.
        assertFalse(switchOf(main).isChecked());
        switchOf(main).setChecked(true);
        assertTrue(ticking(main));
        assertFalse(shadowOf(vibrator).isVibrating());

        settings.findViewById(R.id.sttng_vibro).performClick();
        // Turning vibration back on buzzes once for 25 ms.
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theOffTimerAndPaletteDialogsSaveTheirChoice() throws Exception {
        new Host(true);
        SttngsActivity settings = Robolectric.buildActivity(SttngsActivity.class).setup().get();
        TextView offTimer = settings.findViewById(R.id.offtimer_dscrptn);
        // The palette row must directly follow the off-timer row, which is found through the
        // description's parent.
        ViewGroup rows = (ViewGroup) offTimer.getParent().getParent();
        int offTimerRow = rows.indexOfChild((View) offTimer.getParent());

        // Each triple is slider progress, the dialog's label and the minutes shown afterwards: 9
        // reads 10 minutes, 60 reads infinity.
        String[][] choices = {{"9", "10 minutes", "10"}, {"60", "\u221E", "\u221E"}};
        for (String[] choice : choices) {
            rows.getChildAt(offTimerRow).performClick();
            ((SeekBar) latestDialog().findViewById(R.id.tmout_seekbar)).setProgress(Integer.parseInt(choice[0]));
            assertEquals(choice[1], ((TextView) latestDialog().findViewById(R.id.tv_custom_tmout)).getText().toString());
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets queued main-thread work finish before the row text is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Switch off after " + choice[2] + " minutes", offTimer.getText().toString());
        }
        // The stored value is progress plus one: 60 is saved as 61, just as 9 was saved as 10.
        assertEquals(61, prefs().getInt("off_tout", 5));

        rows.getChildAt(offTimerRow + 1).performClick();
        // Picking the third colour stores index 2, which MainActivity shows as palette_forest.
        shadowOf(latestDialog().getListView()).performItemClick(2);
        assertEquals(2, prefs().getInt("palette", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getResources().getColor(R.color.palette_forest),
                ((ColorDrawable) main.findViewById(R.id.backroundLay).getBackground()).getColor());
    }

    @Test
    public void upAndBackReturnToMainAndWithoutFlashTwoRowsHide() throws Exception {
        new Host(true);
        SttngsActivity settings = Robolectric.buildActivity(SttngsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertBackToMain(settings);
        SttngsActivity backPressed = Robolectric.buildActivity(SttngsActivity.class).setup().get();
        backPressed.onBackPressed();
        assertBackToMain(backPressed);

        new Host(false);
        SttngsActivity noFlash = Robolectric.buildActivity(SttngsActivity.class).setup().get();
        assertEquals(View.GONE, noFlash.findViewById(R.id.sttng_auto_on).getVisibility());
        assertEquals(View.GONE, noFlash.findViewById(R.id.sttng_ghost).getVisibility());
    }
}
