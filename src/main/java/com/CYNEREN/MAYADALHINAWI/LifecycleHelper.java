package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Ad hooks: the screens call it at each lifecycle point and the launcher around each start. The
 * banner goes into the screen's content layout through the AdProvider, and a start waits while an
 * interstitial shows. With the ad stand-in nothing is shown and every start runs at once.
 */
public final class LifecycleHelper {
    private static final AdProvider adProvider = new NoAdProvider();
    private static final AdHelper adHelper = new AdHelper();

    private LifecycleHelper() {
    }

    /** Called before a start; the ad stand-in has no interstitial to ready. */
    public static void prepare() {
    }

    /** Runs the start now, or once the interstitial that is up closes. */
    public static void execute(Activity activity, Runnable runnable) {
        adHelper.runAfterAd(runnable);
    }

    /** Shows the banner in the screen's content layout when the provider has one. */
    public static void onCreate(Activity activity, LinearLayout layout) {
        if (adProvider.isEnabled()) {
            adProvider.showAd(activity, layout, ViewFactory.NONE);
        }
    }

    // The other lifecycle points have nothing to do while no ad is shown.

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
