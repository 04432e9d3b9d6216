package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map AudioCacheSaver wrote to the app's private file FILENAME and broadcasts LOADED
 * with it as AUDIO_CACHE. A file not written yet loads as an empty map; one that cannot be read
 * gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
        Intent reply = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.LOADED");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                reply.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE", AudioCacheMap.read(in));
            }
            finally {
                in.close();
            }
        }
        catch (FileNotFoundException e) {
            reply.putExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE", new AudioCacheMap());
        }
        catch (IOException | IllegalArgumentException e) {
            reply.setAction("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory("android.intent.category.DEFAULT");
        reply.setPackage(this.getPackageName());
        reply.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
        this.sendBroadcast(reply);
    }
}
