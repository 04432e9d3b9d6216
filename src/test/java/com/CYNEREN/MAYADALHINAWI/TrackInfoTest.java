/*
 * Covers Track info on Audio145951: tags read through the shadowed metadata retriever, station
 * text for the live-stream row, and, on a local HttpServer of the test's own, a failed lookup and
 * a cancelled slow one. It also covers the status-line parse and MetadataFetchTask's error codes.
 * showTrackInfo waits up to ten seconds on the screen's MetadataTask, then idles the main looper
 * so the dialog is built before text reads it. The local server counts its requests and answers
 * from statusPage, so a test can change the reply between calls.
 */
package com.CYNEREN.MAYADALHINAWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track info of Audio145951 opened from the launcher: the tags of a file track, the station info
 * of its live stream row, and on a station of the test's own on 127.0.0.1, a failing lookup and
 * the cancel of a slow one.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Group id that these tests use to pick the track info action.
     */
    private static final int TRACK_INFO = 6;

    /**
     * Created only by tests that call station(), and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * While null, the server answers 404 with an empty body.
     */
    private String statusPage;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean slow;
    /**
     * Atomic because handler threads increment it.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /** A station whose status page is statusPage, or 404 while that is null. */
    private String station() throws IOException {
        // Port 0 takes a free port, which is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            requests.incrementAndGet();
            if (slow) {
                try {
                    // Two seconds keeps a lookup in flight long enough for the cancel test to
                    // cancel it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // answered at once
                }
            }
            byte[] body = statusPage == null ? new byte[0] : statusPage.getBytes("UTF-8");
            // A zero length with the 404 means only headers are sent.
            exchange.sendResponseHeaders(statusPage == null ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // Only the base is returned; callers append /stream, and the screen's lookup reaches this
        // host's /7.html, the one path that counts requests.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Clears the descriptor transform and the metadata added by fileTrackShowsItsTags, so
        // later tests start without them.
        DataSource.reset();
    }

    private static Audio145951 openScreen() {
        return (Audio145951) new AppHost().open("Audio145951");
    }

    /** The screen, its playlist one live stream of the test's station. */
    private Audio145951 openScreenWithStream(String stream) {
        Audio145951 screen = openScreen();
        // The playlist is replaced after opening, so row 0 is the given stream and there are no
        // other rows.
        screen.playlist = new Playlist("Audio145951", Audio145951.class.getName(), Arrays.asList(
            new AudioItem(stream, "Radio", "A station", TrackType.STREAM, null, null, null)));
        return screen;
    }

    /** Picks "Track info" on the row and lets the lookup finish. */
    private static void showTrackInfo(Audio145951 screen, int row) throws Exception {
        // The id carries the row, and TRACK_INFO as the group selects the action.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(TRACK_INFO);
        screen.onContextItemSelected(item);
        // May be null; then there is no lookup to wait for.
        MetadataTask task = screen.metadataTask;
        if (task != null) {
            // Waits up to ten seconds for the lookup, then idling runs the result the task posted
            // to the main looper.
            task.get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // A hidden view reads as null, which is how the tests assert that a field is absent.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void fileTrackShowsItsTags() throws Exception {
        // Every file descriptor stands for the same source here, so the asset's tags are these.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
            MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tones");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
            MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        Audio145951 screen = openScreen();

        showTrackInfo(screen, 0);

        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone A", text(R.id.title_text));
        assertEquals("The Tones", text(R.id.artist_text));
        // No album tag was added, so its view stays hidden.
        assertNull(text(R.id.album_text));
        assertEquals("2016", text(R.id.year_text));
        assertEquals("A 440 Hz tone, one and a half seconds long", text(R.id.description_text));
    }

    @Test
    public void streamShowsItsStationInfo() throws Exception {
        Audio145951 screen = openScreen();

        showTrackInfo(screen, 2);

        // The song field, Tone A, live, keeps its comma because everything after the sixth comma
        // belongs to it.
        assertEquals("Tone Radio" + System.lineSeparator() + System.lineSeparator() + "Tone A, live",
            text(R.id.title_text));
        String station = text(R.id.shoutcast_text);
        assertTrue(station, station.startsWith(screen.getString(R.string.metadata_status_online)));
        // 12 and 10 are the first and fifth fields of StandInServer's status line, and 128 the
        // sixth, in the order statusPageParse checks.
        assertTrue(station, station.contains("Listeners: 12 (10 unique)"));
        assertTrue(station, station.contains("Bitrate: 128 kbps"));
    }

    @Test
    public void failedStreamLookupShowsTheTrackAndIsNotRepeated() throws Exception {
        String stream = station() + "/stream";
        Audio145951 screen = openScreenWithStream(stream);

        showTrackInfo(screen, 0);

        // The server answers 404 while statusPage is null, so the dialog falls back to the row's
        // own title and description and hides the station text.
        assertEquals("Radio", text(R.id.title_text));
        assertNull(text(R.id.shoutcast_text));
        assertEquals("A station", text(R.id.description_text));
        // The failing stream URL is recorded in lastBadHtml.
        assertEquals(stream, screen.lastBadHtml);

        ShadowDialog.getLatestDialog().dismiss();
        showTrackInfo(screen, 0);
        // Still one request: the second opening finds the URL in lastBadHtml and skips the fetch.
        assertEquals(1, requests.get());
        assertEquals("Radio", text(R.id.title_text));
    }

    @Test
    public void cancellingTheLookupShowsNoInfo() throws IOException {
        // Set before the server starts, so every reply is delayed by two seconds.
        slow = true;
        Audio145951 screen = openScreenWithStream(station() + "/stream");
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(TRACK_INFO);
        // Selected here rather than through showTrackInfo, which would wait out the slow reply.
        screen.onContextItemSelected(item);
        MetadataTask task = screen.metadataTask;

        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress dialog must cancel the task and clear the screen's pending state
        // once the main looper runs.
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isCancelled());
        assertNull(screen.metadataTask);
        assertNull(screen.pendingTrackInfoItem);
        assertTrue(!screen.showingTrackInfo);
    }

    @Test
    public void statusPageParse() {
        // Fields are read in order as current listeners, status, peak, max, unique, bitrate, and
        // then the rest as the song title.
        TrackMetadata metadata = TrackMetadata.parse(
            "<html><body>5,0,7,50,4,64,A, B</body></html>");
        assertEquals(5, metadata.getCurrentListeners());
        assertEquals(0, metadata.getStatus());
        assertEquals(7, metadata.getPeakListeners());
        assertEquals(50, metadata.getMaxListeners());
        assertEquals(4, metadata.getUniqueListeners());
        assertEquals(64, metadata.getBitrate());
        assertEquals("A, B", metadata.getSongTitle());
        // A page without the comma list parses to null, as does a non-numeric field.
        assertNull(TrackMetadata.parse("<html><body>Not found</body></html>"));
        assertNull(TrackMetadata.parse("1,x,3,4,5,6,song"));
    }

    @Test
    public void lookupErrorsAreToldApart() throws Exception {
        List<Integer> codes = new ArrayList<Integer>();
        TrackLoadListener3 listener = new TrackLoadListener3() {
            @Override
            public void onLoaded(TrackMetadata metadata) {
                // Every fetch here fails, so any call to onLoaded must carry null.
                assertNull(metadata);
            }

            @Override
            public void onError(String url, int errorCode) {
                codes.add(errorCode);
            }
        };
        String stream = station() + "/stream";
        // The three fetches give, in order, a page without a status line, a 404, and a stopped
        // server; the expected codes follow the same order.
        statusPage = "<html><body>offline</body></html>";
        fetch(listener, stream);
        statusPage = null;
        fetch(listener, stream);
        server.stop(0);
        fetch(listener, stream);
        assertEquals(Arrays.asList(MetadataFetchTask.ERROR_BAD_PAGE,
            MetadataFetchTask.ERROR_HTTP, MetadataFetchTask.ERROR_IO), codes);
    }

    private static void fetch(TrackLoadListener3 listener, String url) throws Exception {
        // Runs the task, waits up to ten seconds, then idles so the listener callbacks posted to
        // the main looper run.
        MetadataFetchTask task = new MetadataFetchTask(listener);
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
