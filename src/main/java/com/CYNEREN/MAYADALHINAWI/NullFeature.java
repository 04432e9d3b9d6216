package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad provider that never shows anything: unavailable, never visible, layout id 0, and setup always
 * returns false.
 */
public final class NullFeature extends com.CYNEREN.MAYADALHINAWI.AdProvider
{

	@Override
	protected final boolean isAvailable()
    { return false;
    }

	@Override
	protected final boolean isVisibleIn(Activity activity, View view)
    { return false;
    }

	@Override
	protected final int getLayoutId()
    { return 0;
    }

    @Override
    public final boolean setupIn(Activity activity, ViewGroup group, SwipeDirection direction)
    { return false;
    }
    
}
