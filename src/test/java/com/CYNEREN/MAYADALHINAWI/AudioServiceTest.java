/*
 * Checks playback two ways: through the screen opened via AppHost, by clicking its list rows and
 * buttons and reading its views, and by driving AudioService directly with a two-track URL
 * playlist and play intents. The main looper is advanced by hand, so player preparation, progress
 * and completion happen only when a test allows them. Results are read from the service's state
 * and position, from the screen's views, and from the services and broadcasts the application
 * recorded. Ringtone jobs are checked by running the started SetRingtoneService intent by hand.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Playback and ringtone jobs of Audio145951, opened from the launcher, and the rules of
 * AudioService they rest on. MediaPlayer is Robolectric's shadow: every source lasts ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Milliseconds the MediaPlayer shadow reports for every source; finishTrack idles exactly this
     * long to reach a track's end.
     */
    private static final int DURATION = 10000;
    /**
     * First track of urlPlaylist; the failure test makes this source throw.
     */
    private static final String ONE = "http://127.0.0.1/one.mp3";

    private Application app;
    private AudioService service;
    private AppHost host;

    @Before
    public void setUp() {
        // Registered before the host is built, so every player created later, by the screen or the
        // service, prepares with this length.
        ShadowMediaPlayer.setMediaInfoProvider(
            source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        host = new AppHost();
        app = host.app;
        // Screen tests read state from this instance after clicking, so it is the service the
        // screen drives.
        service = host.service(AudioService.class);
    }

    private Audio145951 openScreen() {
        return (Audio145951) host.open("Audio145951");
    }

    /**
     * performClick runs the listener, and pump lets the service work and broadcasts it triggers
     * finish before the assertions.
     */
    private void click(Audio145951 screen, int id) {
        screen.findViewById(id).performClick();
        host.pump();
    }

    private String text(Audio145951 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Two URL tracks, index 0 titled One and index 1 titled Two, enough to check streaming and the
     * end-of-list rules.
     */
    private Playlist urlPlaylist() {
        return new Playlist("test", "test", new ArrayList<AudioItem>(Arrays.asList(
            new AudioItem(ONE, "One", "", TrackType.URL, null, null, null),
            new AudioItem("http://127.0.0.1/two.mp3", "Two", "", TrackType.URL, null, null,
                null))));
    }

    /**
     * Sends the service's play action with a track index straight to onStartCommand, then idles
     * the main looper so preparation and the state broadcasts run.
     */
    private void play(int index) {
        Intent intent = new Intent(service.getPlayAction());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishTrack() {
        // Advancing the clock by a full track length lets the shadow player complete, which starts
        // the service's end-of-track handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
    }

    /**
     * Keeps matching broadcasts in their sent order, so tests can count them or read the first and
     * second.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void playingATrackShowsItsTitleAndThePauseButton() {
        Audio145951 screen = openScreen();

        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(screen.playlist.getItem(0).getTitle(), text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // DURATION, 10000 ms, shows as 0:10 in minutes and seconds.
        assertEquals("0:10", text(screen, R.id.time_total));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio145951 screen = openScreen();
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();
        // Three seconds of playback pass, so the position at pause is past the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        int position = service.getPosition();

        click(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(0, screen.playlist.getCurrentIndex());
        // Resuming must not move the position back, though it may have moved forward.
        assertTrue(service.getPosition() >= position);

        click(screen, R.id.pause);
        // Clicking another row while paused starts that row rather than resuming; row 1 is titled
        // Tone E.
        shadowOf(screen.getListView()).performItemClick(1);
        host.pump();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Tone E", text(screen, R.id.track_title));
    }

    @Test
    public void nextAndPreviousChangeTheTrackAndItsTitle() {
        Audio145951 screen = openScreen();
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();

        click(screen, R.id.next);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(screen.playlist.getItem(1).getTitle(), text(screen, R.id.track_title));

        click(screen, R.id.prev);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(screen.playlist.getItem(0).getTitle(), text(screen, R.id.track_title));
    }

    @Test
    public void stopEndsPlaybackAndResetsTheTime() {
        Audio145951 screen = openScreen();
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();

        // Stop is an options menu action, so an ActionMenuItem with R.id.stop goes to
        // onOptionsItemSelected.
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.stop, 0, 0, "stop"));
        host.pump();

        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("0:00", text(screen, R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void draggingTheSeekBarSeeksTheTrack() {
        Audio145951 screen = openScreen();
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener with fromUser true, as a drag would; 5000 ms must land the player at
        // 5 seconds and show 0:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, service.getPosition() / 1000);
        assertEquals("0:05", text(screen, R.id.time_current));
    }

    @Test
    public void contextMenuSetsTheTrackAsRingtoneNotificationAndAlarm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio145951 screen = openScreen();
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
            RingtoneManager.TYPE_ALARM };
        // Groups 1, 2 and 3 map in turn onto ringtone, notification and alarm, which is why types
        // is indexed by group - 1.
        for (int group = 1; group <= 3; group++) {
            screen.onContextItemSelected(new RoboMenu(screen).add(group, 0, 0, "set"));
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            // Robolectric only records service starts, so the started intent is run by hand on a
            // built SetRingtoneService.
            Robolectric.buildService(SetRingtoneService.class, intent).create().get()
                .onHandleIntent(intent);

            // Each run must leave a default URI for its type; the three runs give three
            // RINGTONE_SET broadcasts.
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[group - 1]));
        }
        assertEquals(3, broadcasts("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET").size());
    }

    @Test
    public void aLiveStreamIsRefusedAsRingtone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio145951 screen = openScreen();

        // Group 1 asks for a ringtone, and item 2 is a live stream: the screen must refuse it with
        // a toast naming the ringtone kind and start no service.
        screen.onContextItemSelected(new RoboMenu(screen).add(1, 2, 0, "set"));

        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)),
            ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void atTheEndOfATrackThePlaylistMovesOnByItsRepeatMode() {
        // With the default repeat mode, track 1 plays after track 0 ends, and playback stops after
        // the last track.
        service.setPlaylist(urlPlaylist());
        play(0);

        finishTrack();
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        finishTrack();
        assertEquals(PlayerState.Stopped, service.getState());

        // ONE_TRACK replays index 1 when it ends; the switch to ALL_TRACKS then wraps from the
        // last index to 0.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        finishTrack();
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        finishTrack();
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void playingBroadcastsTheTrackItsTitleAndEachState() {
        service.setPlaylist(urlPlaylist());
        // Playing index 1 must broadcast TRACK_CHANGED with 1, the title Two, and exactly two
        // STATE_CHANGED, Preparing then Playing, with PLAYER_TYPE 0 while streaming.
        play(1);

        assertEquals(1, broadcasts("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED").get(0)
            .getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", -1));
        assertEquals("Two", broadcasts("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED")
            .get(0).getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT"));
        List<Intent> states = broadcasts("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
        assertEquals(2, states.size());
        assertEquals("Preparing", states.get(0).getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE"));
        assertEquals("Playing", states.get(1).getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE"));
        assertEquals(0, states.get(1).getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", -1));
        assertTrue(service.isStreaming());
    }

    @Test
    public void aTrackThatFailsStopsAndBroadcastsTheError() {
        // Setting ONE as the data source throws, so play(0) fails at once and the service stops
        // with an error naming One.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ONE), new IOException("gone"));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects every shadow player as it is created, so the one playing Two can be made to
        // fail later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        service.setPlaylist(urlPlaylist());

        play(0);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(app.getString(R.string.unable_to_play_track, "One"),
            broadcasts("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR").get(0)
                .getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE"));

        play(1);
        assertEquals(PlayerState.Playing, service.getState());
        // Fires the error listener of the latest player during playback; the service must stop and
        // send a second ERROR.
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(2, broadcasts("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR").size());
    }
}
