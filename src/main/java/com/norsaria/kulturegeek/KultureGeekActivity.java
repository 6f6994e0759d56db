/*
 * Abstract base activity that ties the shared ad SDK, a day/night colour switch and toolbar
 * gestures together for its subclasses. onCreate makes this activity the SDK's context and events
 * delegate, builds the swipe detector and looks up the light sensor. onResume then refreshes the
 * remote parameters, repaints the colours, hooks the toolbar touches and registers for sensor
 * events, which onPause undoes. The day/night flag lives in PreferencesManager: both the swipe
 * handler and the sensor handler write it, repaint through initDayOrNightMode and then call the
 * ActionListener hooks. SDK callbacks are forwarded to an optional AdListener.
 */
package com.norsaria.kulturegeek;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.appsfire.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.appsfire.adUnitJAR.sdk.AFAdSDK;
import com.appsfire.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.appsfire.adUnitJAR.sdk.AFNativeAd;
import com.appsfire.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norsaria.kulturegeek.cache.CacheInformation;
import com.norsaria.kulturegeek.client.PlistDataExtractor;
import com.norsaria.kulturegeek.model.Ad;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.ScreenUtils;

/**
 * Being abstract, the class leaves onToolbarClickEvent, setDayModeEvent and setNightModeEvent to
 * each concrete subclass, which the gesture and sensor handlers call after the colours are
 * repainted.
 */
public abstract class KultureGeekActivity extends AppCompatActivity implements AFAdSDKEventsDelegate, ActionListener, SensorEventListener {

    /**
     * Holds at most one listener and stays null until setAdListener is called, so SDK events that
     * arrive earlier are not forwarded to anyone.
     */
    private AdListener								listener;

    /**
     * Instance of Appsfire's AD SDK.
     */
    private AFAdSDK 								adSdk;

    /**
     * Gesture detector
     */
    private GestureDetector							gestureDetector;

    /**
     * Touch listener that forwards toolbar touches to the gesture detector.
     */
    private View.OnTouchListener 					gestureListener;

    /**
     * Manager used to listen the sensor service.
     */
    private SensorManager 							sensorManager;

    /**
     * Light sensor (null if the device has none, so the auto-switch cannot be used).
     */
    private Sensor 									lightSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow every operation on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Hide status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set orientation into portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Initialize AD SDK settings.
        this.adSdk = KultureGeekApplication.getSDK();
        // This registration is undone in finish and onDestroy, and made again in onStart for an
        // activity that comes back to the front. Because this activity is also the events
        // delegate, the SDK callbacks land in the methods below.
        this.adSdk.registerContext(this);
        this.adSdk.setEventsDelegate(this);
        this.adSdk.prepare(this);

        // Intercept the gestures on the toolbar.
        this.gestureDetector = new GestureDetector(this, new SwipeDetector());
        // The toolbar consumes a touch exactly when the detector reports it handled, so the
        // detector's return values decide whether the toolbar keeps receiving the gesture.
        this.gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // Initialize brightness method.
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.adSdk.registerContext(this);
        this.adSdk.setEventsDelegate(this);
        this.adSdk.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh app parameters.
        refreshAppParameters();

        // Apply new-day mode or old night mode.
        initDayOrNightMode();

        // Initialize touch event into toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout must contain R.id.toolbar by the time onResume runs; the same holds for
        // initDayOrNightMode, which also needs R.id.toolbar_drop_down.
        toolbar.setOnTouchListener(this.gestureListener);

        // Check if the device can be used with auto-switch feature.
        if (this.lightSensor != null) {
            // Sensor events only drive the check in onSensorChanged; the registration is paired
            // with the unregister call in onPause, so no events arrive while the activity is
            // paused.
            this.sensorManager.registerListener(this, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Event pause into brightness sensor.
        if (this.lightSensor != null) {
            this.sensorManager.unregisterListener(this, this.lightSensor);
        }
    }

    @Override
    protected void onStop() {
        // The SDK is told about the stop before the framework's own onStop runs.
        this.adSdk.onStop();
        super.onStop();
    }

    @Override
    public void finish() {
        this.adSdk.unRegisterContext(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        this.adSdk.unRegisterContext(this);
        super.onDestroy();
    }

    /**
     * Method unused.
     *
     * @param sensor	The sensor.
     * @param accuracy	The accuracy of sensor
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Method invoked when a sensor event is detected.
     *
     * @param event	Base sensor event
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Apply the automatic-brightness switch only if the user has activated this feature and have paid subscription.
        if (!PreferencesManager.getInstance(this).isAutoNightMode() || !CacheInformation.getInstance(this).isPremium()) {
            // The auto switch needs both the preference and premium status; if either is off,
            // sensor events change nothing.
            return;
        }

        try {
            // The sensor reading in the event is not used; the mode is decided from the system
            // brightness setting instead. For example, a setting of 0 or 1 selects night mode and
            // 2 or more selects day mode.
            float brightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if (brightness <= 1) {
                // This branch runs on every sensor event, so the preference is rewritten, the
                // colours are repainted and the hook is called even when the mode is already
                // night.
                PreferencesManager.getInstance(this).setNightMode(true);
                initDayOrNightMode();
                setNightModeEvent();
            }
            else {
                PreferencesManager.getInstance(this).setNightMode(false);
                initDayOrNightMode();
                setDayModeEvent();
            }
        } catch (Settings.SettingNotFoundException e) {
            // If the brightness setting cannot be read, the mode is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Apply new-day mode or old night mode on activity.
     */
    private void initDayOrNightMode() {
        // Colours come only from the stored flag, so callers must write the preference before
        // calling this. The drop-down view is shown in night mode and hidden in day mode.
        if (PreferencesManager.getInstance(this).isNightMode()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.night_action_bar_bg));
            findViewById(R.id.toolbar_drop_down).setVisibility(View.VISIBLE);
            getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.night_default_screen_bg));
        }
        else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
            getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.default_screen_bg));
            findViewById(R.id.toolbar_drop_down).setVisibility(View.GONE);
        }
    }

    /**
     * Method for displaying the AD interstitial.
     */
    public boolean showInterstitial() {
        boolean result = false;
        // The result is true only when a modal ad of this type is reported available and the
        // request does not throw AFAdAlreadyDisplayedException; in every other case it stays
        // false.
        if (this.adSdk.isAModalAdOfTypeAvailable(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi)) {
            try {
                this.adSdk.requestModalAd(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi, this);
                result = true;
            } catch (AFAdAlreadyDisplayedException e) {

            }
        }
        return result;
    }

    /**
     * Method to get a native ad, or null if none is available.
     */
    public Ad getAdView() {
        Ad adView = null;
        // Returns null both when the SDK reports zero native ads and when it hands back a null ad
        // despite a positive count.
        int nativeAdsCount = AFSDKFactory.getAFAdSDK().numberOfNativeAdsAvailable();
        if (nativeAdsCount > 0) {
            AFNativeAd nativeAd = AFSDKFactory.getAFAdSDK().nativeAd(this);
            if (nativeAd != null) {
                adView = new Ad(nativeAd);
            }
        }
        return adView;
    }

    /**
     * Method used to update the app parameters from the plist data, at most once an hour.
     */
    public void refreshAppParameters() {
        long lastDate = CacheInformation.getInstance(this).getGetLastPlistDataDate();
        // 3600 * 1000 is 3,600,000 ms, one hour. For example, with a last fetch at 10:00 nothing
        // is requested again until after 11:00.
        if ((lastDate + 3600 * 1000) < System.currentTimeMillis()) {
            PlistDataExtractor.getPlistData(this, new PlistDataExtractor.GetPlistDataListener() {
                @Override
                public void getPlistDataTerminated() {
                    CacheInformation.getInstance(KultureGeekActivity.this).setGetLastPlistDataDate(System.currentTimeMillis());
                }

                @Override
                public void getPlistDataFailed() {
                    // A failed fetch stamps the time just like a successful one, so after a
                    // failure the next attempt also waits an hour.
                    CacheInformation.getInstance(KultureGeekActivity.this).setGetLastPlistDataDate(System.currentTimeMillis());
                }
            });
        }
    }

    @Override
    public void onAdUnitInitialized() {
        if (this.listener != null) {
            this.listener.onAdUnitInitialized();
        }
    }

    @Override
    public void onAdsLoaded() {
        if (this.listener != null) {
            this.listener.onAdsLoaded();
        }
    }

    @Override
    public void onEngageSDKInitialized() {
        if (this.listener != null) {
            this.listener.onEngageSDKInitialized();
        }
    }

    @Override
    public void onInStreamAdAvailable() {
        if (this.listener != null) {
            this.listener.onInStreamAdAvailable();
        }
    }

    @Override
    public void onLeaveApplication() {
        if (this.listener != null) {
            this.listener.onLeaveApplication();
        }
    }

    @Override
    public void onModalAdAvailable() {
        if (this.listener != null) {
            this.listener.onModalAdAvailable();
        }
    }

    @Override
    public void onModalAdDismissed() {
        if (this.listener != null) {
            this.listener.onModalAdDismissed();
        }
    }

    @Override
    public void onModalAdDisplayed() {
        // The display time is written to the cache before forwarding, so it is recorded even when
        // no AdListener is set.
        CacheInformation.getInstance(this).setLastDisplayInterstitialDate(System.currentTimeMillis());
        if (this.listener != null) {
            this.listener.onModalAdDisplayed();
        }
    }

    @Override
    public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError afAdSDKError) {
        if (this.listener != null) {
            this.listener.onModalAdFailedToDisplay(afAdSDKError);
        }
    }

    @Override
    public void onModalAdPreDismiss() {
        if (this.listener != null) {
            this.listener.onModalAdPreDismiss();
        }
    }

    @Override
    public void onModalAdPreDisplay() {
        if (this.listener != null) {
            this.listener.onModalAdPreDisplay();
        }
    }

    @Override
    public void onNativeAdAvailable() {
        if (this.listener != null) {
            this.listener.onNativeAdAvailable();
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Gesture detector.
     */
    class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 200 px vertically is ignored, so mostly vertical
                // gestures never switch the mode.
                if(Math.abs(e1.getY() - e2.getY()) > 200) {
                    return false;
                }
                // right to left swipe
                if(e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 100) {
                    if (PreferencesManager.getInstance(KultureGeekActivity.this).isNightMode()) {
                        PreferencesManager.getInstance(KultureGeekActivity.this).setNightMode(false);
                        initDayOrNightMode();
                        setDayModeEvent();
                    }
                }
                else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 100) {
                    if (!PreferencesManager.getInstance(KultureGeekActivity.this).isNightMode()) {
                        PreferencesManager.getInstance(KultureGeekActivity.this).setNightMode(true);
                        initDayOrNightMode();
                        setNightModeEvent();
                    }
                }
            } catch (Exception e) {
            }
            // Any exception thrown while handling the fling is swallowed, and the method always
            // reports the fling as not consumed.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes the touch listener consume it, so the
            // toolbar keeps getting the rest of the gesture; without it, fling and tap-up would
            // never be detected.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float width = ScreenUtils.getScreenWidth(KultureGeekActivity.this);
            float distanceX = e.getX();
            // Only taps in the middle three fifths of the screen width count. For example, with a
            // width of 1080, width / 5 is 216, so a tap must land strictly between x=216 and
            // x=864.
            if (distanceX > (width / 5) && distanceX < width - (width/5)) {
                onToolbarClickEvent();
            }
            return true;
        }
    }

    /**
     * Mirrors the SDK delegate callbacks one to one; each method is called from the matching
     * callback above when a listener is set.
     */
    public interface AdListener {

        void onAdUnitInitialized();

        void onAdsLoaded();

        void onEngageSDKInitialized();

        void onInStreamAdAvailable();

        void onLeaveApplication();

        void onModalAdAvailable();

        void onModalAdDismissed();

        void onModalAdDisplayed();

        void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError afAdSDKError);

        void onModalAdPreDismiss();

        void onModalAdPreDisplay();

        void onNativeAdAvailable();

    }

}
