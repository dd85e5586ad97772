/*
 * A value object for one chooser-history entry. The String constructor converts a flattened name
 * into a ComponentName and delegates to the main constructor. hashCode and equals combine the same
 * three fields in the same order. Both compare the weight by its float bits, so NaN equals NaN
 * while 0.0f and -0.0f differ.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * One choice of an activity in the chooser history: the activity, when it was chosen and the
 * weight of the choice. Equality and hash use all three fields.
 */
final class UsageRecord {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    /**
     * Takes the activity as a flattened ComponentName string, as stored in the history file.
     */
    public UsageRecord(String flattenedName, long time, float weight) {
        // unflattenFromString returns null for a string with no '/', which leaves activity null;
        // hashCode, equals and toString all accept a null activity.
        this(ComponentName.unflattenFromString(flattenedName), time, weight);
    }

    public UsageRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public final int hashCode() {
        int result = 31 + (activity == null ? 0 : activity.hashCode());
        // Folds the long's high 32 bits into its low 32 bits, as Long.hashCode does, so times that
        // differ only in the high bits still hash differently.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return 31 * result + Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        UsageRecord record = (UsageRecord) other;
        return (activity == null ? record.activity == null : activity.equals(record.activity))
                && time == record.time
                && Float.floatToIntBits(weight) == Float.floatToIntBits(record.weight);
    }

    @Override
    public final String toString() {
        // new BigDecimal(weight) prints the float's exact binary value, so a weight of 0.1f prints
        // as 0.100000001490116119384765625.
        return "[activity:" + activity + "; time:" + time + "; weight:" + new BigDecimal(weight) + "]";
    }
}
