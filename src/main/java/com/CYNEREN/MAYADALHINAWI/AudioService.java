package com.CYNEREN.MAYADALHINAWI;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Playback service shared by the playlist screens. A screen binds with the START action, hands
 * over its playlist and sends the play, pause, stop, next and previous actions named here as start
 * intents. The playlist's current item is played with a MediaPlayer, from the cached copy when the
 * cache holds one, from its URL, or from the assets under the playlist folder. State, position,
 * title and errors go out as broadcasts to the screens' AudioServiceReceiver.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION_PLAY = "com.CYNEREN.MAYADALHINAWI.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.CYNEREN.MAYADALHINAWI.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.CYNEREN.MAYADALHINAWI.audio.action.STOP";
    private static final String ACTION_NEXT = "com.CYNEREN.MAYADALHINAWI.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.CYNEREN.MAYADALHINAWI.audio.action.PREVIOUS";

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private boolean streaming;
    private boolean autoPlay;
    private String nowPlayingText = "";
    private String clientName;
    AudioCacheService audioCacheService;

    /**
     * The cache service is bound for the life of this service, so a track it holds plays from the
     * cached file.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection,
            Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                playCurrent();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playCurrent();
            }
        }
        // START only creates the service for binding. 2 is START_NOT_STICKY.
        return 2;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist just set: with auto play on, a playlist saved while playing starts
     * again. The state and title are broadcast, so the screens catch up.
     */
    public void refresh() {
        if (autoPlay && state == PlayerState.Stopped && playlist != null &&
            playlist.getPlayerState() == PlayerState.Playing) {
            playCurrent();
        }
        broadcastState();
        broadcastNowPlayingText();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Names the screen that handed over the playlist.
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /**
     * True while the current track plays from its URL rather than from a file.
     */
    public boolean isStreaming() {
        return streaming && state != PlayerState.Stopped;
    }

    /**
     * True once the current track is prepared, that is while it plays or is paused.
     */
    public boolean hasTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * Both times are in milliseconds, -1 while no track is prepared.
     */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            Intent intent = createBroadcast("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED");
            intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    /**
     * The repeat mode and the play order live in the playlist, which also moves on at the end of
     * a track.
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * A paused track resumes when play names its index (or none); any other valid index becomes
     * the playlist's current track, which starts from the beginning. The screens make the index
     * current before they ask, so the paused track is told by its item.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (state == PlayerState.Paused && (index == -1 || playlist.getItem(index) == currentItem)) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            // Without a current track, play starts from the first one in the play order.
            if (playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
            } else if (playlist.getCurrentIndex() == -1) {
                playlist.next(AdvanceReason.MANUAL);
            }
            playCurrent();
        }
    }

    private void playCurrent() {
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        if (currentItem == null) {
            setState(PlayerState.Stopped);
            return;
        }
        nowPlayingText = currentItem.getTitle();
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
            nowPlayingText = currentItem.getUri();
        }
        Intent intent = createBroadcast("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TRACK_INDEX", playlist.getCurrentIndex());
        sendBroadcast(intent);
        broadcastNowPlayingText();

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        String uri = currentItem.getUri();
        try {
            streaming = false;
            if (audioCacheService != null && audioCacheService.isCached(uri) &&
                new File(audioCacheService.getLocalPath(uri)).exists()) {
                player.setDataSource(audioCacheService.getLocalPath(uri));
            } else if (currentItem.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                streaming = true;
                player.setDataSource(uri);
            }
            setState(PlayerState.Preparing);
            player.prepareAsync();
        } catch (IOException e) {
            fail();
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    /**
     * At the end of a track the playlist moves on by its play order and repeat mode; when it has
     * no further track, playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(AdvanceReason.TRACK_ENDED)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    private void fail() {
        stop();
        Intent intent = createBroadcast("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE",
            getString(R.string.unable_to_play_track, nowPlayingText));
        sendBroadcast(intent);
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        broadcastState();
    }

    private void broadcastState() {
        Intent intent = createBroadcast("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE", state.name());
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = createBroadcast(
            "com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(intent);
    }

    private Intent createBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }
}
