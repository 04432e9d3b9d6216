/*
 * Every method here returns false, and the ad height is 0, whatever activity, view or container is
 * passed. No ad is loaded, bound or shown through this class.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fallback "provider" that shows no ads.
 */
public final class NoAdProvider extends AdProvider {

    protected boolean isAdShowing() {
        return false;
    }

    protected boolean canShowAd(final Activity activity, final View tabView) {
        return false;
    }

    /**
     * loadAd and showAd accept any arguments, including null. They use none of them and return
     * false at once.
     */
    public boolean loadAd(final Activity activity, final ViewGroup container,
            final ViewFactory factory) {
        return false;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

   /*
    * Under the other names: disabled, binds and shows nothing.
    */
   @Override
   protected final boolean isEnabled() {
      return false;
   }

   @Override
   protected final boolean bindAd(Activity activity, View adView) {
      return false;
   }

   @Override
   public final boolean showAd(Activity activity, ViewGroup adContainer, ViewFactory viewFactory) {
      return false;
   }
}
