package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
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
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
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
    private static final String TONE = StandInServer.BASE + "/tone_a.wav";

    /** A screen, and whether its context menu offers the audio cache's download. */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio145951", true},
            {"Audio145934", true},
            {"Audio146000", true},
            {"Audio145948", true},
            {"Audio145952", true},
            {"Audio146001", true},
            {"Audio146003", true},
            {"Audio145991", true},
            {"Audio145992", true},
            {"Audio145993", true},
            {"Audio145999", true},
            {"Audio145953", true},
            {"Audio145954", true},
            {"Audio145968", true},
            {"Audio145957", true},
            {"Audio145946", true},
            {"Audio145943", true},
            {"Audio145917", true},
            {"Audio145911", true},
            {"Audio145904", true},
            {"Audio145905", true},
            {"Audio145910", true},
            {"Audio145906", true},
            {"Audio145908", true},
            {"Audio145920", true},
            {"Audio145929", true},
            {"Audio145914", true},
            {"Audio145912", true},
            {"Audio145918", true},
            {"Audio145915", true},
            {"Audio145930", true},
            {"Audio145939", true},
            {"Audio145940", true},
            {"Audio145936", true},
            {"Audio145933", true},
            {"Audio145937", true},
            {"Audio145950", true},
            {"Audio145955", true},
            {"Audio145966", true},
            {"Audio145965", true},
            {"Audio145969", true},
            {"Audio145972", true},
            {"Audio145980", true},
            {"Audio145995", true},
            {"Audio146004", true},
            {"Audio146005", true},
            {"Audio145996", true},
            {"Audio146006", true},
            {"Audio146009", true},
            {"Audio145989", true},
            {"Audio146011", true},
            {"Audio146013", true},
            {"Audio145997", true},
            {"Audio146014", true},
            {"Audio145990", true},
            {"Audio146015", true},
            {"Audio145909", true},
            {"Audio145935", true},
            {"Audio145987", true},
            {"Audio145988", true},
        });
    }

    private final String name;
    private final boolean downloads;
    private AppHost host;
    private SherlockListActivity screen;

    public ScreenJobsTest(String name, boolean downloads) {
        this.name = name;
        this.downloads = downloads;
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
        screen = (SherlockListActivity) host.open(name);
    }

    private AudioService player() {
        return host.service(AudioService.class);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        host.pump();
    }

    /** Picks the item titled by that string from the context menu the screen builds for the row. */
    private void context(int row, int title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(),
            new AdapterView.AdapterContextMenuInfo(null, row, row));
        for (int i = 0; i < menu.size(); i++) {
            if (screen.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
                settle();
                return;
            }
        }
        fail("row " + row + " offers no " + screen.getString(title));
    }

    /** Lets the services work, and waits while a lookup's progress dialog shows. */
    private void settle() {
        host.pump();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
            && ShadowDialog.getLatestDialog().isShowing(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.pump();
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean broadcast(String what) {
        String action = "com.CYNEREN.MAYADALHINAWI." + name + ".PlaylistManager.broadcast." + what;
        return shadowOf(host.app).getBroadcastIntents().stream()
            .anyMatch(sent -> action.equals(sent.getAction()));
    }

    @Test
    public void listsItsTracksAndKeepsTheExpandedFeed() {
        assertEquals(5, screen.getListAdapter().getCount());
        assertEquals("Tone A again", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
        assertTrue(broadcast("PLAYLIST_SAVED"));

        shadowOf(host.app).clearBroadcastIntents();
        menu(R.id.refresh);
        assertTrue(broadcast("PLAYLIST_EXPANDED"));

        shadowOf(host.app).clearBroadcastIntents();
        screen = (SherlockListActivity) host.open(name);
        assertTrue(broadcast("PLAYLIST_LOADED"));
        assertEquals(5, screen.getListAdapter().getCount());
    }

    @Test
    public void playsPausesSeeksSkipsAndStops() {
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
        assertEquals(1, player().getPosition() / 1000);

        click(R.id.next);
        assertTrue(text(R.id.track_title).contains("Tone E"));
        click(R.id.prev);
        assertTrue(text(R.id.track_title).contains("Tone A"));

        menu(R.id.stop);
        assertEquals(PlayerState.Stopped, player().getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuShowOnTheIndicators() {
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);

        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        screen = (SherlockListActivity) host.open(name);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen
            .findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsARemoteTrackFromTheCacheOnceDownloaded() {
        if (downloads) {
            context(3, R.string.audio_context_menu_download);
            assertEquals(CacheState.DOWNLOADED,
                host.service(AudioCacheService.class).getStatus(TONE));
        }

        shadowOf(screen.getListView()).performItemClick(3);
        host.pump();
        assertTrue(player().isPlaying());
        assertEquals(!downloads, player().isStreaming());

        if (downloads) {
            context(4, R.string.audio_context_menu_download);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void setsTheSoundsAndRefusesTheLiveStream() {
        context(0, R.string.audio_context_menu_ringtone);
        context(1, R.string.audio_context_menu_alarm_sound);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen,
            RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen,
            RingtoneManager.TYPE_ALARM));

        context(2, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream cannot be set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTrackInfoSharesATrackAndTellsAbout() {
        context(2, R.string.audio_context_menu_track_info);
        View station = ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
        assertTrue(((TextView) station).getText().toString().contains("The station is on air"));
        // Robolectric prepares a kept dialog only once: the file's info on a new opening.
        screen = (SherlockListActivity) host.open(name);
        context(0, R.string.audio_context_menu_track_info);
        assertEquals("Tone A", ((TextView) ShadowDialog.getLatestDialog()
            .findViewById(R.id.title_text)).getText().toString());

        context(1, R.string.audio_context_menu_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listening to Tone E", (sent != null ? sent : chooser)
            .getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About MAYADALHINAWI", shadowOf(about).getTitle().toString());
    }
}
