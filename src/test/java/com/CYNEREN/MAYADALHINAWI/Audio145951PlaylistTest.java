package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * The playlist jobs of Audio145951, driven through the screen as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio145951PlaylistTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own host and services.
     */
    private final AppHost host = new AppHost();

    private Audio145951 open() {
        return (Audio145951) host.open("Audio145951");
    }

    /**
     * Returns the screen's handled flag, which these tests ignore.
     */
    private static boolean select(Audio145951 screen, int itemId) {
        return screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(itemId)));
    }

    @Test
    public void theFeedIsExpandedSavedAndLoadedOnTheNextOpening() {
        Audio145951 screen = open();
        ListAdapter adapter = screen.getListAdapter();
        assertEquals(5, adapter.getCount());
        assertEquals("Tone A", ((AudioItem) adapter.getItem(0)).getTitle());
        assertEquals(TrackType.STREAM, ((AudioItem) adapter.getItem(2)).getTrackType());
        // The feed's items with a file, its author, channel title and year as artist, album, year.
        AudioItem fromFeed = (AudioItem) adapter.getItem(3);
        assertEquals(StandInServer.BASE + "/tone_a.wav", fromFeed.getUri());
        assertEquals("Tone A again (The Tones, Tone Feed, 2003)", fromFeed.getTitle() + " ("
            + fromFeed.getArtist() + ", " + fromFeed.getAlbum() + ", " + fromFeed.getYear() + ")");
        assertEquals("Missing tone", ((AudioItem) adapter.getItem(4)).getTitle());
        // The folder name and the saved JSON file show that the expanded playlist was stored under
        // the screen's name.
        assertEquals("Audio145951/playlist_608572_608504_145951", screen.playlist.getFolder());
        assertTrue(new File(screen.getFilesDir(), "Audio145951_playlist.json").exists());

        // Broadcasts from the first opening are cleared, so the check below can only match one
        // sent during the second opening.
        shadowOf(host.app).clearBroadcastIntents();
        Audio145951 next = open();
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(sent -> sent.getAction()
            .equals("com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_LOADED")));
        assertEquals(5, next.getListAdapter().getCount());
        // Read from the loaded playlist rather than the adapter, this shows the saved feed item
        // came back at the same position.
        assertEquals("Tone A again", next.playlist.getItem(3).getTitle());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuChangeIndicatorsAndPreferences() {
        Audio145951 screen = open();
        // Both choices go through the options handler with only the item id, as a menu tap would.
        select(screen, R.id.shuffle_mode_on);
        select(screen, R.id.repeat_mode_all);

        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_shuffle_on,
            shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all,
            shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        assertEquals("SHUFFLE", screen.getSharedPreferences(
            "com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE)
            .getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", screen.getSharedPreferences(
            "com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE)
            .getString("REPEAT_MODE", null));

        // Reopening checks that the stored repeat mode is applied when the screen is created.
        Audio145951 reopened = open();
        assertEquals(RepeatMode.ALL_TRACKS, reopened.playlist.getRepeatMode());
    }

    @Test
    public void listPositionAndTrackInfoSurviveRecreation() {
        // Built directly rather than through the launcher; pumping still lets the host's services
        // do their work for it.
        ActivityController<Audio145951> controller =
            Robolectric.buildActivity(Audio145951.class).setup();
        host.pump();
        Audio145951 screen = controller.get();
        screen.trackInfoTitle = "Tone E";
        screen.trackInfoDescription = "A 660 Hz tone";

        // recreate runs the save and restore cycle, so the hand-set fields must come back through
        // saved state. listTop is checked among the screen's preferences.
        Audio145951 recreated = controller.recreate().get();
        assertEquals("Tone E", recreated.trackInfoTitle);
        assertEquals("A 660 Hz tone", recreated.trackInfoDescription);
        assertTrue(recreated.getPreferences(Context.MODE_PRIVATE).contains("listTop"));
        // Pumping again lets the recreated screen's service work finish before its rows are
        // counted.
        host.pump();
        assertEquals(5, recreated.getListAdapter().getCount());
    }
}
