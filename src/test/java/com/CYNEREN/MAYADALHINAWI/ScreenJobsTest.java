/*
 * Runs one set of job tests for each screen class named in screens(). Each run opens that screen
 * through AppHost and casts it to SherlockListActivity. The helpers click, menu and context drive
 * the screen the way a user would, then pump the host so queued work runs before any assertion;
 * settle also polls while a ProgressDialog is the latest dialog and is showing. Broadcasts are
 * matched by an action prefix built from the screen's name, so a test can clear the recorded
 * broadcasts and then count only what its next step sent. Playback is shadowed with a fixed 1500
 * ms duration, set in setUp before the screen opens.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Every screen's jobs, each screen opened from the launcher and driven through its own views,
 * menus and receivers. A screen's arrays list two asset tones, the stand-in server's live stream
 * and its feed, which the screen's playlist manager expands into rows 3 and 4.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * URL of the tone on StandInServer, the same string as the enclosure of the feed's first item,
     * which becomes row 3; the download test looks up the cache status under exactly this key.
     */
    private static final String TONE = StandInServer.BASE + "/tone_a.wav";

    /** Every screen in the build but Audio145951, whose jobs the other tests drive one by one. */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each entry is a one-element array because the parameterized runner passes an array's
        // items to the constructor; {0} in the name pattern puts the screen name in each test's
        // reported name.
        return Arrays.asList(new Object[][] {
            {"Audio145904"},
            {"Audio145905"},
            {"Audio145906"},
            {"Audio145907"},
            {"Audio145908"},
            {"Audio145909"},
            {"Audio145910"},
            {"Audio145911"},
            {"Audio145912"},
            {"Audio145914"},
            {"Audio145915"},
            {"Audio145917"},
            {"Audio145918"},
            {"Audio145920"},
            {"Audio145921"},
            {"Audio145929"},
            {"Audio145930"},
            {"Audio145933"},
            {"Audio145934"},
            {"Audio145935"},
            {"Audio145936"},
            {"Audio145937"},
            {"Audio145939"},
            {"Audio145940"},
            {"Audio145943"},
            {"Audio145946"},
            {"Audio145948"},
            {"Audio145950"},
            {"Audio145952"},
            {"Audio145953"},
            {"Audio145954"},
            {"Audio145955"},
            {"Audio145957"},
            {"Audio145965"},
            {"Audio145966"},
            {"Audio145967"},
            {"Audio145968"},
            {"Audio145969"},
            {"Audio145972"},
            {"Audio145980"},
            {"Audio145987"},
            {"Audio145988"},
            {"Audio145989"},
            {"Audio145990"},
            {"Audio145991"},
            {"Audio145992"},
            {"Audio145993"},
            {"Audio145995"},
            {"Audio145996"},
            {"Audio145997"},
            {"Audio145998"},
            {"Audio145999"},
            {"Audio146000"},
            {"Audio146001"},
            {"Audio146003"},
            {"Audio146004"},
            {"Audio146005"},
            {"Audio146006"},
            {"Audio146007"},
            {"Audio146009"},
            {"Audio146011"},
            {"Audio146013"},
            {"Audio146014"},
            {"Audio146015"},
        });
    }

    /**
     * Passed to AppHost.open, and also used to build the broadcast action prefix in sent and the
     * manager's class name in the cancel test.
     */
    private final String name;
    private AppHost host;
    /**
     * Reassigned whenever a test reopens the screen, so the helpers always act on the latest
     * opening.
     */
    private SherlockListActivity screen;

    public ScreenJobsTest(String name) {
        this.name = name;
    }

    @Before
    public void setUp() {
        // Every media source reports a 1500 ms duration with no preparation delay, so the seek to
        // 1000 ms in the playback test lands inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
        // Opened only after both shadows are configured, so whatever the screen does while opening
        // already sees them.
        screen = (SherlockListActivity) host.open(name);
    }

    private AudioService player() {
        // Fetched through the host on every call rather than cached.
        return host.service(AudioService.class);
    }

    private void click(int id) {
        // The pump after the click applies the resulting service calls and UI updates before the
        // caller asserts.
        screen.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        // Calls the handler directly with a RoboMenuItem wrapped for ActionBarSherlock, so no menu
        // is inflated and only the item id is set.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        host.pump();
    }

    /** Picks the item titled by that string from the context menu the screen builds for the row. */
    private void context(int row, int title) {
        // A platform context menu, so the screen's onCreateContextMenu adds real items whose
        // titles can be compared.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The menu info gives the row as both position and id, with no target view.
        screen.onCreateContextMenu(menu, screen.getListView(),
            new AdapterView.AdapterContextMenuInfo(null, row, row));
        for (int i = 0; i < menu.size(); i++) {
            // Matching on the resolved title rather than the id or group keeps the helper
            // independent of how each screen numbers its items.
            if (screen.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
                settle();
                return;
            }
        }
        // Reached only when no item's title matches, for example when a screen leaves that action
        // out for this row.
        fail("row " + row + " offers no " + screen.getString(title));
    }

    /** Lets the services work, and waits while a lookup's progress dialog shows. */
    private void settle() {
        host.pump();
        // Stops after at most 500 rounds of 10 ms, about five seconds, or as soon as the latest
        // dialog is not a showing ProgressDialog; a timeout does not fail here, so the next
        // assertion is what catches a lookup that never ends.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
            && ShadowDialog.getLatestDialog().isShowing(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being retried.
                throw new IllegalStateException(e);
            }
            host.pump();
        }
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean broadcast(String what) {
        // True when at least one matching broadcast was recorded since the last clear.
        return sent(what) > 0;
    }

    private long sent(String what) {
        // For screen Audio145904 and what ERROR, the action is
        // com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.ERROR.
        String action = "com.CYNEREN.MAYADALHINAWI." + name + ".PlaylistManager.broadcast." + what;
        // Counts across every broadcast the application has sent since it was created or since
        // clearBroadcastIntents was last called.
        return shadowOf(host.app).getBroadcastIntents().stream()
            .filter(sent -> action.equals(sent.getAction())).count();
    }

    @Test
    public void listsItsTracksAndKeepsTheExpandedFeed() {
        // Five rows: the two asset tones at 0 and 1, the live stream at 2, and the feed's entries
        // at 3 and 4, with row 3 the feed's first item.
        assertEquals(5, screen.getListAdapter().getCount());
        assertEquals("Tone A again", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
        assertTrue(broadcast("PLAYLIST_SAVED"));

        // Cleared first so that the next check sees only what the refresh sent.
        shadowOf(host.app).clearBroadcastIntents();
        menu(R.id.refresh);
        assertTrue(broadcast("PLAYLIST_EXPANDED"));

        shadowOf(host.app).clearBroadcastIntents();
        // A new opening must report the playlist as loaded and still show all five rows.
        screen = (SherlockListActivity) host.open(name);
        assertTrue(broadcast("PLAYLIST_LOADED"));
        assertEquals(5, screen.getListAdapter().getCount());
    }

    @Test
    public void playsPausesSeeksSkipsAndStops() {
        // Row 0 is the first asset tone.
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();
        assertTrue(player().isPlaying());
        assertTrue(text(R.id.track_title).contains("Tone A"));

        click(R.id.pause);
        assertFalse(player().isPlaying());
        click(R.id.play);
        assertTrue(player().isPlaying());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user's drag: some screens seek as the bar moves, some when it is let go.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(1000);
        drag.onProgressChanged(bar, 1000, true);
        drag.onStopTrackingTouch(bar);
        host.pump();
        // A seek to 1000 ms gives 1000 / 1000 = 1; integer division tolerates the player reporting
        // a few milliseconds past the target.
        assertEquals(1, player().getPosition() / 1000);

        // Next from row 0 reaches row 1, Tone E, and prev goes back to Tone A.
        click(R.id.next);
        assertTrue(text(R.id.track_title).contains("Tone E"));
        click(R.id.prev);
        assertTrue(text(R.id.track_title).contains("Tone A"));

        // Stop is an options-menu item, not a button, and it must also reset the elapsed-time
        // label to 0:00.
        menu(R.id.stop);
        assertEquals(PlayerState.Stopped, player().getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuShowOnTheIndicators() {
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);

        // Each indicator is checked by the drawable resource its ImageView was created from.
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        // After reopening, only the repeat indicator is checked, so the test requires repeat mode
        // to survive a new opening.
        screen = (SherlockListActivity) host.open(name);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsARemoteTrackFromTheCacheOnceDownloaded() {
        // Row 3's file is TONE, so after the download the cache holds it under that URL.
        context(3, R.string.audio_context_menu_download);
        assertEquals(CacheState.DOWNLOADED, host.service(AudioCacheService.class).getStatus(TONE));

        shadowOf(screen.getListView()).performItemClick(3);
        host.pump();
        assertTrue(player().isPlaying());
        // With the file cached, playing row 3 must not stream it.
        assertFalse(player().isStreaming());

        // Row 4's file is not served and HttpServer answers 404 for it, so the download reports
        // failure in a toast.
        context(4, R.string.audio_context_menu_download);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheSoundsAndRefusesTheLiveStream() {
        // Each context call settles, so both defaults are written before they are checked.
        context(0, R.string.audio_context_menu_ringtone);
        context(1, R.string.audio_context_menu_alarm_sound);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen,
            RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen,
            RingtoneManager.TYPE_ALARM));

        // Row 2 is the live stream, which the screen refuses with a toast.
        context(2, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream cannot be set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTrackInfoSharesATrackAndTellsAbout() {
        // Row 2's dialog shows station text in shoutcast_text.
        context(2, R.string.audio_context_menu_track_info);
        View station = ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
        assertTrue(((TextView) station).getText().toString().contains("The station is on air"));
        // Robolectric prepares a kept dialog only once: the file's info on a new opening.
        screen = (SherlockListActivity) host.open(name);
        // Row 0's title and description come from the screen's own arrays.
        context(0, R.string.audio_context_menu_track_info);
        assertEquals("Tone A", ((TextView) ShadowDialog.getLatestDialog()
            .findViewById(R.id.title_text)).getText().toString());
        assertEquals("A 440 Hz tone, one and a half seconds long", ((TextView) ShadowDialog
            .getLatestDialog().findViewById(R.id.description_text)).getText().toString());

        context(1, R.string.audio_context_menu_share);
        // The share may arrive wrapped in a chooser; in that case EXTRA_INTENT holds it, otherwise
        // the started intent is the share itself.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listening to Tone E", (sent != null ? sent : chooser)
            .getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.about);
        // About is checked by its alert dialog's title.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About MAYADALHINAWI", shadowOf(about).getTitle().toString());
    }

    @Test
    public void aScreenLeftBeforeThePlayerConnectsKeepsNoBinding() {
        // Count of bound connections before the extra opening.
        int bindings = shadowOf(host.app).getBoundServiceConnections().size();
        // Built outside AppHost with the same intent, created and started, then stopped and
        // destroyed without resuming; if the screen releases every binding it asked for, the count
        // stays unchanged.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(
            screen.getClass(), screen.getIntent()).create().start();
        left.stop().destroy();
        assertEquals(bindings, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void anExpansionCancelledBeforeItStartsIsReportedOnce() throws ClassNotFoundException {
        // Refresh is selected without host.pump and only the main looper is idled, so the
        // expansion is queued as a started service but not yet handled.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's name plus _PlaylistManager in this package, for example
        // com.CYNEREN.MAYADALHINAWI.Audio145904_PlaylistManager.
        String managerName = getClass().getPackage().getName() + "." + name + "_PlaylistManager";
        Intent expand = shadowOf(host.app).getNextStartedService();
        // Skips the other started services until it reaches the manager's request; if none is
        // left, getNextStartedService returns null and the loop throws.
        while (!managerName.equals(expand.getComponent().getClassName())) {
            expand = shadowOf(host.app).getNextStartedService();
        }
        IntentService manager = host.service(Class.forName(managerName)
            .asSubclass(IntentService.class));
        // CANCEL is delivered straight to onStartCommand with start id 2, before the queued expand
        // intent is handled.
        manager.onStartCommand(new Intent(
            "com.CYNEREN.MAYADALHINAWI." + name + ".PlaylistManager.action.CANCEL"), 0, 2);
        shadowOf(host.app).clearBroadcastIntents();
        // Handling the expand intent after the cancel must send exactly one ERROR broadcast and no
        // expansion.
        host.handle(manager, expand);
        assertEquals(1, sent("ERROR"));
        assertFalse(broadcast("PLAYLIST_EXPANDED"));
    }
}
