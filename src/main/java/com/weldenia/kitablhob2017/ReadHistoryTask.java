/*
 * Parses the model's history file with an XmlPullParser, expecting a historical-records root that
 * holds historical-record elements. Each element's activity, time and weight attributes build one
 * UsageRecord. Parsed records are merged with the model's in-memory list under historyLock. Only
 * when the merge changes the list's size is the list replaced, the model marked changed, and
 * trimming and notification posted to the model's handler. A missing file ends silently, and parse
 * or read errors are logged and leave the history as it was.
 */
package com.weldenia.kitablhob2017;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file and merges its records into the model's history. A missing
 * file is not an error.
 */
final class ReadHistoryTask implements Runnable {
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";
    final ChooserHistoryModel model;

    ReadHistoryTask(ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        try (FileInputStream in = model.context.openFileInput(model.historyFileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int type = XmlPullParser.START_DOCUMENT;
            // Skips the prolog to the first start tag. An empty document leaves getName null,
            // which fails the root check.
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!TAG_HISTORICAL_RECORDS.equals(parser.getName())) {
                throw new XmlPullParserException("Share records file does not start with "
                        + TAG_HISTORICAL_RECORDS + " tag.");
            }
            List readRecords = new ArrayList();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Closing tags and text are skipped, so only start tags reach the name check. Any
                // other start tag aborts the read, and nothing read so far is merged.
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                if (!TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                    throw new XmlPullParserException("Share records file not well-formed.");
                }
                readRecords.add(new UsageRecord(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY),
                        Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
                        Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
            }
            synchronized (model.historyLock) {
                // Read records come first; a record already in memory is not added twice.
                Set uniqueRecords = new LinkedHashSet(readRecords);
                List historicalRecords = model.historicalRecords;
                // Walks memory from the end, and a LinkedHashSet keeps the first insertion. So
                // read [A,B] with memory [B,C,D] adds D, then C, and drops the duplicate B, giving
                // [A,B,D,C].
                for (int i = historicalRecords.size() - 1; i >= 0; i--) {
                    uniqueRecords.add(historicalRecords.get(i));
                }
                // When the merge holds as many records as memory, it is taken as no change: the
                // list is left alone and no one is notified.
                if (historicalRecords.size() == uniqueRecords.size()) {
                    return;
                }
                historicalRecords.clear();
                historicalRecords.addAll(uniqueRecords);
                ChooserHistoryModel.markHistoryChanged(model);
                // Trimming and sorting run on the model's handler thread.
                model.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        model.trimHistory();
                        model.notifyHistoryChanged();
                    }
                });
            }
        } catch (FileNotFoundException e) {
            // No history was saved yet.
        } catch (XmlPullParserException e) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error reading historical record file: " + model.historyFileName, e);
        } catch (IOException e) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error reading historical record file: " + model.historyFileName, e);
        }
    }
}
