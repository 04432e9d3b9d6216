/*
 * Immutable value holding an activity component, a long time and a float weight; equals and
 * hashCode both use all three fields, so instances behave consistently as map keys or set members.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
	public final ComponentName component;
	public final long time;
	public final float weight;

	public ActivityTimeWeight(final ComponentName name, final long time,
			final float weight) {
		super();
		this.component = name;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * ComponentName.unflattenFromString returns null for a string without a slash, which leaves
	 * component null; equals and hashCode both accept that.
	 */
	public ActivityTimeWeight(final String name, final long time,
			final float weight) {
		this(ComponentName.unflattenFromString(name), time, weight);
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final ActivityTimeWeight other = (ActivityTimeWeight) obj;

		if (component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!component.equals(other.component)) {
			return false;
		}

		if (time != other.time) {
			return false;
		}
		// Comparing raw bits makes NaN equal to itself and keeps 0.0f and -0.0f apart, the same
		// way hashCode treats them.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result
				+ (component == null ? 0 : component.hashCode());
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);

		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append("; activity:").append(component);
		sb.append("; time:").append(time);
		// new BigDecimal throws NumberFormatException for NaN or infinity, so those print through
		// String.valueOf; finite weights print their exact binary value, e.g. 0.1f prints as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(Float.isNaN(weight) || Float.isInfinite(weight)
				? String.valueOf(weight) : new BigDecimal(weight).toString());

		return sb.append("]").toString();
	}
}
