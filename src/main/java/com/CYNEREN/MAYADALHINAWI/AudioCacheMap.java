package com.CYNEREN.MAYADALHINAWI;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The AudioCache kept in memory: one CacheItem per source URL. Setting anything on a URL it does
 * not hold adds an entry for it. It travels between the services as a Parcelable, and
 * AudioCacheSaver and AudioCacheLoader store it in a file with write and read.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;
    /** The paths createTempPath gave out: a download may still be on its way to one of them. */
    private final Set<String> givenOut = new HashSet<String>();

    private synchronized CacheItem item(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public void setProgress(String path, int progress) {
        item(path).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String path, int progress, CacheState status) {
        setProgress(path, progress);
        setStatus(path, status);
    }

    @Override
    public synchronized CacheState getStatus(String path) {
        return items.containsKey(path) ? items.get(path).state : CacheState.NONE;
    }

    /**
     * The listener hears of changes only, so a screen that sets the state it was told of does not
     * hear of it again.
     */
    @Override
    public void setStatus(String path, CacheState status) {
        CacheItem item = item(path);
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.statusChanged(path, status);
            }
        }
    }

    @Override
    public void setAvailable(String path, boolean available) {
        item(path).cached = available;
    }

    /** The app's own folder on external storage, which needs no storage permission. */
    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.CYNEREN.MAYADALHINAWI/cache").getPath();
    }

    /**
     * A path in the cache folder, named after the URL's last segment, that is neither on disk, nor
     * held by another entry, nor given out before, so FileDownloader never has to overwrite: a
     * screen's cache-state task may ask again for a download that is still queued.
     */
    @Override
    public synchronized String createTempPath(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        for (int i = 0; ; i++) {
            File file = new File(getCacheFolder(), i + "_" + (name != null ? name : "audio"));
            boolean held = false;
            for (CacheItem item : items.values()) {
                held |= item.path.equals(file.getPath());
            }
            if (!held && !file.exists() && givenOut.add(file.getPath())) {
                return file.getPath();
            }
        }
    }

    @Override
    public void setPath(String url, String path) {
        item(url).path = path;
    }

    @Override
    public synchronized CacheItem getItem(String url) {
        return items.containsKey(url) ? items.get(url) : CacheItem.empty();
    }

    @Override
    public String getLocalPath(String url) {
        return getItem(url).path;
    }

    @Override
    public String getFileName(String url) {
        return new File(getLocalPath(url)).getName();
    }

    @Override
    public boolean isCached(String url) {
        return getItem(url).cached;
    }

    @Override
    public synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** Writes every entry; read gives back an equal map. */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeBoolean(item.cached);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.cached = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(new DataOutputStream(bytes));
            dest.writeByteArray(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            try {
                return read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
