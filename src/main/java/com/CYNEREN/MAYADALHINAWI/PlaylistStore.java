/*
 * Saves one playlist as a JSON object in a private app file and restores it in two steps. load()
 * reads and parses the file and takes its timestamp, then read() builds a Playlist from that
 * parsed object: its items, play order, repeat mode, current index and optional order array.
 * read() needs json from a load() that succeeded. save() writes the playlist given to the second
 * constructor. load() and save() each move the shared state to RUNNING, then to DONE or FAILED,
 * and the saving flag tells the two apart while RUNNING.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Saves a Playlist as JSON to a file in the app's private storage and loads it back. load()
 * reads the file and its save time (timestamp), so a playlist manager can judge the age before
 * read() builds the playlist. The manager may set state to CANCELLED from the main thread.
 */
final class PlaylistStore {
    /**
     * Starts as PENDING and is visible to the package so a manager can set CANCELLED directly. It
     * must stay volatile because the field updater below rejects non-volatile fields.
     */
    volatile TaskState state = TaskState.PENDING;
    private static final AtomicReferenceFieldUpdater<PlaylistStore, TaskState> STATE =
        AtomicReferenceFieldUpdater.newUpdater(PlaylistStore.class, TaskState.class, "state");
    /**
     * When the loaded data was saved, in milliseconds since the epoch.
     */
    long timestamp;
    private boolean saving;
    private Playlist playlist;
    private JSONObject json;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException; a file that is not a saved
     * playlist throws IOException.
     */
    void load(Context context, String fileName) throws IOException {
        start(false);
        try {
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                // read() returns -1 only at end of stream, so every chunk, including a short last
                // one, is copied before the loop ends.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decodes the file as UTF-8, the encoding save() writes. A missing or non-numeric
            // "timestamp" throws JSONException, which becomes an IOException below.
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            // Marks the store FAILED before rethrowing, unless it was already cancelled.
            fail();
            throw new IOException(e.toString());
        } catch (IOException e) {
            fail();
            throw e;
        }
        // Reached only on success, so DONE means json and timestamp are both set.
        finish();
    }

    /**
     * Builds the playlist from the data load() read.
     */
    Playlist read(Context context) throws IOException {
        try {
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(item.getString("file"), text(item, "title"),
                    text(item, "description"), TrackType.valueOf(item.getString("type")),
                    text(item, "artist"), text(item, "album"), text(item, "year")));
            }
            Playlist result = new Playlist(text(json, "id"), text(json, "name"), items);
            result.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            result.setCurrentIndex(json.getInt("current"));
            // "order" is optional: save() writes it only when playlist.order is non-null, so a
            // file saved without one leaves result.order as the constructor set it.
            JSONArray order = json.optJSONArray("order");
            if (order != null) {
                result.order = new int[order.length()];
                for (int i = 0; i < result.order.length; i++) {
                    result.order[i] = order.getInt(i);
                }
            }
            return result;
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Writes the playlist given to the constructor, stamped with the current time.
     */
    void save(Context context, String fileName) throws IOException {
        start(true);
        try {
            JSONArray items = new JSONArray();
            for (AudioItem audioItem : playlist.items) {
                items.put(new JSONObject().put("file", audioItem.file)
                    .put("title", audioItem.title).put("description", audioItem.description)
                    .put("type", audioItem.type.name()).put("artist", audioItem.artist)
                    .put("album", audioItem.album).put("year", audioItem.year));
            }
            // The save time recorded here is what a later load() puts in timestamp.
            JSONObject data = new JSONObject().put("timestamp", System.currentTimeMillis())
                .put("id", playlist.id).put("name", playlist.name)
                .put("playOrder", playlist.playOrder.name())
                .put("repeatMode", playlist.repeatMode.name())
                .put("current", playlist.current).put("items", items);
            if (playlist.order != null) {
                JSONArray order = new JSONArray();
                for (int index : playlist.order) {
                    order.put(index);
                }
                data.put("order", order);
            }
            // MODE_PRIVATE replaces any existing file of the same name.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(data.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            fail();
            throw new IOException(e.toString());
        } catch (IOException e) {
            fail();
            throw e;
        }
        finish();
    }

    private static String text(JSONObject json, String key) throws JSONException {
        // Both a missing key and a JSON null give null. A null title passed to put() when saving
        // leaves the key out, so it comes back as null here.
        return json.isNull(key) ? null : json.getString(key);
    }

    private void start(boolean saving) {
        this.saving = saving;
        moveTo(TaskState.RUNNING);
    }

    private void moveTo(TaskState next) {
        TaskState current = state;
        // Retries the compare-and-set until it wins, but gives up as soon as the state reads
        // CANCELLED. If a cancel lands between the read and the CAS, the CAS fails, the re-read
        // sees CANCELLED and the loop ends, so a cancel is never overwritten.
        while (current != TaskState.CANCELLED && !STATE.compareAndSet(this, current, next)) {
            current = state;
        }
    }

    private void fail() {
        moveTo(TaskState.FAILED);
    }

    private void finish() {
        moveTo(TaskState.DONE);
    }

    /**
     * True once the store was cancelled: its data must not be used.
     */
    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isLoading() {
        // Both checks read state, so after DONE, FAILED or CANCELLED they are false whatever
        // saving holds.
        return state == TaskState.RUNNING && !saving;
    }

    boolean isSaving() {
        return state == TaskState.RUNNING && saving;
    }
}
