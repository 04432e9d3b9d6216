/*
 * An AdProvider that turns the feature off. isEnabled reports false, bindAd and showAd touch
 * nothing and return false, and getAdHeight returns 0.
 */
package com.CYNEREN.MAYADALHINAWI;

public final class DisabledPlayerFeature extends com.CYNEREN.MAYADALHINAWI.AdProvider {
    public DisabledPlayerFeature() {
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean bindAd(android.app.Activity activity, android.view.View view) {
        return false;
    }

    @Override
    public boolean showAd(android.app.Activity activity, android.view.ViewGroup viewgroup, com.CYNEREN.MAYADALHINAWI.ViewFactory viewfactory) {
        return false;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }
}
