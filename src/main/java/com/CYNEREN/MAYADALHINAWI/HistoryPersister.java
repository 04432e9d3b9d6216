/*
 * Copies the record list under the model's instance lock, then serializes the copy as UTF-8 XML
 * outside the lock, one historical-record element per record inside a historical-records root.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a model's choice history to its file in the app's files directory, e.g.
 * {@code <historical-records><historical-record activity="pkg/.Cls" time="1" weight="1.0"/>}.
 */
final class HistoryPersister implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";

    private final ActivityChooserModel model;

    HistoryPersister(ActivityChooserModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.mInstanceLock) {
            // The copy lets the file write go on without holding the lock while other code changes
            // the list.
            records = new ArrayList(model.mHistoricalRecords);
        }
        try {
            // MODE_PRIVATE replaces any earlier file, so each run writes the whole history.
            FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName,
                Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, TAG_RECORDS);
                for (Object item : records) {
                    // Every list entry must be an ActivityTimeWeight, or the cast throws.
                    ActivityTimeWeight record = (ActivityTimeWeight) item;
                    serializer.startTag(null, TAG_RECORD);
                    // The component is stored in its flattened package/class string form, the same
                    // attribute the loader reads back.
                    serializer.attribute(null, "activity", record.component.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, TAG_RECORD);
                }
                serializer.endTag(null, TAG_RECORDS);
                serializer.endDocument();
            } finally {
                // The stream closes even when serializing throws, and a failed close counts as a
                // failed write.
                out.close();
            }
        } catch (IOException e) {
            // The history stays marked as changed, so the next change saves it again.
            ActivityChooserModel.markHistoryChanged(model);
        }
    }
}
