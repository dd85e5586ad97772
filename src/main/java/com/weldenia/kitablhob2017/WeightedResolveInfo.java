/*
 * Pairs a ResolveInfo with a mutable weight so entries can be sorted. Ordering, equality and
 * hashing all use only the weight's bits, so two entries with different ResolveInfo values and
 * equal weights are equal.
 */
package com.weldenia.kitablhob2017;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    final ChooserHistoryModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(ChooserHistoryModel model, ResolveInfo resolveInfo) {
        owner = model;
        this.resolveInfo = resolveInfo;
    }

    // Sorts by descending weight
    @Override
    public final int compareTo(Object other) {
        // Subtracts raw float bits, which for non-negative weights follow value order: other 2.0
        // minus this 1.0 gives a positive result, so the heavier entry sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo) other).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (this == other)
            result = true;
        else
        if (other == null)
            result = false;
        else
        if (getClass() != other.getClass())
            result = false;
        else
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo) other).weight))
            result = false;
        else
            result = true;
        return result;
    }

    @Override
    public final int hashCode() {
        int bits = Float.floatToIntBits(weight);
        return bits + 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1 shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

}
