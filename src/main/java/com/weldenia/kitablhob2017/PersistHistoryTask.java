/*
 * Writes the chooser history as XML. run copies model.historicalRecords under model.historyLock,
 * then serializes the copy after releasing the lock, so the file output never holds that lock. Tag
 * and attribute names come from ReadHistoryTask, so the file matches what ReadHistoryTask reads:
 * one root element with one record element per UsageRecord, in list order.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history records to its history file.
 */
final class PersistHistoryTask implements Runnable {
    final ChooserHistoryModel model;

    PersistHistoryTask(ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.historyLock) {
            // The copy lets the model's list change while the file is being written without
            // disturbing the loop below.
            records = new ArrayList(model.historicalRecords);
        }
        // MODE_PRIVATE replaces any existing file, so each run rewrites the whole history;
        // try-with-resources closes the stream on every path.
        try (FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORDS);
            int size = records.size();
            for (int i = 0; i < size; i++) {
                UsageRecord record = (UsageRecord) records.get(i);
                serializer.startTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORD);
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error writing historical record file: " + model.historyFileName, e);
        }
    }
}
