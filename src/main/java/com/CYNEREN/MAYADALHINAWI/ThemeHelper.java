package com.CYNEREN.MAYADALHINAWI;

import android.app.ListActivity;
import android.graphics.Color;
import android.widget.ListView;

/**
 * Fits a screen's list to its background image.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * Makes the list see-through, so the background image and its frosting show behind the rows.
     */
    static void apply(ListActivity activity) {
        ListView listView = activity.getListView();
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
    }
}
