package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad provider that never shows anything: disabled, binds nothing, height 0, and showing always
 * returns false.
 */
public final class NullFeature extends com.CYNEREN.MAYADALHINAWI.AdProvider
{

	@Override
	protected final boolean isEnabled()
    { return false;
    }

	@Override
	protected final boolean bindAd(Activity activity, View view)
    { return false;
    }

	@Override
	protected final int getAdHeight()
    { return 0;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup group, ViewFactory direction)
    { return false;
    }
    
}
