/*
 * Ranks activities by how often and how recently their package appears in the usage records. Each
 * call resets every weight to zero, rebuilds the package lookup, adds decayed record weights and
 * sorts the activities list in place by the elements' own ordering.
 */
package com.weldenia.kitablhob2017;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weights each activity by the records of its package, newer records counting more, and sorts
 * the activities by descending weight.
 */
final class DefaultHistoryListener implements HistoryListener {
    /**
     * Each older matching record counts this much less than the one after it.
     */
    private static final float WEIGHT_DECAY = 0.95f;
    private final Map packageToActivity = new HashMap();
    final ChooserHistoryModel model;

    DefaultHistoryListener(ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void onHistoryChanged(List activities, List historicalRecords) {
        Map map = packageToActivity;
        map.clear();
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
            activity.weight = 0.0f;
            // Keyed by package, so of two activities from one package only the later one in the
            // list receives weight.
            map.put(activity.resolveInfo.activityInfo.packageName, activity);
        }
        // Walks from the newest record at the end to the oldest.
        float recordWeight = 1.0f;
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            UsageRecord record = (UsageRecord) historicalRecords.get(i);
            WeightedResolveInfo activity = (WeightedResolveInfo) map.get(record.activity.getPackageName());
            if (activity != null) {
                activity.weight += record.weight * recordWeight;
                // The decay advances only on a match, so records of unknown packages don't age the
                // rest. Example, records A, B, A with weight 1: A gets 1 + 0.9025 = 1.9025 and B
                // gets 0.95.
                recordWeight *= WEIGHT_DECAY;
            }
        }
        Collections.sort(activities);
    }
}
