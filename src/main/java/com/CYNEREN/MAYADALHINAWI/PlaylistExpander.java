package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from a screen's track arrays (files, titles, descriptions, track types).
 * build() also expands every feed track into the items of its RSS feed. Screens call it for lists
 * without feeds, which it builds at once; a playlist manager calls it on its worker thread, and
 * may cancel it from the main thread.
 */
final class PlaylistExpander {
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    private String id;
    private String name;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] heldFiles = new String[0];
    private String[] heldTitles = new String[0];
    private String[] heldDescriptions = new String[0];
    private String[] heldTypes = new String[0];
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private volatile TaskState state = TaskState.PENDING;

    /**
     * The context's class names the owning screen until setOwner says otherwise.
     */
    PlaylistExpander(Context context) {
        this(null, context.getClass().getName());
    }

    /**
     * Starts from a playlist's id (its folder) and name (its owner's class name).
     */
    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the asset folder, which also identifies the playlist.
     */
    PlaylistExpander setName(String folder) {
        id = folder;
        return this;
    }

    /**
     * Reads the screen's four index-aligned track arrays.
     */
    PlaylistExpander setTracks(Context context, int filesId, int titlesId, int descriptionsId,
        int typesId)
    {
        Resources resources = context.getResources();
        return withTrackData(resources.getStringArray(filesId),
            resources.getStringArray(titlesId), resources.getStringArray(descriptionsId),
            resources.getStringArray(typesId));
    }

    /**
     * Every playlist here is AUTOMATIC, built from a screen's arrays, so there is nothing to keep.
     */
    PlaylistExpander setSource(PlaylistSource source) {
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Sets the class name of the owning screen.
     */
    PlaylistExpander setOwner(String activityName) {
        name = activityName;
        return this;
    }

    /**
     * The files of the tracks a playlist already holds, which come before the new ones.
     */
    PlaylistExpander withId(String[] files) {
        heldFiles = files;
        return this;
    }

    PlaylistExpander withTitle(String[] titles) {
        heldTitles = titles;
        return this;
    }

    PlaylistExpander withDescription(String[] descriptions) {
        heldDescriptions = descriptions;
        return this;
    }

    /**
     * The track types of the tracks already held.
     */
    PlaylistExpander withSource(String[] types) {
        heldTypes = types;
        return this;
    }

    /**
     * The screen's track arrays, added after the tracks already held.
     */
    PlaylistExpander withTrackData(String[] files, String[] titles, String[] descriptions,
        String[] types)
    {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * The playlist with its tracks as given, feeds not expanded. Returns null when the arrays are
     * not index-aligned.
     */
    private Playlist asGiven() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        if (!add(items, heldFiles, heldTitles, heldDescriptions, heldTypes) ||
            !add(items, files, titles, descriptions, types))
        {
            return null;
        }
        return playlist(items);
    }

    /**
     * Builds the playlist and replaces every feed track with the items of its feed. Returns null
     * when the arrays are not index-aligned, a feed cannot be read, or the expander was
     * cancelled.
     */
    Playlist build() {
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        Playlist given = asGiven();
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; given != null && i < given.size() && !isCancelled(); i++) {
                AudioItem item = given.getItem(i);
                if (item.type == TrackType.FEED) {
                    readFeed(item.file, items);
                } else {
                    items.add(item);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            given = null;
        }
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            state = given == null ? TaskState.FAILED : TaskState.DONE;
        }
        return given == null ? null : playlist(items);
    }

    private Playlist playlist(List<AudioItem> items) {
        Playlist playlist = new Playlist(id, name, items);
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    private static boolean add(List<AudioItem> items, String[] files, String[] titles,
        String[] descriptions, String[] types)
    {
        if (titles.length != files.length || descriptions.length != files.length ||
            types.length != files.length)
        {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(files[i], titles[i], descriptions[i],
                TrackType.fromName(types[i]), null, null, null));
        }
        return true;
    }

    /**
     * Adds one URL track per feed item that has an enclosure. The item's author becomes the
     * artist, the channel title the album, and the year of its publication date the year.
     */
    private void readFeed(String url, List<AudioItem> items)
        throws IOException, XmlPullParserException
    {
        InputStream in = new URL(url).openStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String channelTitle = null;
            String title = null;
            String description = null;
            String author = null;
            String year = null;
            String file = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT &&
                state != TaskState.CANCELLED; event = parser.next())
            {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(tag)) {
                        inItem = true;
                        title = description = author = year = file = null;
                    } else if ("enclosure".equals(tag) && inItem) {
                        file = parser.getAttributeValue(null, "url");
                    } else if ("title".equals(tag)) {
                        String text = parser.nextText();
                        if (inItem) {
                            title = text;
                        } else if (channelTitle == null) {
                            channelTitle = text;
                        }
                    } else if (inItem && "description".equals(tag)) {
                        description = parser.nextText();
                    } else if (inItem && tag.endsWith("author")) {
                        author = parser.nextText();
                    } else if (inItem && "pubDate".equals(tag)) {
                        Matcher matcher = YEAR.matcher(parser.nextText());
                        year = matcher.find() ? matcher.group(1) : null;
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                    inItem = false;
                    if (file != null && file.length() > 0) {
                        items.add(new AudioItem(file, title, description, TrackType.URL,
                            author, channelTitle, year));
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }
}
