/*
 * Contract for a component that is attached to an activity and one of its views, and is later
 * released.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.view.View;

public interface PlayerUiHook {
    public void attach(Activity activity, View view);

    public void release();
}
