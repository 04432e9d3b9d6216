package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad source: whether it is on, binding and showing its ad in a screen's container, and the
 * height the ad takes. The members stand under the names its subclasses give them.
 */
public abstract class AdProvider {
    protected abstract boolean isEnabled();

    protected abstract boolean isAdShowing();

    protected abstract boolean bindAd(Activity activity, View adView);

    protected abstract boolean canShowAd(Activity activity, View tabView);

    public abstract boolean showAd(Activity activity, ViewGroup adContainer, ViewFactory viewFactory);

    public abstract boolean loadAd(Activity activity, ViewGroup container, ViewFactory factory);

    protected abstract int getAdHeight();
}
