/*
 * Pairs a resolved activity with a mutable weight so that entries can be sorted, compared and
 * printed by that weight.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public float weight;
    final ActivityChooserModel owner;
    public final ResolveInfo resolveInfo;

    public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo ri) {
        this.owner = model;
        this.resolveInfo = ri;
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders the higher weight first. For non-negative floats, the bit patterns rise with the
        // value. With this weight at 2.0 (bits 0x40000000) and the other at 1.0 (bits 0x3F800000),
        // the result is negative, so this entry comes first.
        return Float.floatToIntBits(((WeightedResolveInfo) obj).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the weight is compared; resolveInfo and owner are ignored. Comparing bit patterns
        // makes NaN equal to NaN and keeps 0.0 apart from -0.0.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the weight alone, so it stays consistent with equals.
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the exact binary value, for example 0.1f as
        // 0.100000001490116119384765625. NaN and infinities cannot become a BigDecimal, so they
        // use String.valueOf.
        builder.append("; weight:").append(Float.isNaN(this.weight) || Float.isInfinite(this.weight)
                ? String.valueOf(this.weight) : new BigDecimal(this.weight).toString());
        builder.append("]");
        return builder.toString();
    }
}
