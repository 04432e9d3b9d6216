/*
 * Classifies a display as small when its height is at most 500 pixels.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    /**
     * A null context counts as not small. For an Activity, the default display's metrics are read;
     * any other context uses its resources' metrics. For example, a height of 480 returns true and
     * 800 returns false.
     */
    public static boolean isSmallScreen(Context context) {
        boolean flag = false;
        if (context == null) {
            return flag;
        }

        DisplayMetrics mdisppos = null;
        if (context instanceof Activity) {
            mdisppos = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mdisppos);
        } else {
            Resources appResources = context.getResources();
            mdisppos = new DisplayMetrics();
            // If resources are null, the fresh DisplayMetrics keeps height 0, which counts as
            // small.
            if (appResources != null)
                mdisppos = appResources.getDisplayMetrics();
        }
        
        // The bound is inclusive, so exactly 500 pixels counts as small.
        if (mdisppos == null || mdisppos.heightPixels > 500) {
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }
}
