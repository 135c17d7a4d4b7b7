/*
 * Shows a splash screen that asks once for EULA acceptance, then waits a fixed time for ads to
 * load before showing a native or interstitial ad and opening the app's main activity. onCreate
 * inflates the layout, looks up views and calls initViews, which wires the skip controls and
 * either starts loadingProcess at once or waits for the continue button. Only after that does
 * onCreate ask the subclass for SplashOptions and build and load the ad inflaters. The delayed
 * showSplashAd picks which loaded ad to show. Ad clicks, interstitial dismissal, skip taps and the
 * no-ad case all end in startMainActivity.
 */
package com.brasavan.splashad;

import ad.inflater.Channel;
import ad.inflater.interstitial.GenericInterstitialAd;
import ad.inflater.interstitial.InterstitialAdInflater;
import ad.inflater.interstitial.InterstitialAdInflaterListener;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterListener;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.NativeAdInflaterViewListener;
import ad.inflater.nativead.template.NativeTemplate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.consent.ConsentUtil;

import com.bralevex.boom.Boom;

/**
 * Subclasses supply initSplashOptions and may override getLayoutName and willSkipAd. The views
 * looked up here are dereferenced without null checks, so the layout needs every zimba_ id used.
 */
public abstract class BaseSplashAdActivity extends Activity {

    public ViewGroup splashAdView;
    public ProgressBar loadingBar;
    public Button continueButton;
    public TextView agreeText;
    public TextView countdownText;
    public TextView skipAdsText;
    public View skipButton;
    public NativeAdInflaterView nativeAdContainer;
    public NativeAdInflater nativeAdInflater;
    public InterstitialAdInflater interstitialAdInflater;
    public View splashView;

    /**
     * Private preferences file "app_eula"; its user_accept_eula flag, once set by the continue
     * button, makes later launches skip the agreement step.
     */
    public SharedPreferences eula;
    public Boom boom;
    /**
     * Null until initSplashOptions returns, which happens after initViews. It is read only later,
     * in the delayed showSplashAd and in startMainActivity.
     */
    public SplashOptions splashOptions;

    /**
     * Called once the EULA is accepted. The 5000 ms delay is all the time the ads requested in
     * onCreate get to load. showSplashAd checks isAdLoaded and moves on when neither is ready yet.
     * A splash already left through a skip control shows nothing.
     */
    public void loadingProcess() {
        loadingBar.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);
        // Handler() binds to the current thread's looper, here the main thread, so showSplashAd
        // runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showSplashAd();
                }
            }
        }, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layoutName = getLayoutName();
        // Covers a subclass override that returns null or empty by falling back to the default
        // layout name.
        if(TextUtils.isEmpty(layoutName)){
            layoutName = "zimba_splash_activity";
        }
        boom = Boom.bind(this, layoutName);
        // Must be set before initViews, which reads the EULA flag.
        eula = getSharedPreferences("app_eula", MODE_PRIVATE);

        splashAdView = boom.findViewById("zimba_splash_ad_view");
        nativeAdContainer = boom.findViewById("zimba_container_ad_view");
        splashView = boom.findViewById("zimba_splash_view");

        // Runs before splashOptions exists. When the EULA is already accepted, the 5000 ms wait
        // therefore starts before the ad loads below are requested.
        initViews();

        splashOptions = initSplashOptions();

        if (splashOptions != null) {
            if (splashOptions.getNativeAdOptions() != null) {
                // Both ads use placement name "splash"; the native ad renders into
                // nativeAdContainer with the INFEED_3_NEW template.
                nativeAdInflater = splashOptions.getNativeAdOptions()
                        .setAdPlacementName("splash")
                        .setNativeTemplate(NativeTemplate.INFEED_3_NEW)
                        .setAdView(nativeAdContainer, new NativeAdInflaterViewListener() {
                            @Override
                            public void loadBanner(String url, ImageView imageView) {
                            }

                            @Override
                            public void loadIcon(String url, ImageView imageView) {
                            }

                            @Override
                            public void loadAdChoice(String url, ImageView imageView) {
                            }
                        })
                        .setListener(new NativeAdInflaterListener() {
                            @Override
                            public void onAdLoaded(GenericNativeAd nativeAd) {
                            }

                            @Override
                            public void onAdImpression(GenericNativeAd nativeAd) {
                            }

                            @Override
                            public void onAdFailedToLoad(GenericNativeAd nativeAd, Channel errorChannel, String errorMessage, int errorCode) {
                            }

                            // Tapping the native ad leaves the splash; the isFinishing check in
                            // startMainActivity keeps a later skip tap from opening the main
                            // activity a second time.
                            @Override
                            public void onAdClicked(GenericNativeAd nativeAd) {
                                startMainActivity();
                            }
                        }).build();
                nativeAdInflater.load();
            }
            if(splashOptions.getInterstitialAdOptions() != null){
                interstitialAdInflater = splashOptions.getInterstitialAdOptions().setAdPlacementName("splash")
                        .setListener(new InterstitialAdInflaterListener(){

                            @Override
                            public void onAdLoaded(GenericInterstitialAd genericInterstitialAd) {

                            }

                            @Override
                            public void onAdFailedToLoad(GenericInterstitialAd genericInterstitialAd, Channel channel, String errorMessage, int errorCode) {

                            }

                            @Override
                            public void onAdImpression(GenericInterstitialAd genericInterstitialAd) {

                            }

                            @Override
                            public void onAdClicked(GenericInterstitialAd genericInterstitialAd) {
                                startMainActivity();
                            }

                            // Dismissing the interstitial is the normal exit after showSplashAd
                            // has shown it.
                            @Override
                            public void onAdDismissed(GenericInterstitialAd genericInterstitialAd) {
                                startMainActivity();
                            }
                        })
                        .build();
                interstitialAdInflater.load();
            }
        }

    }

    /**
     * Default layout name; the same value is the fallback in onCreate.
     */
    public String getLayoutName(){
        return "zimba_splash_activity";
    }

    public abstract SplashOptions initSplashOptions();

    /**
     * Opens the main activity once: a splash that is already finishing opens nothing. Without
     * options there is no main class, so the splash only closes. Any exception is printed and the
     * splash stays open.
     */
    public void startMainActivity() {
        // Stops a second launch when, for example, an interstitial click is followed by its
        // dismissal, both of which call this method.
        if (isFinishing()) {
            return;
        }
        try {
            if (splashOptions != null) {
                Intent intent = new Intent(this, splashOptions.getMainClass());
                startActivity(intent);
            }
            finish();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Needs boom and eula already set; it resolves the controls, resets them to hidden and
     * branches on the stored EULA flag.
     */
    public final void initViews() {
        continueButton = boom.findViewById("zimba_btn_continue");
        agreeText = boom.findViewById("zimba_txt_agree");
        loadingBar = boom.findViewById("zimba_loading_bar");
        countdownText = boom.findViewById("zimba_txt_countdown");
        skipAdsText = boom.findViewById("zimba_txt_skip_ads");
        skipButton = boom.findViewById("zimba_btn_skip");

        // Starts from a hidden state, so only the EULA branch below decides which of these appear.
        loadingBar.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });
        skipAdsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });


        // A missing key counts as not accepted, so a first launch shows the continue button and
        // agreement text.
        boolean isEulaAccepted = eula.getBoolean("user_accept_eula", false);
        if (isEulaAccepted) {
            loadingProcess();
        } else {
            loadingBar.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            agreeText.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored before loading begins, so the next launch takes the
                    // accepted branch.
                    eula.edit().putBoolean("user_accept_eula", true).apply();
                    loadingProcess();
                }
            });

            // Fills agreeText with the consent wording, only on the branch where that text is
            // visible.
            ConsentUtil.setConsentAgreementTextView(this, agreeText);
        }
    }

    /**
     * The splash type sets the ad order. INTERSTITIAL tries the interstitial, then the native ad.
     * NATIVE tries them the other way round. If neither is loaded yet, the main activity opens.
     * willSkipAd returning true, or null options, goes straight to the main activity. For REWARDED
     * or a null type neither branch runs, so nothing here leaves the splash.
     */
    public final void showSplashAd() {
        if (!willSkipAd() && splashOptions != null) {
            if (SplashOptions.Type.INTERSTITIAL == splashOptions.getType()) {

                boolean shownSplashAd = false;
                shownSplashAd = showInterstitialAd();
                if (!shownSplashAd) {
                    shownSplashAd = showNativeAd();
                }

                if (!shownSplashAd) {
                    startMainActivity();
                }
            } else if (SplashOptions.Type.NATIVE == splashOptions.getType()) {
                boolean shownSplashAd = false;
                shownSplashAd = showNativeAd();
                if (!shownSplashAd) {
                    shownSplashAd = showInterstitialAd();
                }
                if (!shownSplashAd) {
                    startMainActivity();
                }
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * Returns true only when an interstitial has finished loading; showing it hands the exit to
     * the listener's onAdDismissed or onAdClicked.
     */
    public final boolean showInterstitialAd(){
        if (interstitialAdInflater != null && interstitialAdInflater.isAdLoaded()) {
            interstitialAdInflater.show();
            return true;
        }
        return false;
    }

    /**
     * Swaps the splash view for the ad view and hides both skip controls for a 6000 ms countdown,
     * leaving an ad click as the only exit until it ends.
     */
    public final boolean showNativeAd(){
        if (nativeAdInflater != null && nativeAdInflater.isAdLoaded()) {
            splashView.setVisibility(View.GONE);
            splashAdView.setVisibility(View.VISIBLE);

            skipAdsText.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);

            new CountDownTimer(6000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left by integer division, e.g. 4999 ms displays "4";
                    // ticks come every 1000 ms.
                    countdownText.setText(millisUntilFinished / 1000 + "");
                }

                // Brings back both skip controls, whose click handlers open the main activity.
                public void onFinish() {
                    skipAdsText.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }.start();
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses; returning true sends showSplashAd straight to startMainActivity even
     * when an ad is loaded.
     */
    public boolean willSkipAd() {
        return false;
    }

    /**
     * Empty override, so the back key cannot leave the splash; every exit goes through
     * startMainActivity.
     */
    @Override
    public void onBackPressed() {
    }
}
