/*
 * Drives the audio cache end to end under Robolectric. Each test builds an AppHost, opens
 * Audio145951 through it and picks context menu actions on feed rows. It then calls host.pump so
 * the started services run before the assertions read AudioCacheService state, files on disk,
 * toasts and the last broadcast. setUp makes AsyncTask work run inline on the calling thread. Some
 * tests skip the screen: they build FileDownloader, AudioCacheSaver or AudioCacheLoader with
 * Robolectric, call onHandleIntent themselves and read the results from the application's recorded
 * broadcasts.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio cache on Audio145951 opened from the launcher: its feed's rows 3 (a copy of tone A)
 * and 4 (404) on the stand-in server, whose 7.html is a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * URL of row 3; a completed download of it must match, byte for byte, the file read in setUp.
     */
    private static final String TONE = StandInServer.BASE + "/tone_a.wav";
    /**
     * URL of row 4; the server answers it with 404, so its download ends in CacheState.ERROR.
     */
    private static final String MISSING = StandInServer.BASE + "/missing.wav";
    /**
     * Group ids of the screen's context menu items; onRow matches them with getGroupId, not with
     * item ids.
     */
    private static final int DOWNLOAD = 12;
    private static final int CANCEL = 13;

    /**
     * Expected content of a finished TONE download, compared byte for byte.
     */
    private byte[] audio;
    /**
     * Replaced in savesTheCacheAndLoadsItOnTheNextStart to model a fresh start; every helper reads
     * this field, so the helpers follow the new host.
     */
    private AppHost host;

    @Before
    public void setUp() throws IOException {
        audio = Files.readAllBytes(Paths.get(StandInServer.TONE));
        // AsyncTask executions now run synchronously in the caller, so the screen's background
        // tasks have finished by the time the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new AppHost();
    }

    /** Opens the screen as the launcher does, its feed expanded. */
    private Audio145951 openScreen() {
        return (Audio145951) host.open("Audio145951");
    }

    /** Picks a context menu action on a row, then lets the services work. */
    private void on(Audio145951 screen, int row, int action) {
        // onRow only hands the choice to the screen; pump then runs the services that choice
        // started, so callers can assert on the results right away.
        onRow(screen, row, action);
        host.pump();
    }

    /** Picks the item of that group from the context menu the screen builds for the row. */
    private static void onRow(Audio145951 screen, int row, int action) {
        // The menu is filled by the screen's own onCreateContextMenu, so a test can only pick
        // items the screen really offers for that row.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row index serves as both position and id, and no target view is given.
        screen.onCreateContextMenu(menu, screen.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, row, row));
        // Selects the first item whose group matches and returns; if no item matches, the loop
        // falls through to fail.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == action) {
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("row " + row + " offers no context menu item " + action);
    }

    /**
     * Builds the intent FileDownloader reads: source URL, destination path, overwrite flag and the
     * MIME types to reject, here only text/html.
     */
    private Intent download(String url, String path, boolean overwrite) {
        Intent intent = new Intent(host.app, FileDownloader.class);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI", url);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH", path);
        intent.putExtra("com.CYNEREN.MAYADALHINAWI.extra.OVERWRITE", overwrite);
        intent.putStringArrayListExtra("com.CYNEREN.MAYADALHINAWI.extra.UNACCEPTABLE_MIME_TYPES",
                new ArrayList<String>(Arrays.asList("text/html")));
        return intent;
    }

    private Intent lastBroadcast() {
        // Robolectric records each broadcast on the application in order, so the last entry comes
        // from the most recent call; an empty list makes get(-1) throw.
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void downloadsTheTrackAndPlaysTheCachedFile() throws IOException {
        String url = TONE;
        Audio145951 screen = openScreen();
        AudioCacheService cache = host.service(AudioCacheService.class);

        on(screen, 3, DOWNLOAD);

        String path = cache.getLocalPath(url);
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        assertTrue(screen.isTrackCached(url));

        // The player opens the local cached path, not the URL, so the shadow's 1000 ms media info
        // is keyed on that path; this matches the isStreaming false check below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(screen.getListView()).performItemClick(3);
        host.pump();

        AudioService player = host.service(AudioService.class);
        assertTrue(player.isPlaying());
        assertFalse(player.isStreaming());
        // The screen's cache-state task marks the entry of the track being played.
        assertEquals(CacheState.PLAYING, cache.getStatus(url));
    }

    @Test
    public void aDownloadAskedForAgainWhileQueuedEndsDownloaded() {
        // The screens' cache-state tasks ask again for a queued download on each status change.
        openScreen();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Three requests for one URL arrive before any work runs, so the later two find the first
        // still queued; the final status must still be DOWNLOADED.
        for (int i = 0; i < 3; i++) {
            cache.startDownload(TONE, false, false);
        }
        host.pump();
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(TONE));
    }

    @Test
    public void savesTheCacheAndLoadsItOnTheNextStart() {
        String url = TONE;
        on(openScreen(), 3, DOWNLOAD);
        String path = host.service(AudioCacheService.class).getLocalPath(url);

        // Calling onDestroy sends the map to be saved, and pump lets that save finish before the
        // old host is dropped.
        host.service(AudioCacheService.class).onDestroy();
        host.pump();
        // The new host starts empty; the checks below expect its cache service to hold the saved
        // path and cached flag.
        host = new AppHost();
        Audio145951 screen = openScreen();

        AudioCacheService cache = host.service(AudioCacheService.class);
        assertEquals(path, cache.getLocalPath(url));
        assertTrue(cache.isCached(url));
        assertTrue(screen.isTrackCached(url));
    }

    @Test
    public void failedAndCancelledDownloadsAreShown() {
        String url = TONE;
        Audio145951 screen = openScreen();
        on(screen, 4, DOWNLOAD);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // The 404 on row 4 must leave ERROR, no file at the local path and a failure toast.
        assertEquals(CacheState.ERROR, cache.getStatus(MISSING));
        assertFalse(new File(cache.getLocalPath(MISSING)).exists());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());

        // Cancel while the downloader runs: Android hands CANCEL to onStartCommand at once, and
        // the download on the worker thread sees it.
        cache.setPath(url, cache.createTempPath(url));
        cache.setStatus(url, CacheState.DOWNLOADING);
        // Without pump, the CANCEL intent stays recorded as a started service instead of running,
        // so the next line can deliver it by hand.
        onRow(screen, 3, CANCEL);
        FileDownloader downloader = host.service(FileDownloader.class);
        // The cancel reaches the downloader before the download call below; the cancelled outcome
        // checked afterwards rests on this order.
        downloader.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 1);
        downloader.onHandleIntent(download(url, cache.getLocalPath(url), false));
        host.pump();
        assertEquals(CacheState.CANCELLED, cache.getStatus(url));
        // A cancelled download leaves no partial file at its temp path.
        assertFalse(new File(cache.getLocalPath(url)).exists());
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesWebPagesInPlaceOfAudio() {
        // The name ends in .mp3 while the source is a web page, so the refusal has to come from
        // the reply, not from the file name.
        File file = new File(host.app.getCacheDir(), "page.mp3");
        // Built outside AppHost, so onHandleIntent runs synchronously on the test thread.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();

        downloader.onHandleIntent(download(StandInServer.BASE + "/7.html", file.getPath(), false));

        // The page is refused because download lists text/html as unacceptable, and no file is
        // left behind.
        assertEquals("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.ERROR",
                lastBroadcast().getAction());
        assertFalse(file.exists());
    }

    @Test
    public void overwritesOnlyWhenAsked() throws IOException {
        String url = TONE;
        File file = new File(host.app.getCacheDir(), "kept.mp3");
        // A one-byte file at the destination, so its length shows whether it was replaced.
        Files.write(file.toPath(), new byte[] {1});
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();

        // With overwrite off the result is an ERROR broadcast, and the single byte stays.
        downloader.onHandleIntent(download(url, file.getPath(), false));
        assertEquals("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.ERROR",
                lastBroadcast().getAction());
        assertEquals(1, file.length());

        // With overwrite on, the same path is replaced by the full tone, audio.length bytes.
        downloader.onHandleIntent(download(url, file.getPath(), true));
        assertEquals("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.DOWNLOADED",
                lastBroadcast().getAction());
        assertEquals(audio.length, file.length());

        // A cached file with the service's overwrite off is not fetched again.
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Records the url as cached at that file, so startDownload finds it.
        cache.setPath(url, file.getPath());
        cache.setAvailable(url, true);
        // Clears recorded starts, so the null check below sees only services started by this
        // startDownload.
        shadowOf(host.app).clearStartedServices();
        assertTrue(cache.startDownload(url, false, false));
        assertEquals("com.CYNEREN.MAYADALHINAWI.AudioCache.broadcast.ALREADY_IN_CACHE",
                lastBroadcast().getAction());
        assertNull(shadowOf(host.app).getNextStartedService());
        // The same cached entry with overwrite on does start a FileDownloader.
        assertTrue(cache.startDownload(url, true, false));
        assertEquals(FileDownloader.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cacheMapSurvivesParcelAndFile() {
        // Tests the map alone: a Parcel round trip, then a save to a file through AudioCacheSaver
        // and a read back through AudioCacheLoader, which broadcasts what it read.
        AudioCacheMap map = new AudioCacheMap();
        map.setPath("http://a/x.mp3", "/cache/0_x.mp3");
        map.setProgressAndStatus("http://a/x.mp3", 40, CacheState.DOWNLOADED);
        map.setAvailable("http://a/x.mp3", true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Rewinds, so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        map = AudioCacheMap.CREATOR.createFromParcel(parcel);

        Intent save = new Intent(host.app, AudioCacheSaver.class);
        save.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE", map);
        save.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", "test_cache.dat");
        // The saver and loader share only the file name, so the map must come back from that file.
        Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(save);
        Intent load = new Intent(host.app, AudioCacheLoader.class);
        load.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", "test_cache.dat");
        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(load);

        AudioCacheMap loaded = lastBroadcast().getParcelableExtra(
                "com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE");
        assertEquals("/cache/0_x.mp3", loaded.getLocalPath("http://a/x.mp3"));
        assertEquals(CacheState.DOWNLOADED, loaded.getStatus("http://a/x.mp3"));
        assertTrue(loaded.isCached("http://a/x.mp3"));

        // A file never saved loads as an empty map.
        load.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", "none.dat");
        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(load);
        AudioCacheMap empty = lastBroadcast().getParcelableExtra(
                "com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE");
        assertFalse(empty.hasItem("http://a/x.mp3"));
    }
}
