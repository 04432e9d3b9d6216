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
    private static Playlist tracks(int count) {
        String[] files = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "t" + i + ".wav";
            types[i] = "asset";
        }
        return new PlaylistExpander("dir", "Owner").withTrackData(files, files, files, types).e();
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTracksOrderAndModes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Playlist playlist = tracks(3);
        playlist.a(PlaylistPlayOrder.SHUFFLE);
        playlist.a(PlaylistRepeatMode.ONE_TRACK);
        playlist.m();
        playlist.c(2);
        new PlaylistStore(playlist).save(context, "p.json");

        PlaylistStore store = new PlaylistStore();
        store.load(context, "p.json");
        Playlist loaded = store.read(context);
        assertTrue(loaded.b(playlist));
        assertEquals(3, loaded.size());
        assertTrue(AudioItem.a(playlist.b(1), loaded.b(1)));
        assertEquals(PlaylistPlayOrder.SHUFFLE, loaded.e());
        assertEquals(PlaylistRepeatMode.ONE_TRACK, loaded.g());
        assertEquals(2, loaded.j());
        assertEquals(playlist.order[0], loaded.order[0]);
    }

    @Test
    public void expandingFailsOnAnUnreadableFeed() {
        StandInServer.start();
        PlaylistExpander failing = new PlaylistExpander("dir", "Owner").withTrackData(
            new String[] {StandInServer.BASE + "/missing.xml"}, new String[] {"F"},
            new String[] {""}, new String[] {"feed"});
        assertNull(failing.build());
        assertFalse(failing.isRunning());
    }

    @Test
    public void loadReportsNotFoundThenStaleThroughTheManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Intent[] notLoaded = new Intent[1];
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_FOUND", notLoaded[0].getStringExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS"));

        new PlaylistStore(tracks(1)).save(context, "x.json");
        Thread.sleep(20);
        load.putExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.MAX_AGE_MILLISECS", 5L);
        manager.onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STALE", notLoaded[0].getStringExtra(
            "com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS"));
        assertEquals(PlaylistStatus.STALE, Audio145951_PlaylistManager.getStatus(manager));
    }

    @Test
    public void advancingFollowsRepeatModeAndPlayOrder() {
        Playlist playlist = tracks(3);
        assertTrue(playlist.a(AdvanceReason.MANUAL));
        assertEquals(0, playlist.j());
        playlist.c(2);
        assertFalse(playlist.a(AdvanceReason.MANUAL));
        assertEquals(2, playlist.j());
        assertFalse(playlist.l() && playlist.l() && playlist.l());
        assertEquals(0, playlist.j());

        playlist.a(PlaylistRepeatMode.ONE_TRACK);
        assertTrue(playlist.a(AdvanceReason.TRACK_ENDED));
        assertEquals(0, playlist.j());
        assertTrue(playlist.a(AdvanceReason.MANUAL));
        assertEquals(1, playlist.j());

        playlist.a(PlaylistRepeatMode.ALL_TRACKS);
        playlist.c(2);
        assertTrue(playlist.a(AdvanceReason.MANUAL));
        assertEquals(0, playlist.j());
        assertTrue(playlist.l());
        assertEquals(2, playlist.j());

        playlist.a(PlaylistRepeatMode.OFF);
        playlist.a(PlaylistPlayOrder.SHUFFLE);
        playlist.m();
        playlist.current = -1;
        Set<Integer> played = new HashSet<Integer>();
        while (playlist.a(AdvanceReason.MANUAL)) {
            played.add(playlist.j());
        }
        assertEquals(3, played.size());
        assertEquals(playlist.order[2], playlist.j());
    }
}
