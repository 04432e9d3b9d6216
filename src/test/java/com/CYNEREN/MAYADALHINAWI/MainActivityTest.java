/*
 * Checks the launcher: built with setup, it must list the string Audio145951 in its adapter, and
 * clicking that row must start Audio145951.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsTheScreensAndOpensTheChosenOne() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter screens = launcher.getListView().getAdapter();
        // Stays -1 only when no entry matches, which fails the check below; with duplicates, the
        // last match wins.
        int position = -1;
        for (int i = 0; i < screens.getCount(); i++) {
            if ("Audio145951".equals(screens.getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);

        shadowOf(launcher.getListView()).performItemClick(position);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio145951.class.getName(), started.getComponent().getClassName());
    }
}
