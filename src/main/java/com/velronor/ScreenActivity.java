/*
 * Shows a full-screen, always-on light screen whose brightness a vertical seek bar drives.
 * Dragging sets only this window's brightness, and releasing the bar writes the same level to the
 * system brightness setting. Each resume schedules an AutoOffAlarmReceiver alarm after the stored
 * off_tout minutes and registers a receiver that closes the screen on the close-screen broadcast;
 * each pause drops that receiver. Leaving through either back control or the back key returns to
 * MainActivity and shows an interstitial, taken from AdMob or Facebook according to the stored ads
 * status.
 */
package com.velronor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class ScreenActivity extends Activity {

    /**
     * Last seek-bar level as a 0.0–1.0 fraction; written while dragging and read on release to set
     * system brightness.
     */
    float BackLightValue ;
    /**
     * Default shared preferences, the source of off_tout; assigned in onCreate, which runs before
     * onResume reads it.
     */
    SharedPreferences prefs;
    /**
     * Created only when the ads status is "0"; otherwise it stays null, which the show method
     * checks.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private AdView adView;
    /**
     * Created only when the ads status is not "0"; otherwise it stays null, which the show method
     * checks.
     */
    private InterstitialAd interstitialAdFB;
    Shareprefernce sp;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Non-null only from an onResume that scheduled the alarm until the next onPause.
     */
    private BroadcastReceiver broadcastReceiver;


    @Override
    public void onResume() {
        super.onResume();
        // Auto-off timeout in minutes
        int offTime = prefs.getInt("off_tout", 5);
        // A timeout above 60 minutes skips both the alarm and the close-screen receiver, so the
        // screen stays until the user leaves.
        if (offTime <=60) {
            //Set Alarm to switch off flashlight
            Intent i = new Intent(this, AutoOffAlarmReceiver.class);
            // Request code 0 with this same intent is the PendingIntent AutoOffAlarmReceiver
            // cancels, and reusing it on each resume makes AlarmManager replace the earlier alarm
            // instead of adding one.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // For the default 5 minutes this gives 300000 ms.
            Integer  miliseconds= 60000*offTime;
            int sdk = android.os.Build.VERSION.SDK_INT;
            if(sdk < Build.VERSION_CODES.KITKAT) {
                // Below KitKat, set already fires at the exact time.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +miliseconds, sender);
            } else if ((sdk >= Build.VERSION_CODES.KITKAT) && (sdk < Build.VERSION_CODES.M)) {
                // From KitKat on, set may be batched and delayed, so setExact keeps the timeout
                // precise.
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + miliseconds, sender);
            } else if (sdk >= Build.VERSION_CODES.M) {
                // From Marshmallow on, setExactAndAllowWhileIdle also lets the alarm fire while
                // the device is in Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + miliseconds, sender);
            }

            //Register to receive close screen broadcast event
            broadcastReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Close the activity
                    finish();
                }
            };
            // Finishes this activity when "com.velronor.closescreen" is broadcast.
            registerReceiver(broadcastReceiver, new IntentFilter("com.velronor.closescreen"));
        }
    }

    /**
     * Unregisters the close-screen receiver, which the next onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers resumes that skipped registration, and clearing the field stops a
        // later pause from unregistering twice.
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Button bttn_back = findViewById(R.id.back_button);

        sp=new Shareprefernce(this);
        // The app id comes from stored preferences, so the ad SDK uses whatever id was saved
        // there.
        MobileAds.initialize(this, sp.getappid());
        // Only "0" selects AdMob; any other value, including the empty default, selects Facebook.
        if(sp.getStatus().equals("0")){
            initAdmobFullAd();
            loadAdmobAd();
        }else {
            initFBInterstitialAd();
            loadFBAd();
        }

        boolean isFlashAvailable = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);

        // Without a camera flash, a settings button appears and the back button gets the
        // screen-off drawable.
        if (!isFlashAvailable) {
            //If device has no camera flash then display following
            Button bttn_sttngs = findViewById(R.id.bttn_sttngs_screen);
            bttn_sttngs.setVisibility(View.VISIBLE);
            bttn_sttngs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing first removes this screen from the back stack, and the zero
                    // transition switches screens without animation.
                    finish();
                    Intent i = new Intent(ScreenActivity.this, SttngsActivity.class);
                    startActivity(i);
                    ScreenActivity.this.overridePendingTransition(0, 0);
                }
            });

            bttn_back.setBackgroundResource(R.drawable.screen_off_button);
        }

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // KitKat is the first level with the immersive flag.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
            // Hides the status and navigation bars, with the layout flags letting content draw
            // beneath them without resizing.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // The back button and the linear layout behave the same: return to MainActivity, then show
        // the chosen interstitial if one has loaded.
        bttn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
                if(sp.getStatus().equals("0")){
                    showAdmobInterstitial();
                }else {
                    showFBInterstitial();
                }
            }
        });
        LinearLayout linearLayout = findViewById(R.id.bttn_linearlay);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
                if(sp.getStatus().equals("0")){
                    showAdmobInterstitial();
                }else {
                    showFBInterstitial();

                }
            }
        });

        VerticalSeekBar seekBar= findViewById(R.id.vertical_seekbar);
        int result=0;
        try {
           // System brightness runs 0–255; if the setting cannot be read, result stays 0 and the
           // bar starts at the bottom.
           result = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
         // Scales 0–255 to the bar's 0–100, e.g. 128 * 100 / 255 = 50 with integer division.
         int startProgress=(result*100)/255;
        seekBar.setProgress(startProgress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                 // Progress 50 gives 0.5, which changes only this window's brightness and leaves
                 // the system value untouched until release.
                 BackLightValue = progress / 100.0f;
                // set it into attribs
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = BackLightValue;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Converts back to the 0–255 system scale on release, e.g. 0.5 * 255 = 127.5,
                // truncated to 127.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        (int) (BackLightValue *255));


            }
        });

    }


    /**
     * Starts MainActivity with sttngs_back set to true, suppresses the transition animation and
     * finishes this screen.
     */
    public void backToMain(){

        Intent sttngs_intent=new Intent();
        sttngs_intent.putExtra("sttngs_back",true);
        sttngs_intent.setClass(ScreenActivity.this,MainActivity.class);
        startActivity(sttngs_intent);
        ScreenActivity.this.overridePendingTransition(0, 0);
        ScreenActivity.this.finish();


    }

    /**
     * Runs the same return to MainActivity as the on-screen controls, then shows the interstitial
     * picked by the ads status.
     */
    @Override
    public void onBackPressed() {
        backToMain();
        super.onBackPressed();
        if(sp.getStatus().equals("0")){
            showAdmobInterstitial();
        } else {
            showFBInterstitial();

        }
    }


    //Admob FULL ADS
    //Initialize Admob Full Ads
    public void initAdmobFullAd() {
        // Builds the AdMob interstitial from the stored unit id; reloading in onAdClosed means a
        // new ad is ready for the next time the user leaves.
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(ScreenActivity.this);
        mInterstitialAdMob.setAdUnitId(sp.getinterstrial());
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                loadAdmobAd();

            }
        });

    }

    //Admob FULL ADS
    //load Full Ad
    public void loadAdmobAd(){
        // Needs initAdmobFullAd to have run first, since it uses the interstitial created there.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    //Admob FULL ADS
    //Show Full Ad at back button click
    public void showAdmobInterstitial() {
        // Shows nothing if the ad was never created or has not finished loading.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }



    //FB FULL ADS
    //Initialize Facebook Full Ads
    public void initFBInterstitialAd() {
         // Builds the Facebook interstitial from the stored placement id; reloading on dismissal
         // prepares the next ad.
         interstitialAdFB = new InterstitialAd(ScreenActivity.this, sp.getFbinterstrial());
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed
                loadFBAd();

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }
        });

    }

    //FB FULL ADS
    //load Full Ad
    public void loadFBAd() {
        // Needs initFBInterstitialAd to have run first, since it uses the interstitial created
        // there.
        interstitialAdFB.loadAd();
    }

    //FB FULL ADS
    //Show Full Ad at back button click
    public void showFBInterstitial() {
        // Shows nothing if the ad was never created or has not finished loading.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

}
