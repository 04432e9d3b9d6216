package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad source: whether it is on, binding and showing its ad in a screen's container, and the
 * height the ad takes, under the names LifecycleHelper calls.
 */
public abstract class AdProvider {
    protected abstract boolean isEnabled();

    protected abstract boolean bindAd(Activity activity, View adView);

    public abstract boolean showAd(Activity activity, ViewGroup adContainer, ViewFactory viewFactory);

    protected abstract int getAdHeight();
}
