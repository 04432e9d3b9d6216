/*
 * Checks sharing on Audio145951 from three entry points, each test opening a fresh screen through
 * AppHost. The options-menu and context-menu tests call the screen's handlers directly and read
 * the next started activity. The chooser test registers two targets with the shadow package
 * manager and builds the share provider's action view. It then sleeps and idles the main looper so
 * the model's history reads and writes, which happen on its own thread, finish before each check.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * Sharing on Audio145951 opened from the launcher: from the options menu, from the context menu,
 * and through the share item's chooser, whose history ranks the targets.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static Audio145951 openScreen() {
        return (Audio145951) new AppHost().open("Audio145951");
    }

    /**
     * Checks action, MIME type and text only; a chooser wrapper would fail the action check.
     */
    private static void assertSharesText(Intent intent, String text) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The platform's own menu: RoboMenu's submenus hold no items, which ABS cannot wrap. */
    private static Menu optionsMenu(Audio145951 screen) throws Exception {
        // The internal MenuBuilder is hidden from the SDK, so it is built by reflection from the
        // screen's context and then wrapped for ActionBarSherlock.
        return new MenuWrapper((android.view.Menu) Class.forName(
            "com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class)
            .newInstance(screen));
    }

    @Test
    public void sharesFromTheOptionsMenu() throws Exception {
        Audio145951 screen = openScreen();
        Menu menu = optionsMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // The share item must carry this package's ShareActionProvider.
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);

        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.share)));

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
    }

    @Test
    public void sharesATrackFromTheContextMenu() {
        Audio145951 screen = openScreen();
        // The id gives the row, 1, whose track is Tone E; the group gives the action.
        RoboMenuItem item = new RoboMenuItem(1);
        item.setGroupId(4);

        screen.onContextItemSelected(item);

        assertSharesText(shadowOf(screen).getNextStartedActivity(), "Listening to Tone E");
    }

    private static ResolveInfo target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is the package plus .Send, which the ComponentName checks below rely
        // on.
        info.activityInfo.name = packageName + ".Send";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    private static void settle() throws Exception {
        // The history is read and written on the model's own thread.
        Thread.sleep(300);
        // The 300 ms sleep is a fixed wait, not a completion signal; idling then delivers whatever
        // the model's thread posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooserRanksTargetsByTheKeptHistory() throws Exception {
        Audio145951 screen = openScreen();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both targets resolve for the same intent, org.one registered first.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, target("org.one"));
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, target("org.two"));
        ShareActionProvider provider = new ShareActionProvider(screen);
        // A separate history file keeps this test's ranking apart from any other history.
        provider.setShareHistoryFileName("ranking_history.xml");
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        settle();
        ActivityChooserModel model = view.adapter.getDataModel();
        // With no history yet, the first resolved target is the default.
        assertEquals("org.one", model.getDefaultActivity().activityInfo.packageName);

        // Picking the second target makes it the default, and the choice is written to the file.
        Intent chosen = model.chooseActivity(1);
        assertEquals(new ComponentName("org.two", "org.two.Send"), chosen.getComponent());
        assertEquals("org.two", model.getDefaultActivity().activityInfo.packageName);
        settle();
        assertTrue(new File(screen.getFilesDir(), "ranking_history.xml").exists());

        // A model reading the same file ranks the targets the same way.
        ActivityChooserModel reread = ActivityChooserModel.getInstance(screen, "ranking_history");
        // The name has no .xml while the provider was given ranking_history.xml; the check below
        // relies on the model adding the extension, so that both read the same file.
        settle();
        // The intent is set only after the history has had time to load.
        reread.setIntent(share);
        assertEquals("org.two", reread.getDefaultActivity().activityInfo.packageName);

        // The chooser's default button shares with the default target.
        view.defaultActivityButton.performClick();
        assertEquals(new ComponentName("org.two", "org.two.Send"),
            shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
