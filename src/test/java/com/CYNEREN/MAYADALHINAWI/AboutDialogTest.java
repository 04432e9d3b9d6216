/*
 * Checks the about dialog of Audio145951. The screen is opened through the launcher, its about
 * menu item is selected, and the latest alert dialog's title and version text are compared with
 * fixed strings.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The about dialog of Audio145951 opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void aboutItemShowsTheAppNameAndVersion() {
        Audio145951 screen = (Audio145951) new AppHost().open("Audio145951");

        // The RoboMenuItem carries only the item id, which is all the options handler is given
        // here.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.about)));

        // The most recently created alert dialog is read, so the about dialog must be the last one
        // built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About MAYADALHINAWI", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0",
            ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
