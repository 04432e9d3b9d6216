package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu chores shared by the screens: the title, the home button, and the
 * items of default_options_menu that every screen handles alike.
 */
final class MenuHelper {
    private MenuHelper() {
    }

    /**
     * The action bar of a screen, or null for an activity that has none.
     */
    static ActionBar findActionBar(Activity activity) {
        return activity instanceof SherlockListActivity ?
            ((SherlockListActivity) activity).getSupportActionBar() : null;
    }

    /**
     * The theme the app declares for its screens. Screens keep it and pass it back to the
     * methods below.
     */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * The app's name, as screens show it in the action bar and in the share text.
     */
    static String getAppTitle(Context context, int themeStyle) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Sets whether the logo replaces the icon and whether the home icon acts as an up button.
     */
    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Titles a screen's action bar with the app's name.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeStyle) {
        actionBar.setTitle(getAppTitle(activity, themeStyle));
        updateActionBar(actionBar, themeStyle);
    }

    /**
     * Makes sure the action bar shows its title; a null action bar is ignored.
     */
    static void updateActionBar(ActionBar actionBar, int themeStyle) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Handles the home button (back to the screen list) and the about item (dialog 0, the about
     * dialog of every screen). Returns false for any other item.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            activity.finish();
            return true;
        } else if (itemId == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
