/*
 * Reads the app's own activity list from the PackageManager, keeps the simple class names that
 * start with Audio, and shows them in a plain list; a tap hands the tapped name to the launcher as
 * both arguments.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher. It lists the audio screens the manifest declares and opens the chosen one through
 * ActivityLauncher.launchByClassName.
 */
public class MainActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> screens = new ArrayList<String>();
        try {
            for (ActivityInfo info : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // Drops the package part, e.g. com.CYNEREN.MAYADALHINAWI.Audio145991 becomes
                // Audio145991; a name with no dot stays whole since lastIndexOf gives -1.
                String name = info.name.substring(info.name.lastIndexOf('.') + 1);
                if (name.startsWith("Audio")) {
                    screens.add(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        // If the lookup failed, the list is empty and no rows show.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, screens));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String screen = (String) getListAdapter().getItem(position);
        ActivityLauncher.launchByClassName(this, screen, screen);
    }
}
