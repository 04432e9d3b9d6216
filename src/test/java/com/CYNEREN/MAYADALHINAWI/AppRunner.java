/*
 * Drives the app by hand for inspection. One JUnit run builds either the launcher or a chosen
 * screen through AppHost, then applies each action in order, pumping the services after every step
 * and printing a report. act turns an action string into a row click, view click, seek drag,
 * options menu or context menu call. print walks the visible view tree, then the options menu ids,
 * the open dialog, any started activity, the default sounds and a newly shown toast.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app at the launcher under Robolectric and prints what the screen shows after each
 * action. Not a test: surefire's default pattern skips it. See README for the command.
 * -Dscreen=NAME picks a screen in the launcher; -Dactions=a,b,... acts on it: item:N (click list
 * row N), click:ID (click the view with that id), seek:MS (drag the seek bar), menu:ID (options
 * menu item), context:N:NAME (the context menu item on list row N whose title is string resource
 * NAME), wait (deliver pending service work). The device's part: external storage is mounted, and
 * the default sounds (1 ringtone, 2 notification, 4 alarm) are printed once set.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * Number of toasts already printed. It is static so it persists across print calls, and each
     * toast is reported once.
     */
    private static int toasts;

    @Test
    public void run() throws Exception {
        // Robolectric's MediaPlayer decodes nothing: every source lasts as long as the shipped tones.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // This is set before the host and screen are built, so code that checks storage while
        // being created sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        String screen = System.getProperty("screen", "");
        // An empty screen property leaves the launcher itself as the activity acted on.
        Activity activity = screen.isEmpty()
                ? Robolectric.buildActivity(MainActivity.class).setup().get() : host.open(screen);
        host.pump();
        print("start", activity);
        // Actions split at commas and then at colons, so "context:3:share" gives [context, 3,
        // share]. Empty pieces, such as the one from an unset property or a trailing comma, are
        // skipped.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (!action.isEmpty()) {
                act(activity, action.split(":"));
                host.pump();
                print(action, activity);
            }
        }
    }

    /**
     * action[0] picks the kind. A kind matching no branch does nothing.
     */
    private static void act(Activity activity, String[] action) {
        if (action[0].equals("item")) {
            shadowOf((ListView) activity.findViewById(android.R.id.list))
                    .performItemClick(Integer.parseInt(action[1]));
        } else if (action[0].equals("click")) {
            activity.findViewById(id(activity, action[1])).performClick();
        } else if (action[0].equals("seek")) {
            SeekBar bar = (SeekBar) activity.findViewById(id(activity, "seekbar"));
            bar.setProgress(Integer.parseInt(action[1]));
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            drag.onProgressChanged(bar, bar.getProgress(), true);
            drag.onStopTrackingTouch(bar);
        } else if (action[0].equals("menu")) {
            // Null means the screen's current menu has no item with that id, so this is printed
            // instead of acted on.
            com.actionbarsherlock.view.MenuItem item = menu(activity).findItem(id(activity, action[1]));
            if (item == null) {
                System.out.println("  [menu] " + action[1] + " is not there");
            } else {
                ((com.actionbarsherlock.app.SherlockListActivity) activity).onOptionsItemSelected(item);
            }
        } else if (action[0].equals("context")) {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            int position = Integer.parseInt(action[1]);
            // A fresh menu is filled by the screen's own onCreateContextMenu, with menu info for
            // row N, so the items match what the screen offers for that row.
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(
                    list.getChildAt(position), position, list.getAdapter().getItemId(position)));
            // NAME is a string resource name. It is resolved to the screen's text and then
            // compared with item titles, and every item with that title is selected.
            String title = activity.getString(activity.getResources().getIdentifier(action[2],
                    "string", activity.getPackageName()));
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(menu.getItem(i).getTitle().toString())) {
                    activity.onContextItemSelected(menu.getItem(i));
                }
            }
        }
    }

    /**
     * The menu is rebuilt on each call through the screen's onCreateOptionsMenu, so it reflects
     * the screen's state at that moment.
     */
    private static com.actionbarsherlock.view.Menu menu(Activity activity) {
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        ((com.actionbarsherlock.app.SherlockListActivity) activity).onCreateOptionsMenu(menu);
        return menu;
    }

    /** The ids of the options menu's items, a submenu's in brackets after its item. */
    private static String ids(Activity activity, com.actionbarsherlock.view.Menu menu) {
        // Recursion gives nested brackets. Items a and b, where b's submenu holds c and d, print
        // as " a b (c d)", and each entry starts with a space.
        String ids = "";
        for (int i = 0; i < menu.size(); i++) {
            com.actionbarsherlock.view.MenuItem item = menu.getItem(i);
            ids += " " + activity.getResources().getResourceEntryName(item.getItemId())
                    + (item.hasSubMenu() ? " (" + ids(activity, item.getSubMenu()).trim() + ")" : "");
        }
        return ids;
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void print(String step, Activity activity) {
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " \""
                + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof com.actionbarsherlock.app.SherlockListActivity) {
            System.out.println("  [menu]" + ids(activity, menu(activity)));
        }
        // Only the most recent dialog is checked, and only while it is showing, so a dismissed
        // dialog is not printed again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // Taking the intent off Robolectric's queue prints each started activity once. A chooser
        // is shown by the intent it wraps in EXTRA_INTENT, along with that intent's EXTRA_TEXT.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            Intent sent = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  [started] " + (sent != null ? "chooser for " + sent : started)
                    + " " + (sent != null ? sent : started).getStringExtra(Intent.EXTRA_TEXT));
        }
        // The defaults are read back at every step, so a sound the screen set shows up on that
        // step and on each step after it.
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE,
                RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
            if (sound != null) {
                System.out.println("  [device] default sound " + type + ": " + sound);
            }
        }
        // Comparing against the stored count prints only toasts shown since the last step. If
        // several appear in one step, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A hidden view is skipped together with its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each adapter row gets a freshly made view, so rows off screen are listed too.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getId() > 0 && view.isClickable()) {
            System.out.println(indent + "[" + view.getResources().getResourceEntryName(view.getId())
                    + (view.isEnabled() ? "" : ", disabled") + "]");
        }
    }
}
