package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provider that never shows an ad. It is disabled, binds and shows nothing, and reports zero
 * height.
 */
public final class NoAdProvider extends AdProvider {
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

   @Override
   protected final int getAdHeight() {
      return 0;
   }
}
