/*
 * Settings screen that loads flags and an auto-off timeout from the default shared preferences,
 * shows them as checkboxes and dialogs, and writes each change back at once with apply(). In
 * onCreate a status string from the Shareprefernce helper picks one ad network: "0" sets up an
 * AdMob banner and interstitial, and any other value sets up the Facebook ones. Later taps on the
 * auto-on, ghost and vibration rows show that network's interstitial, but only if it has loaded. A
 * separate shake dialog reads a threshold from settings.txt through Global and writes it back; a
 * successful save restarts MainActivity. The home arrow and the back key both leave through
 * backToMain.
 */
package com.velronor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.util.PrefsUtil;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class SttngsActivity extends AppCompatActivity {

    /**
     * Used only for a 25 ms pulse when vibration feedback is switched on.
     */
    private Vibrator vibe;
    /**
     * Preference values read once in onCreate to set the checkboxes; the listeners write to prefs
     * directly and leave these fields unchanged.
     */
    boolean autoOn, persist, vibro, sound;
    /**
     * Tick player: created in onCreate only when sound is on, rebuilt by the sound checkbox and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    /**
     * Subtitle of the auto-off row, rewritten by onCreate and by the dialog in setOffInterval.
     */
    private TextView offTimerSub;
    /**
     * Minutes from 1 to 61, where 61 is shown as "∞"; the initial 1 is replaced in onCreate by
     * "off_tout", whose default is 5.
     */
    private int currOffToutInMin = 1;
    /**
     * Supplies the ad unit ids and the status string that selects the ad network.
     */
    Shareprefernce sp;
    /* Facebook and Admob banner implementation */
    private AdView adView;
    /**
     * Only one network's ad objects are created, so the other network's fields stay null; the show
     * methods check for null.
     */
    private com.google.android.gms.ads.AdView mAdView;
    /* Facebook and Admob Interstitial implementation */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;
    /**
     * Reassigned each time the shake dialog opens and read by that dialog's listeners.
     */
    SeekBar seekBar = null;
    TextView textView = null;
    Button save_btn;
    RelativeLayout shake_platte;

    /**
     * Sends the toolbar up arrow through backToMain so it leaves the same way as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            backToMain();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        shake_platte=findViewById(R.id.shake_platte);
        sp = new Shareprefernce(SttngsActivity.this);
        MobileAds.initialize(SttngsActivity.this, sp.getappid());
        // Loading the interstitial here gives it time to be ready before the first row tap.
        if (sp.getStatus().equals("0")) {
            initAdmobFullAd();
            loadAdmobAd();
            showBanner();
        } else {
            initFBInterstitialAd();
            loadFBAd();
            showFbbanner();
        }
        // Both steps are null-guarded, so a missing toolbar or action bar skips them instead of
        // crashing.
        if (toolbar != null) toolbar.setTitle(R.string.action_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        final AppCompatCheckBox autoOnCheckBox = findViewById(R.id.cb_auto_on);
        final AppCompatCheckBox foregroundCheckBox = findViewById(R.id.cb_foreground);
        final AppCompatCheckBox vibroCheckBox = findViewById(R.id.cb_vibro);
        final AppCompatCheckBox soundCheckBox = findViewById(R.id.cb_sound);
        offTimerSub = findViewById(R.id.offtimer_dscrptn);
        RelativeLayout vibroRow = findViewById(R.id.sttng_vibro);
        RelativeLayout autoOnRow = findViewById(R.id.sttng_auto_on);
        RelativeLayout ghostRow = findViewById(R.id.sttng_ghost);

        // The auto-on and ghost rows get click handlers only on devices with a camera flash;
        // otherwise they are hidden, but their checkboxes are still set up and listened to below.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            autoOnRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle() fires the checked-change listener attached further down, which
                    // persists the new value; the interstitial shows only if one has loaded.
                    autoOnCheckBox.toggle();
                    if (sp.getStatus().equals("0")) {
                        showAdmobInterstitial();
                    } else {
                        showFBInterstitial();
                    }
                }
            });
            ghostRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    foregroundCheckBox.toggle();
                    if (sp.getStatus().equals("0")) {
                        showAdmobInterstitial();
                    } else {
                        showFBInterstitial();
                    }
                }
            });
        } else {
            autoOnRow.setVisibility(View.GONE);
            ghostRow.setVisibility(View.GONE);
        }

        vibroRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibroCheckBox.toggle();
                if (sp.getStatus().equals("0")) {
                    showAdmobInterstitial();
                } else {
                    showFBInterstitial();
                }
            }
        });
        shake_platte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds and shows a dialog for the shake threshold, which is stored in
                // settings.txt rather than in shared preferences.
                ViewGroup viewGroup = findViewById(android.R.id.content);
                //then we will inflate the custom alert dialog xml that we created
                View dialogView = LayoutInflater.from(SttngsActivity.this).inflate(R.layout.activity_shake, viewGroup, false);
                //Now we need an AlertDialog.Builder object
                AlertDialog.Builder builder = new AlertDialog.Builder(SttngsActivity.this);
                //setting the view of the builder to our custom view that we already inflated

                builder.setView(dialogView);
                // The stored text may end in "f"; the code strips it, parses a float and truncates
                // it, so "12.5f" gives progress 12, while the label shows the raw text until the
                // slider moves.
                String str = Global.loadFile(getApplicationContext(), "settings.txt");
                seekBar = dialogView.findViewById(R.id.skbThreshold);
                seekBar.setProgress((int)Float.parseFloat(str.replace("f", "")));
                textView = dialogView.findViewById(R.id.tvThresholdValue);
                textView.setText(str);
                ImageView img = dialogView.findViewById(R.id.ivShakeGif);
                Glide.with(getApplicationContext())
                        .load(R.drawable.chopflashlight)
                        .into(img);
                // The dialog is created before the save button is wired so that the button's
                // listener can dismiss it.
                final AlertDialog alertDialog = builder.create();
                save_btn=dialogView.findViewById(R.id.save_btn);
                save_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getApplicationContext(),"Check",Toast.LENGTH_LONG).show();
                        // Progress is saved as a plain integer string such as "12", with no "f".
                        // On success the code opens MainActivity and finishes; on failure it only
                        // logs, and the dialog stays open.
                        if(Global.saveFile(getApplicationContext(), "settings.txt", "" + seekBar.getProgress())){
                            Log.i("Flashlight_saveSettings", "File Saved Successfully");
                            startActivity(new Intent(SttngsActivity.this, MainActivity.class));
                            alertDialog.dismiss();
                            finish();
                        }
                        else{
                            Log.e("Flashlight_saveSettings", "Error while saving file");
                        }
                    }
                });
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Keeps the label in step with the slider while it is dragged.
                        textView.setText("" + i);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                //finally displaying the alert dialog
                alertDialog.show();

            }
        });

        // Defaults: auto-on, persistence and vibration on, sound off, timeout 5 minutes.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoOn  = prefs.getBoolean("auto_on", true);
        persist = prefs.getBoolean("persistence", true);
        sound   = prefs.getBoolean("sound_pref", false);
        vibro   = prefs.getBoolean("vibro_fback", true);
        currOffToutInMin = prefs.getInt("off_tout", 5);

        // The boxes are checked before their listeners are attached, so restoring state neither
        // writes prefs nor triggers the vibration or tick.
        autoOnCheckBox.setChecked(autoOn);
        foregroundCheckBox.setChecked(persist);
        vibroCheckBox.setChecked(vibro);
        soundCheckBox.setChecked(sound);

        // The player is prepared ahead of time only when sound is already enabled.
        if (sound){
            mediaPlayer = MediaPlayer.create(this, R.raw.sound_tick);
        }

        final String baseDscrptn = getString(R.string.auto_off_dscrptn);
        final String addon       = getString(R.string.minutes);
        // For example, 5 shows as the description followed by "5" and the minutes word; 61 shows
        // "∞" in place of the number.
        offTimerSub.setText(baseDscrptn + " " + (currOffToutInMin == 61 ? "∞" : currOffToutInMin + "") + " " + addon);

        autoOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new auto-on state as soon as it changes.
                prefs.edit().putBoolean("auto_on", isChecked).apply();
                Bundle item = new Bundle();
                item.putString("item_id", "cb_auto_on");
                item.putString("item_name", "AutoON");
                item.putString("content_type", "checkbox");
            }
        });

        foregroundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("persistence", isChecked).apply();
                Bundle item = new Bundle();
                item.putString("item_id", "cb_foreground");
                item.putString("item_name", "GhostMode");
                item.putString("content_type", "checkbox");
            }
        });

        vibroCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("vibro_fback", isChecked).apply();
                // A 25 ms pulse confirms the change, and only when turning vibration on.
                if (isChecked){
                    vibe.vibrate(25);
                }
            }
        });

        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("sound_pref", isChecked).apply();

                // On enabling, any old player is stopped if it is playing and then released, and a
                // fresh one plays the tick as confirmation; disabling leaves the player until
                // onDestroy.
                if (isChecked){

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(SttngsActivity.this, R.raw.sound_tick);
                    } else {
                        if (mediaPlayer != null) mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(SttngsActivity.this, R.raw.sound_tick);
                    }

                    mediaPlayer.start();
                }

                Bundle item = new Bundle();
                item.putString("item_id", "cb_sound");
                item.putString("item_name", "Sound");
                item.putString("content_type", "checkbox");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens a slider dialog for the auto-off timeout. The View parameter fits the android:onClick
     * handler signature but is never read.
     */
    public void setOffInterval(final View v){
        final AlertDialog.Builder dlg = new AlertDialog.Builder(SttngsActivity.this, R.style.MyAlertDialogStyle);
        final View offToutLayout = getLayoutInflater().inflate(R.layout.dialog_off_tout, null);
        dlg.setView(offToutLayout);

        final AppCompatSeekBar seekBar = offToutLayout.findViewById(R.id.tmout_seekbar);
        final TextView timerValue = offToutLayout.findViewById(R.id.tv_custom_tmout);
        // A max of 60 gives progress 0..60, which maps to minutes 1..61; the top slot, 61, stands
        // for no timeout.
        seekBar.setMax(60);

        // currOffToutInMin equals max + 1 (61) only for the unlimited setting, which is shown as
        // "∞".
        if (currOffToutInMin != seekBar.getMax() + 1){
            timerValue.setText(currOffToutInMin + " " + getString(R.string.minutes));
        } else {
            timerValue.setText("∞");
        }

        // Minutes map to progress minus one, so 5 minutes places the thumb at 4.
        seekBar.setProgress(currOffToutInMin - 1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 1 to get minutes; progress 60 becomes 61 and shows "∞".
                int prog = progress + 1;
                if (prog != seekBar.getMax() + 1){
                    final String addon = getString(R.string.minutes);
                    timerValue.setText("" + (prog + " " + addon));
                } else {
                    timerValue.setText("∞");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        dlg.setTitle(getString(R.string.auto_off_title));
        dlg.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is committed only on the positive button; Back closes the dialog
                // without changes. Progress 60 stores 61.
                currOffToutInMin = seekBar.getProgress() + 1;
                prefs.edit().putInt("off_tout", currOffToutInMin).apply();
                String addon = getString(R.string.auto_off_dscrptn) + " " + (currOffToutInMin == 61 ? "∞" : currOffToutInMin + "") + " ";
                addon += getString(R.string.minutes);
                offTimerSub.setText(addon);
            }
        });
        dlg.setNegativeButton(R.string.back, null);
        dlg.create().show();
    }

    /**
     * Single-choice list with the stored index checked (default 0); tapping an entry saves its
     * index and closes the dialog, and OK just closes it.
     */
    public void setPalette(final View v){
        final AlertDialog.Builder dlg = new AlertDialog.Builder(SttngsActivity.this, R.style.MyAlertDialogStyle);
        dlg.setTitle(R.string.palette_title);
        dlg.setSingleChoiceItems(PrefsUtil.getPaletteNamesArray(), prefs.getInt("palette", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putInt("palette", which).apply();
                dialog.dismiss();
            }
        });

        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.show();
    }

    /**
     * Starts MainActivity with extra "sttngs_back" set to true, turns off the transition animation
     * with (0, 0) and finishes this activity.
     */
    public void backToMain(){
        Intent back = new Intent();
        back.putExtra("sttngs_back", true);
        back.setClass(SttngsActivity.this, MainActivity.class);
        SttngsActivity.this.startActivity(back);
        SttngsActivity.this.overridePendingTransition(0, 0);
        SttngsActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backToMain();
    }

    /**
     * Frees the tick player if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) mediaPlayer.release();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    /**
     * The AdMob interstitial reloads itself after each close so a later row tap can show it again.
     */
    public void initAdmobFullAd() {
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(SttngsActivity.this);
        mInterstitialAdMob.setAdUnitId(sp.getinterstrial());
        mInterstitialAdMob.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }
        });
    }
    public void loadAdmobAd() {
        // Called only on the AdMob path, after initAdmobFullAd has created the ad.
        AdRequest mRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(mRequest);
    }
    /**
     * Does nothing if the ad is not loaded yet; the request is not queued.
     */
    public void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Facebook counterpart of initAdmobFullAd; a dismissed ad triggers a reload.
     */
    public void initFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, sp.getFbinterstrial());
        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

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
        });
    }
    public void loadFBAd() {
        interstitialAdFB.loadAd();
    }
    /**
     * Like the AdMob version, this skips silently when no ad has loaded.
     */
    public void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Adds a standard-size AdMob banner to native_ad_container and starts loading it.
     */
    private void showBanner(){

        mAdView = new com.google.android.gms.ads.AdView(SttngsActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(sp.getbanner());
        LinearLayout linearLayout = findViewById(R.id.native_ad_container);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        linearLayout.addView(mAdView);

    }
    private void showFbbanner() {
        // Facebook banner 50 dp tall, added to the same container before it loads.
        adView = new AdView(this, sp.getFbbanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
