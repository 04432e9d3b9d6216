package com.CYNEREN.MAYADALHINAWI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/**
 * Starts the app at the launcher under Robolectric and prints what the screen shows after each
 * action. Not a test: surefire's default pattern skips it. See README for the command.
 * -Dscreen=NAME picks a screen in the launcher; -Dactions=a,b,... acts on it: item:N (click list
 * row N), click:ID (click the view with that id), menu:ID (options menu item), context:N:ID (context
 * menu item ID on list row N), wait (deliver pending service work).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            ListView list = ((MainActivity) activity).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (screen.equals(list.getAdapter().getItem(i))) {
                    shadowOf(list).performItemClick(i);
                }
            }
            Intent intent = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        }
        host.pump();
        print("start", activity);
        for (String action : System.getProperty("actions", "").split(",")) {
            if (!action.isEmpty()) {
                act(activity, action.split(":"));
                host.pump();
                print(action, activity);
            }
        }
    }

    private static void act(Activity activity, String[] action) {
        if (action[0].equals("item")) {
            shadowOf((ListView) activity.findViewById(android.R.id.list))
                    .performItemClick(Integer.parseInt(action[1]));
        } else if (action[0].equals("click")) {
            activity.findViewById(id(activity, action[1])).performClick();
        } else if (action[0].equals("menu")) {
            ((com.actionbarsherlock.app.SherlockListActivity) activity).onOptionsItemSelected(
                    menuItem(activity, action[1]));
        } else if (action[0].equals("context")) {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            int position = Integer.parseInt(action[1]);
            final int id = id(activity, action[2]);
            final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                    list.getChildAt(position), position, list.getAdapter().getItemId(position));
            activity.onContextItemSelected((android.view.MenuItem) Proxy.newProxyInstance(
                    AppRunner.class.getClassLoader(), new Class<?>[] {android.view.MenuItem.class},
                    (proxy, method, args) -> method.getName().equals("getItemId") ? id
                            : method.getName().equals("getMenuInfo") ? info : null));
        }
    }

    private static com.actionbarsherlock.view.MenuItem menuItem(Activity activity, String name) {
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        ((com.actionbarsherlock.app.SherlockListActivity) activity).onCreateOptionsMenu(menu);
        return menu.findItem(id(activity, name));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void print(String step, Activity activity) {
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " \""
                + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
