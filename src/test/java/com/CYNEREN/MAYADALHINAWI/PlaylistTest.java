/*
 * Tests the playlist rules without a screen, on the Robolectric application context. Playlists
 * come from tracks, which builds asset tracks with PlaylistExpander. PlaylistStore saves and loads
 * them as files. The manager reports load outcomes as PLAYLIST_NOT_LOADED broadcasts, which a
 * registered receiver catches.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The playlist rules the screens' jobs rest on: saving and loading, a feed that fails, the
 * manager's load statuses, and moving through the tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Builds count asset tracks named t0.wav, t1.wav and so on; the same name array fills three of
     * withTrackData's columns.
     */
    private static Playlist tracks(int count) {
        String[] files = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "t" + i + ".wav";
            types[i] = "asset";
        }
        return new PlaylistExpander("dir", "Owner").withTrackData(files, files, files, types).build();
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTracksOrderAndModes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Playlist playlist = tracks(3);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // shuffle fills order; after the reload, the current index 2 and order[0] show that both
        // were saved.
        playlist.shuffle();
        playlist.setCurrentIndex(2);
        new PlaylistStore(playlist).save(context, "p.json");

        PlaylistStore store = new PlaylistStore();
        store.load(context, "p.json");
        Playlist loaded = store.read(context);
        assertTrue(loaded.isSamePlaylist(playlist));
        assertEquals(3, loaded.size());
        assertTrue(AudioItem.isSame(playlist.getItem(1), loaded.getItem(1)));
        assertEquals(PlayOrder.SHUFFLE, loaded.getPlayOrder());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(playlist.order[0], loaded.order[0]);
    }

    @Test
    public void expandingFailsOnAnUnreadableFeed() {
        StandInServer.start();
        PlaylistExpander failing = new PlaylistExpander("dir", "Owner").withTrackData(
            new String[] {StandInServer.BASE + "/missing.xml"}, new String[] {"F"},
            new String[] {""}, new String[] {"feed"});
        // A feed URL the server cannot supply makes build return null and leaves the expander no
        // longer running.
        assertNull(failing.build());
        assertFalse(failing.isRunning());
    }

    @Test
    public void loadReportsNotFoundThenStaleThroughTheManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Intent[] notLoaded = new Intent[1];
        // The receiver keeps only the latest broadcast; each new one overwrites notLoaded[0].
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notLoaded[0] = intent;
            }
        }, new IntentFilter(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
        Audio145951_PlaylistManager manager =
            Robolectric.buildService(Audio145951_PlaylistManager.class).create().get();
        Intent load = new Intent(
            "com.CYNEREN.MAYADALHINAWI.Audio145951.PlaylistManager.action.LOAD");
        load.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.FILENAME", "x.json");

        manager.onHandleIntent(load);
        // Broadcasts are delivered on the main looper, so it is idled before the receiver's result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_FOUND", notLoaded[0].getStringExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS"));

        // Once the file exists, the outcome depends on its age: after the 20 ms sleep, a limit of
        // 5 ms makes it STALE.
        new PlaylistStore(tracks(1)).save(context, "x.json");
        Thread.sleep(20);
        load.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 5L);
        manager.onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STALE", notLoaded[0].getStringExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS"));
        // The manager also keeps the last status, which the static getStatus reads.
        assertEquals(PlaylistStatus.STALE, Audio145951_PlaylistManager.getStatus(manager));
    }

    @Test
    public void advancingFollowsRepeatModeAndPlayOrder() {
        Playlist playlist = tracks(3);
        // On a fresh playlist, a MANUAL next moves to index 0, so current starts before the first
        // track.
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // At the last index with repeat off, next returns false and the index stays 2.
        assertFalse(playlist.next(AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        // From 2, the first two previous calls move to 1 and 0 and return true; the third, at 0,
        // returns false, so the whole expression is false.
        assertFalse(playlist.previous() && playlist.previous() && playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only when the track ended; a MANUAL next still moves on, from 0 to 1.
        assertTrue(playlist.next(AdvanceReason.TRACK_ENDED));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        // ALL_TRACKS wraps both ways: next goes from 2 to 0, and previous goes from 0 back to 2.
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        // Resets current to -1 directly, so the loop starts before the first shuffled slot.
        playlist.current = -1;
        Set<Integer> played = new HashSet<Integer>();
        // With repeat off, the loop ends at the last order slot; three distinct indices, ending on
        // order[2], show that next follows the shuffled order.
        while (playlist.next(AdvanceReason.MANUAL)) {
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(3, played.size());
        assertEquals(playlist.order[2], playlist.getCurrentIndex());
    }
}
