/*
 * Main screen of a torch app: a switch turns the camera flash on and off, a snapping list picks a
 * mode index (position % 11), and a circular countdown plus an AlarmManager alarm turn the light
 * off after a chosen number of minutes. Most switch changes pass through onToggleClicked, which
 * updates the LED icon, feedback, keep-screen-on flag, TorchService, the timer and alarm, and
 * posts a ToggleRequestEvent2 on the Otto bus; produceToggleRequestEvent hands the same kind of
 * event to the bus on registration. Preferences hold the saved position, the timer start time
 * "last_on" and options such as auto-on and persistence. The lifecycle keeps these in step:
 * onStart decides auto-on, onResume applies it through processPermissionResults and attaches the
 * listeners and receivers, onPause detaches them, and onStop stops the service unless the light is
 * on with persistence set. Banner and interstitial ads come from AdMob or Facebook depending on a
 * stored status value.
 */
package com.velronor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.velronor.bus.BusProvider;
import com.velronor.bus.PersistenceChangeEvent;
import com.velronor.bus.ShutdownEvent;
import com.velronor.bus.ToggleRequestEvent2;
import com.velronor.service.TorchService;
import com.velronor.util.PermissionUtils;
import com.velronor.util.PrefsUtil;
import com.velronor.util.ScreenUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import io.github.krtkush.lineartimer.LinearTimer;
import io.github.krtkush.lineartimer.LinearTimerStates;
import io.github.krtkush.lineartimer.LinearTimerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.xiaopan.switchbutton.SwitchButton;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback,
        LinearTimer.TimerListener {
    /**
     * List position of the selected mode; -1 until onCreate loads the saved one, and reduced with
     * % 11 wherever a mode is needed.
     */
    private int LAST_SELECTED_POS = -1;
    private static final int CAMERA_REQUEST = 50;
    private SharedPreferences prefs;
    private Vibrator vibe;
    private SwitchButton switchButton;
    private boolean switchEnabled;
    /**
     * Set by onRequestPermissionsResult and consumed, then cleared, by processPermissionResults.
     */
    private boolean cameraPermissionDenied, cameraPermissionGranted;
    private boolean autoOn, persist, vibro, sound;
    private SnappingRecyclerView mSnappingRecyclerView;
    private String LOG_TAG = "MAIN_ACTIVITY";
    /**
     * True when a timer started earlier, as recorded in "last_on", has not yet run its full
     * interval.
     */
    private boolean OLD_TIMER_NOT_ENDED = false;
    private BillingProcessor billingProcessor;
    private CustomApplication customApp;
    /**
     * Request code for the screen-light activity; only a RESULT_OK reply to it is acted on in
     * onActivityResult.
     */
    final int REQ_CODE_SCREEN_BACK = 111;

    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;
    private LinearLayout batLevelLay;
    private TextView batLevelTv, offTimeTv;
    private ImageView batLevelImg, ledIcon;
    private MediaPlayer mediaPlayer;
    private Button screenFlashButton, sttngsButton;
    private BroadcastReceiver batteryLevelReceiver, offFlashAfterTmoutReceiver;

    private LinearTimerView linearTimerView;
    private LinearTimer mLinearTimer;
    /**
     * Minutes until auto-off; any value above 60 means no timer and no alarm, and the UI shows an
     * infinity sign.
     */
    private int offIntervalInMinutes = 5;

    private FirebaseAnalytics mFirebaseAnalytics;
    private final Bus bus = BusProvider.getBus();
    Global global;
    Shareprefernce sp;
    private boolean onCreateSUCCESS = false;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    Button shake_btn;

    int prev_LAST_SELECTED_POS = -2;
    /**
     * Set when returning from settings or the screen light so that the next onStart turns the
     * torch off instead of applying auto-on.
     */
    private boolean stopOnStartAutoON = false;
    /**
     * Last torch state set through CameraManager by flashLightOn or flashLightOff.
     */
    private boolean flashLightStatus = false;


    /**
     * Probes the legacy Camera API: opening throws a RuntimeException when another client holds
     * the camera, which counts as in use, and a successful open is released at once so the probe
     * keeps nothing.
     */
    public boolean isCameraInUse() {
        Camera c = null;

        try {
            c = Camera.open();
            if (c != null) {
                c.release();
            }
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onStart() {
        super.onStart();

        prefs.registerOnSharedPreferenceChangeListener(this);

        // Checked only below API 23; the blocking dialog is skipped when TorchService already runs
        // in the foreground.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && isCameraInUse()) {
            if (!TorchService.isServiceRunningInForeground(this, TorchService.class)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                dialog.setTitle(getString(R.string.camera_busy_title));
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.camera_busy_message));
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.show();
                // Returning here skips starting the service, and the dialog's only button finishes
                // the activity.
                return;
            }
        }

        // Three cases: a return from settings or the screen light forces the torch off, auto-on
        // lights it and checks the switch, and an unfinished timer only checks the switch. The
        // check listener is attached in onResume and removed in onPause, so setChecked here fires
        // nothing; onResume then calls processPermissionResults, whose onToggleClicked acts on the
        // switchEnabled set here.
        if (PermissionUtils.hasCameraPermissions(this)) {
            Intent it = new Intent(this, TorchService.class);
            if ( stopOnStartAutoON ){
                stopOnStartAutoON = false;
                flashLightOff();
            }
            else if ( autoOn ) {
                    it.putExtra("auto_on", true);
                    it.putExtra("mode", (LAST_SELECTED_POS % 11));
                    switchEnabled = true;
                    flashLightOn();
                    switchButton.setChecked(true);
                }
             else if ( OLD_TIMER_NOT_ENDED ) {
                it.putExtra("auto_on", true);
                it.putExtra("mode", (LAST_SELECTED_POS % 11));
                switchEnabled = true;
                switchButton.setChecked(true);
            }
            // Persistence is passed on every start, including when none of the cases above
            // applies.
            it.putExtra("persistence", persist);
            startService(it);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The button's width is known only after layout, so the timer ring is sized here to half
        // the settings button, converted from pixels to dp.
        linearTimerView.setCircleRadiusInDp((int)
                ScreenUtils.convertPixelsToDp(sttngsButton.getWidth()/2, this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        global = new Global();


        // The shake service is started on every create, before the flash-feature and permission
        // checks.
        startService(new Intent(this, ShakeDetectService.class));



        // "sttngs_back" marks a launch coming back from the settings screen.
        boolean isBack =  getIntent().getBooleanExtra("sttngs_back",false);
        if ( isBack == true ) {
            stopOnStartAutoON = true;
        }

        sp = new Shareprefernce(this);

        MobileAds.initialize(this,(sp.getappid()));
        // A status of "0" selects the AdMob interstitial and banner, any other value the Facebook
        // ones; both buttons repeat this test, so only the initialized network's interstitial is
        // shown.
        if ( sp.getStatus().equals("0")){
            initAdmobFullAd();
            loadAdmobAd();
            showBanner();
        }else {
            initFBInterstitialAd();
            loadFBAd();
            showFbbanner();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A zero "first_start" means the first launch: the time is stored so this runs once, then
        // past purchases are queried.
        if (prefs.getLong("first_start", 0) == 0) {
            prefs.edit().putLong("first_start", System.currentTimeMillis()).apply();
            getPurchasedProducts();
        }

        // Defaults when unset: auto-on, persistence and vibration on, and a 5-minute off timer.
        autoOn = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        vibro = prefs.getBoolean("vibro_fback", true);
        sound = PrefsUtil.getSoundOnOffPref(this);
        offIntervalInMinutes = prefs.getInt("off_tout", 5);

        // The player exists only when sound was on at create time; onToggleClicked uses it only
        // under the same flag.
        if ( sound == true ) mediaPlayer = MediaPlayer.create(this, R.raw.sound_tick);

        LinearLayout backroundLay = findViewById(R.id.backroundLay);
        backroundLay.setBackgroundResource(PrefsUtil.getPaletteResource(this));

        // check if device has flash feature
        PackageManager pm = getPackageManager();
        // Devices with no camera flash are sent to the screen-light activity instead.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Intent open = new Intent(this, ScreenActivity.class);
            startActivity(open);
            finish();
        }

        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        ledIcon = findViewById(R.id.led_image);
        switchButton = findViewById(R.id.switcher);
        batLevelLay = findViewById(R.id.bat_lvl_lay);
        batLevelTv = findViewById(R.id.bat_lvl_tv);
        offTimeTv = findViewById(R.id.off_timer_tv);
        batLevelImg = findViewById(R.id.bat_lvl_img);
        // Hidden until the torch is switched on.
        batLevelLay.setVisibility(View.INVISIBLE);

        // The saved item, or the steady "0" in the middle of the list; a selection while the torch
        // is on changes its mode at once.
        LAST_SELECTED_POS = prefs.getInt("svd_pos", 2817);
        mSnappingRecyclerView = findViewById(R.id.mode_list);
        // The adapter gets the 11 labels of getSampleList, and a position maps to a mode by % 11;
        // for the default, 2817 % 11 = 1, the "0" label.
        mSnappingRecyclerView.setAdapter(new SampleAdapter(getSampleList()));
        scroll2pos(LAST_SELECTED_POS);
        mSnappingRecyclerView.setOnItemSelectedListener(new SnappingRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Re-selecting the current position does nothing; a new one is posted as a mode
                // change only while the torch is on, otherwise it is kept for the next switch-on.
                if (position == LAST_SELECTED_POS) return;
                LAST_SELECTED_POS = position;
                if (switchEnabled) bus.post(new ToggleRequestEvent2(true, persist, (LAST_SELECTED_POS % 11)));
            }
        });

        linearTimerView = findViewById(R.id.linearTimer);
        // Time since the last timer start; with "last_on" at 0 this is the whole clock value, so
        // the timer counts as ended.
        long prevTimeMillis = System.currentTimeMillis() - prefs.getLong("last_on", 0);
        // Example: a 5-minute interval is 300000 ms, so a start 120000 ms ago leaves the old timer
        // unfinished.
        OLD_TIMER_NOT_ENDED = prevTimeMillis >= (offIntervalInMinutes * 60L * 1000L) ? false : true;
        // Resume an unfinished timer with its remaining time, otherwise start a fresh one
        if ( persist == true && OLD_TIMER_NOT_ENDED == true ) {
            // With that example the duration is 300000 - 120000 = 180000 ms and the ring is
            // pre-filled 360 * 120000 / 300000 = 144 degrees.
            mLinearTimer = new LinearTimer.Builder()
                    .linearTimerView(linearTimerView)
                    .duration(offIntervalInMinutes * 60L * 1000L - prevTimeMillis)
                    .preFillAngle(360 * prevTimeMillis / (offIntervalInMinutes * 60L * 1000L))
                    .timerListener(this)
                    .getCountUpdate(3, 1000L)
                    .build();
        } else {
            mLinearTimer = new LinearTimer.Builder()
                    .linearTimerView(linearTimerView)
                    .duration(offIntervalInMinutes * 60L * 1000L)
                    .timerListener(this)
                    .getCountUpdate(3, 1000L)
                    .build();
        }

        // Returning false lets the switch still handle every touch; the battery readout is hidden
        // while dragging and shown on release only if the torch is on.
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {

                    // Tap the screen
                    case MotionEvent.ACTION_DOWN:
                        break;

                    // Slide your finger left or right
                    case MotionEvent.ACTION_MOVE:
                        batLevelLay.setVisibility(View.INVISIBLE);
                        break;

                    // Lift your finger off the screen
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        batLevelLay.setVisibility(switchEnabled ? View.VISIBLE : View.INVISIBLE);
                        break;
                }

                return false;
            }
        });

        screenFlashButton = findViewById(R.id.bttn_screen);
        screenFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is stopped and an off event posted before the screen light opens, so
                // the camera flash is dark there.
                stopService(new Intent(MainActivity.this, TorchService.class));
                bus.post(new ToggleRequestEvent2(false, persist, (LAST_SELECTED_POS % 11)));
                Intent open = new Intent(MainActivity.this, ScreenActivity.class);
                startActivityForResult(open, REQ_CODE_SCREEN_BACK);
                overridePendingTransition(0, 0);

                if ( sp.getStatus().equals("0")){
                    showAdmobInterstitial();
                }else {
                    showFBInterstitial();
                }
            }
        });
        sttngsButton = findViewById(R.id.bttn_sttngs);
        sttngsButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // The torch is turned off and the timer reset, which clears "last_on", before this
                // activity finishes and settings open.
                stopService(new Intent(MainActivity.this, TorchService.class));
                bus.post(new ToggleRequestEvent2(false, persist, (LAST_SELECTED_POS % 11)));
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bttn_sttngs");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                resetOffTimer();
                finish();
                startActivity( new Intent(MainActivity.this, SttngsActivity.class));
                overridePendingTransition(0, 0);

                if ( sp.getStatus().equals("0")){
                    showAdmobInterstitial();
                }else {
                    showFBInterstitial();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the screen light makes the next onStart turn the torch off;
        // "screen_back" is recorded in this activity's own intent.
        if ( resultCode == RESULT_OK ) {
            // Check which request we're responding to
            if (requestCode == REQ_CODE_SCREEN_BACK) {
                stopOnStartAutoON = true;
                getIntent().putExtra("screen_back", true);
            }
        }
    }

    /**
     * Builds licSuffix from the part of appID after decodePos (capped at its length, so substring
     * cannot throw), swaps its letter case and hands it to BillingProcessor when the billing
     * service exists. After initialization owned purchases are loaded, and a restored history
     * writes "noads_prchsd".
     */
    public void getPurchasedProducts() {
        String appID = "com.velronor";
        int decodePos = 16;
        byte[] decoded_licKey_suffix;

        String encoded_licKey_suffix = appID.substring(Math.min(decodePos, appID.length()));
        decoded_licKey_suffix = encoded_licKey_suffix.getBytes();

        // swap the letter case of the suffix
        for (int i=0; i<decoded_licKey_suffix.length; i++ ) {
            if ( decoded_licKey_suffix[i] >= 65 && decoded_licKey_suffix[i] <= 90 )
                decoded_licKey_suffix[i] = (byte) ( decoded_licKey_suffix[i] - 65 + 97 );
            else if ( decoded_licKey_suffix[i] >= 97 && decoded_licKey_suffix[i] <= 122 )
                decoded_licKey_suffix[i] = (byte) ( decoded_licKey_suffix[i] - 97 + 65 );
        }

        final String licSuffix = new String(decoded_licKey_suffix);
        // Without the billing service billingProcessor stays null, which onDestroy checks before
        // releasing it.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            billingProcessor = new BillingProcessor(this,
                    licSuffix, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                }
                @Override
                public void onPurchaseHistoryRestored() {
                    prefs.edit().putBoolean("noads_prchsd",
                            billingProcessor.isPurchased("com.velronor")).apply();
                }
                @Override
                public void onBillingError(int errorCode, Throwable error) {
                }
                @Override
                public void onBillingInitialized() {
                    // Loading owned purchases leads to onPurchaseHistoryRestored, which stores the
                    // purchase state.
                    billingProcessor.loadOwnedPurchasesFromGoogle();
                }
            });
            billingProcessor.initialize();
        }
    }

    /**
     * "SOS" sits at index 0 and the digits 0 to 9 at indexes 1 to 10, eleven entries matching the
     * % 11 used for modes; for example mode 0 is "SOS".
     */
    private List<String> getSampleList() {

        List<String> itemsList = new ArrayList<String>();

        itemsList.add("SOS");

        for (int i = 0; i <= 9; i++) {
            itemsList.add("" + i);
        }
        return itemsList;
    }


    private void scroll2pos(int pos) {
        if (mSnappingRecyclerView != null) {
            // Offset 0 from the list's padding puts the item in the centre, where it is the mode.
            mSnappingRecyclerView.getLinearLayoutManager().scrollToPositionWithOffset(pos, 0);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause; registering this producer makes Otto
        // deliver produceToggleRequestEvent's event to existing subscribers.
        bus.register(this);

        // Runs on every resume, not only after a permission answer; with both flags false it keeps
        // switchEnabled and just applies it through onToggleClicked.
        processPermissionResults();

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PermissionUtils.hasCameraPermissions(MainActivity.this)) {
                    switchEnabled = isChecked;
                    if ( switchEnabled == false ) {
                        // "show_ad" is recorded in this activity's intent when the user switches
                        // off.
                        getIntent().putExtra("show_ad", true);
                    }
                    onToggleClicked();
                } else if (isChecked) {
                    PermissionUtils.requestCameraPermission(MainActivity.this);
                }

                // switchEnabled follows isChecked only with the permission, so without it the
                // torch stays dark while the permission is asked for.
                if ( switchEnabled == true ) {
                    flashLightOn();
                }
                else {
                    flashLightOff();
                }
            }
        });

        offIntervalInMinutes = prefs.getInt("off_tout", 5);
        // Above 60 minutes there is no auto-off, so neither this receiver nor the alarm is set.
        if ( offIntervalInMinutes <= 60) {
            offFlashAfterTmoutReceiver = new BroadcastReceiver() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An auto-off broadcast unchecks the switch and applies the off state through
                    // onToggleClicked.
                    switchEnabled = false;
                    switchButton.setChecked(switchEnabled);
                    onToggleClicked();
                }
            };
            registerReceiver(offFlashAfterTmoutReceiver, new IntentFilter("com.velronor.updatebroadcast"));
        }

        batteryLevelReceiver = new BroadcastReceiver() {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Example: level 42 of scale 100 gives 42.0, shown as "42%" with the bat50 icon,
                // since it is above 20 but not above 50.
                float batteryPct = level / (float) scale;
                batteryPct *= 100;

                String batLvlPct = String.format("%d", (long) (batteryPct));

                batLevelTv.setText(batLvlPct + "%");

                if (batteryPct > 85.0f) batLevelImg.setImageResource(R.mipmap.bat100);
                else if (batteryPct > 50.0f) batLevelImg.setImageResource(R.mipmap.bat80);
                else if (batteryPct > 20.0f) batLevelImg.setImageResource(R.mipmap.bat50);
                else batLevelImg.setImageResource(R.mipmap.bat_min);
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once.
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The FLAG_NO_CREATE lookup finds an already pending alarm, which is then left alone rather
     * than pushed back; onToggleClicked's off branch cancels both alarm and PendingIntent so the
     * next lookup finds nothing.
     */
    public void setCancelAlarm () {
        if (offIntervalInMinutes <= 60) {
            boolean alarmUp = (PendingIntent.getBroadcast(this, 0, new Intent(this,
                    AutoOffAlarmReceiver.class),
                    PendingIntent.FLAG_NO_CREATE) != null);
            if (alarmUp) return;

            Intent intent = new Intent(this, AutoOffAlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
            AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // The int product stays small: at most 60 * 60 * 1000 = 3600000 ms. Below KitKat
                // set is used, up to API 22 setExact for an exact time, and from API 23
                // setExactAndAllowWhileIdle so the alarm also fires in Doze.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pi);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pi);
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offIntervalInMinutes * 60 * 1000, pi);
            }
        }
    }


    @Override
    public void onDestroy() {
        if (billingProcessor != null)
            billingProcessor.release();
        if (mediaPlayer != null) mediaPlayer.release();

        super.onDestroy();
        // The position is normalised before saving while keeping the mode: 2830 % 11 = 3, stored
        // as 2819.
        prefs.edit().putInt("svd_pos", LAST_SELECTED_POS%11+2816).apply();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener and receivers registered in onResume are removed here, so nothing reacts
        // while paused.
        switchButton.setOnCheckedChangeListener(null);
        bus.unregister(this);
        if ( offFlashAfterTmoutReceiver != null ) unregisterReceiver(offFlashAfterTmoutReceiver);
        unregisterReceiver(batteryLevelReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // The service survives only when the torch is on and persistence is set; otherwise leaving
        // the screen turns the torch off.
        if (!(switchEnabled && persist)) {
            stopService(new Intent(this, TorchService.class));
        }

    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("auto_on")) {
            autoOn = sharedPreferences.getBoolean(key, false);
        } else if (key.equals("persistence")) {
            persist = sharedPreferences.getBoolean(key, false);
            // A persistence change is forwarded on the bus as a PersistenceChangeEvent.
            bus.post(new PersistenceChangeEvent(persist));

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void processPermissionResults() {
        // A denial with no rationale left means the system will not ask again, so only the app's
        // system settings page can grant it, and the dialog opens that page.
        if (cameraPermissionDenied &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle(R.string.permissions);
            builder.setMessage(R.string.content_camera_permission_denied);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String packageName = MainActivity.this.getPackageName();
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + packageName));
                    startActivity(i);
                }
            });
            builder.show();
            switchEnabled = false;
            switchButton.setChecked(switchEnabled);
        } else if (cameraPermissionDenied) {
            switchEnabled = false;
            switchButton.setChecked(switchEnabled);
        } else if (cameraPermissionGranted) {
            switchEnabled = true;
            switchButton.setChecked(switchEnabled);
        }
        // Always applies the current switchEnabled, then clears both flags so one permission
        // answer is acted on once.
        onToggleClicked();
        cameraPermissionDenied = false;
        cameraPermissionGranted = false;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // Anything other than a single granted result counts as a denial, including an
                // empty array from a cancelled request.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionDenied = false;
                    cameraPermissionGranted = true;
                } else {
                    cameraPermissionDenied = true;
                    cameraPermissionGranted = false;
                }
                // Handled at once; the following onResume runs processPermissionResults again, but
                // with the flags already cleared.
                processPermissionResults();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onToggleClicked() {
        // Icon, vibration, tick sound and battery readout follow switchEnabled before the torch
        // itself changes.
        ledIcon.setImageResource(switchEnabled ? R.drawable.ic_led_on : R.drawable.ic_led_off);
        if (vibro) vibe.vibrate(25);
        if (sound) {
            try {
                // A stopped MediaPlayer cannot start again without preparing, so a still-playing
                // tick is released and recreated before start plays it from the beginning.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.sound_tick);
                }
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        batLevelLay.setVisibility(switchEnabled ? View.VISIBLE : View.INVISIBLE);
        // Switching on needs both the switch state and camera permission; any other case runs the
        // off branch.
        if (switchEnabled && PermissionUtils.hasCameraPermissions(this)) {
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startService(new Intent(this, TorchService.class));
            // The timer starts before the alarm is set and the on event carries the current mode.
            startOffTimer();
            setCancelAlarm();
            bus.post(new ToggleRequestEvent2(true, persist, (LAST_SELECTED_POS % 11)));
        } else {
            resetOffTimer();
            // The pending auto-off alarm goes with the timer, so the next switch-on sets a new one.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, AutoOffAlarmReceiver.class), 0);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            // Cancelling the PendingIntent itself makes setCancelAlarm's FLAG_NO_CREATE lookup
            // return null on the next switch-on.
            pi.cancel();
            this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bus.post(new ToggleRequestEvent2(false, persist, (LAST_SELECTED_POS % 11)));
        }
    }

    // shows the shutdown error to the user and closes the activity
    @Subscribe
    public void onShutdownEvent(ShutdownEvent e) {
        Toast.makeText(this, e.getError(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Produce
    public ToggleRequestEvent2 produceToggleRequestEvent() {
        // Before a position is loaded, -1 is treated as position 1; otherwise the mode is the
        // position % 11.
        int curPos = (LAST_SELECTED_POS == -1) ? 1 : LAST_SELECTED_POS;
        int CURR_MODE = (curPos % 11);
        ToggleRequestEvent2 event = new ToggleRequestEvent2(switchEnabled, persist, CURR_MODE);
        // Marks the event as produced for the bus, not sent by a user action.
        event.setProduced(true);
        return event;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void animationComplete() {
        // At the end of the countdown the timer is rebuilt, the torch turned off and the switch
        // re-enabled.
        rebuildTimer();
        flashLightOff();
        switchButton.setEnabled(true);
    }

    @Override
    public void timerTick(long tickUpdateInMillis) {
        Log.i("Time left",String.valueOf(tickUpdateInMillis));

        // Example: 185000 ms gives 3 minutes and 185 seconds, 185 - 180 = 5, shown as "03:05".
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(tickUpdateInMillis);
        long millis = TimeUnit.MILLISECONDS.toSeconds(tickUpdateInMillis);
        if (minutes > 0) {
            millis = millis - (minutes * 60);
        }

        offTimeTv.setText(
                String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(tickUpdateInMillis),
                        millis));

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onTimerReset() {
        // After a reset a fresh timer is built, so the next startOffTimer finds one in INITIALIZED
        // state.
        rebuildTimer();
        flashLightOff();
    }

    /**
     * Clears "last_on" so no later launch resumes this timer, then builds a full-length timer in
     * the INITIALIZED state that startOffTimer needs.
     */
    private void rebuildTimer() {
        prefs.edit().putLong("last_on", 0).apply();
        OLD_TIMER_NOT_ENDED = false;
        mLinearTimer = new LinearTimer.Builder()
                .linearTimerView(linearTimerView)
                .duration( offIntervalInMinutes * 60L * 1000L)
                .timerListener(this)
                .getCountUpdate(3, 1000L)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startOffTimer() {
        // Above 60 minutes no countdown runs and the infinity sign is shown instead.
        if (offIntervalInMinutes > 60) {
            offTimeTv.setText("\u221E");
        } else if (mLinearTimer.getState() == LinearTimerStates.INITIALIZED) {
            try {
                mLinearTimer.startTimer();
                // "last_on" is written only for a fresh timer; a timer resumed in ghost mode keeps
                // its first start time so the remaining time stays correct across launches.
                if ( !(persist && OLD_TIMER_NOT_ENDED) ) prefs.edit().putLong("last_on", System.currentTimeMillis()).apply();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void resetOffTimer() {
        // Only an ACTIVE timer is paused and reset, and "last_on" is cleared; an
        // IllegalStateException from the timer is printed.
        if (offIntervalInMinutes > 60) {
            offTimeTv.setText("\u221E");
        } else if (mLinearTimer != null && mLinearTimer.getState() == LinearTimerStates.ACTIVE) {
            try {
                mLinearTimer.pauseTimer();
                mLinearTimer.resetTimer();
                prefs.edit().putLong("last_on", 0).apply();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void flashLightOn() {
        // Uses the first camera id; the torch changes only on API 23 and later, while the status
        // and icon change on any level; a CameraAccessException leaves both unchanged.
        CameraManager mCameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
        String mCameraId = "";
        try {
            mCameraId = mCameraManager.getCameraIdList()[0];
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                mCameraManager.setTorchMode(mCameraId,true);
            flashLightStatus = true;
            ledIcon.setImageResource(R.drawable.ic_led_on);
        } catch (CameraAccessException e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void flashLightOff() {
        // Mirrors flashLightOn with the torch set to false.
        CameraManager mCameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
        String mCameraId = "";
        try {
            mCameraId = mCameraManager.getCameraIdList()[0];
            // setTorchMode needs API 23, as in flashLightOn.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                mCameraManager.setTorchMode(mCameraId,false);
            flashLightStatus = false;
            ledIcon.setImageResource(R.drawable.ic_led_off);
        } catch (CameraAccessException e) {
        }
    }

    public void initAdmobFullAd()
    {
        // The interstitial is loaded again whenever one is closed, so a fresh one is ready for the
        // next button press.
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
        mInterstitialAdMob.setAdUnitId(sp.getinterstrial());
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });

    }

    public void loadAdmobAd()
    {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());

    }

    public  void  showAdmobInterstitial()
    {
        // Shown only when loaded; otherwise the button's action proceeds without an ad.
        if (mInterstitialAdMob!=null && mInterstitialAdMob.isLoaded())
        {
            mInterstitialAdMob.show();
        }
    }
    public void initFBInterstitialAd()
    {
        // Reloaded after each dismissal; errors and other callbacks are ignored.
        interstitialAdFB =new InterstitialAd(this,sp.getFbinterstrial());
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }



        });

    }
    public void loadFBAd()
    {
        interstitialAdFB.loadAd();
    }
    public void showFBInterstitial()
    {
        // Shown only when loaded, as with the AdMob interstitial.
        if (interstitialAdFB!=null && interstitialAdFB.isAdLoaded())
        {
            interstitialAdFB.show();
        }
    }
    private void showBanner() {
        // The banner is built in code, loaded and added to native_ad_container.
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(sp.getbanner());
        LinearLayout container= findViewById(R.id.native_ad_container);
        AdRequest adRequest = new AdRequest.Builder ().build();
        mAdView.loadAd(adRequest);

        container.addView(mAdView);
    }

    private void showFbbanner()
    {
        // The Facebook banner uses a height of 50 and fills the same container.
        adView = new AdView(this,sp.getFbbanner(),com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout container= findViewById(R.id.native_ad_container);
        container.addView(adView);
        adView.loadAd();
    }
}
