package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and broadcasts SAVED, or ERROR
 * when the file cannot be written, or CANCELLED when no map came with the request.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE");
        String result = "SAVED";
        if (map == null) {
            result = "CANCELLED";
        }
        else {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                try {
                    map.write(out);
                }
                finally {
                    out.close();
                }
            }
            catch (IOException e) {
                result = "ERROR";
            }
        }
        Intent reply = new Intent("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast." + result);
        reply.addCategory("android.intent.category.DEFAULT");
        reply.setPackage(this.getPackageName());
        reply.putExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME", filename);
        this.sendBroadcast(reply);
    }
}
