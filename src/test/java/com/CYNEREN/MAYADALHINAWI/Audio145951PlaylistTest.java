package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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

    private final AppHost host = new AppHost();

    private static Audio145951 open() {
        return Robolectric.buildActivity(Audio145951.class).setup().get();
    }

    private static boolean select(Audio145951 screen, int itemId) {
        return screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(itemId)));
    }

    /** Hands the screen's requests to its playlist manager, then delivers the broadcasts. */
    private void runManager(Audio145951 screen) {
        for (Intent request; (request = shadowOf(screen).getNextStartedService()) != null; ) {
            if (Audio145951_PlaylistManager.class.getName().equals(
                request.getComponent().getClassName()))
            {
                host.service(Audio145951_PlaylistManager.class).onHandleIntent(request);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheTracksOfTheResourceArrays() {
        Audio145951 screen = open();
        ListAdapter adapter = screen.getListAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Tone A", ((AudioItem) adapter.getItem(0)).c());
        assertEquals("tone_e.wav", ((AudioItem) adapter.getItem(1)).b());
        assertEquals("Audio145951/playlist_608572_608504_145951", screen.playlist.d());
    }

    @Test
    public void refreshExpandsSavesAndTheSavedPlaylistLoadsAgain() {
        Audio145951 screen = open();
        select(screen, R.id.refresh);
        runManager(screen);

        Playlist expanded = Audio145951_PlaylistManager.getCurrentPlaylist();
        assertSame(expanded, screen.playlist);
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio145951_PlaylistManager.getStatus(screen));
        assertTrue(new File(screen.getFilesDir(), "Audio145951_playlist.json").exists());

        Intent load = new Intent(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.action.LOAD");
        load.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME",
            "Audio145951_playlist.json");
        host.service(Audio145951_PlaylistManager.class).onHandleIntent(load);
        runManager(screen);
        assertEquals(PlaylistStatus.FRESH, Audio145951_PlaylistManager.getStatus(screen));
        Playlist loaded = Audio145951_PlaylistManager.getCurrentPlaylist();
        assertSame(loaded, screen.playlist);
        assertEquals("Tone E", loaded.b(1).c());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuChangeIndicatorsAndPreferences() {
        Audio145951 screen = open();
        select(screen, R.id.shuffle_mode_on);
        select(screen, R.id.repeat_mode_all);

        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_shuffle_on,
            shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all,
            shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertEquals(PlaylistPlayOrder.SHUFFLE, screen.playlist.e());
        assertEquals("SHUFFLE", screen.getSharedPreferences(
            "com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE)
            .getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", screen.getSharedPreferences(
            "com.CYNEREN.MAYADALHINAWI.AudioActivity", Context.MODE_PRIVATE)
            .getString("REPEAT_MODE", null));

        Audio145951 reopened = open();
        assertEquals(PlaylistRepeatMode.ALL_TRACKS, reopened.playlist.g());
    }

    @Test
    public void listPositionAndTrackInfoSurviveRecreation() {
        ActivityController<Audio145951> controller =
            Robolectric.buildActivity(Audio145951.class).setup();
        Audio145951 screen = controller.get();
        screen.trackInfoTitle = "Tone E";
        screen.trackInfoDescription = "A 660 Hz tone";

        Audio145951 recreated = controller.recreate().get();
        assertEquals("Tone E", recreated.trackInfoTitle);
        assertEquals("A 660 Hz tone", recreated.trackInfoDescription);
        assertTrue(recreated.getPreferences(Context.MODE_PRIVATE).contains("listTop"));
        assertEquals(2, recreated.getListAdapter().getCount());
    }
}
