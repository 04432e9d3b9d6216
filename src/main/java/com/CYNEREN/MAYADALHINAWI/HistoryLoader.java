/*
 * Parses the history file into a local list, then holds the model's instance lock only to merge
 * and prune, and hands the re-ranking to the model's handler.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's choice history from the file HistoryPersister writes, puts it before any choice
 * made meanwhile and ranks the activities again. A missing or broken file gives no history.
 */
final class HistoryLoader implements Runnable {
    private final ActivityChooserModel model;

    HistoryLoader(ActivityChooserModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List loaded = new ArrayList();
        try {
            FileInputStream in = model.mContext.openFileInput(model.mHistoryFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    // Only historical-record start tags are read; the historical-records wrapper
                    // is skipped.
                    if (type == XmlPullParser.START_TAG
                            && HistoryPersister.TAG_RECORD.equals(parser.getName())) {
                        loaded.add(new ActivityTimeWeight(
                            parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                // Closing also runs on a parse error.
                in.close();
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            // A missing attribute makes parseLong or parseFloat throw, so any failure drops every
            // record parsed so far.
            loaded.clear();
        }
        synchronized (model.mInstanceLock) {
            // Index 0 keeps file records ahead of ones already listed, e.g. file [A,B] and list
            // [C] give [A,B,C].
            model.mHistoricalRecords.addAll(0, loaded);
            model.pruneHistory();
        }
        // updateModel runs later on the handler's thread, outside the lock.
        model.mHandler.post(new Runnable() {
            @Override
            public void run() {
                model.updateModel();
            }
        });
    }
}
