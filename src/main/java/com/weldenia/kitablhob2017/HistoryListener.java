/*
 * One-method callback through which the chooser history hands its activity list over to be
 * reordered.
 */
package com.weldenia.kitablhob2017;

import java.util.List;

/**
 * Told when the chooser history changes; it sorts the activities (WeightedResolveInfo) in place
 * from the history records (UsageRecord, oldest first, unmodifiable).
 */
interface HistoryListener {
    void onHistoryChanged(List activities, List historicalRecords);
}
