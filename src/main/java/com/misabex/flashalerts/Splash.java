/*
 * Shows an animated logo and types the app name one character at a time while Unity Ads starts up.
 * When initialization completes, the interstitial placement "video" is loaded, and a successful
 * load sets unityLoad. After 3.5 seconds runLauncher reads that flag. If the ad has loaded it is
 * shown, and Main opens when the ad completes or fails. Otherwise Main opens at once.
 */
package com.misabex.flashalerts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class Splash extends AppCompatActivity implements IUnityAdsInitializationListener {

    // Placement ID of the interstitial ad:
    private final String adUnitId = "video";
    /**
     * Set to true only by onUnityAdsAdLoaded; if loading has not finished by the 3500 ms mark,
     * Main opens without an ad.
     */
    private Boolean unityLoad = false;
    /**
     * Created on the UI thread, so the delayed runLauncher runs there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Initialize Unity Ads:
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);


        ImageView logo = findViewById(R.id.textView1);
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        logo.setVisibility(View.VISIBLE);
        logo.startAnimation(myAnim);
        Typewriter typewriter = findViewById(R.id.textView);
        // 100 ms per character.
        typewriter.setCharacterDelay(100);
        typewriter.animateText(getString(R.string.app_name));

        // Fires once, 3500 ms after onCreate.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runLauncher();
            }
        }, 3500);
    }

    void runLauncher() {
        if (unityLoad) {
            UnityAdsShowOptions adOptions = new UnityAdsShowOptions();
            // Navigation waits for showListener, so this activity stays open while the ad plays.
            UnityAds.show(Splash.this, adUnitId, adOptions, showListener);
        } else {
            Intent intent = new Intent(Splash.this, Main.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * A completed show and a failed show both open Main and finish; the start and click callbacks
     * do nothing.
     */
    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Intent intent = new Intent(Splash.this, Main.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Intent intent = new Intent(Splash.this, Main.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }
    };

    @Override
    protected void onDestroy() {
        // Removes a pending runLauncher, so leaving early does not open Main or an ad later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Implement the IUnityAdsInitializationListener interface methods:
    @Override
    public void onInitializationComplete() {

        // Loading starts only after initialization succeeds.
        UnityAds.load(adUnitId, loadListener);

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Keeps the flag false, so runLauncher opens Main directly.
        unityLoad = false;
    }

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            unityLoad = true ;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            unityLoad = false ;
        }
    };
}
