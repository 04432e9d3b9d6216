/*
 * Ranks chooser activities by recent use. Each call resets every activity's weight, adds history
 * weights with a decay per matched entry, and then sorts the list in place by
 * WeightedResolveInfo's natural order. Activities are matched to history by package name only.
 */
package com.CYNEREN.MAYADALHINAWI;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageRanker implements DualListCallback {
    final ActivityChooserModel model;
    private final Map itemsByPackage;

    private UsageRanker(ActivityChooserModel model) {
        this.model = model;
        this.itemsByPackage = new HashMap();
    }

    /**
     * The byte argument is ignored.
     */
    UsageRanker(ActivityChooserModel model, byte b) {
        this(model);
    }

    @Override
    public final void onListsReady(List activities, List history) {
        Map byPackage = this.itemsByPackage;
        byPackage.clear();
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo info = (WeightedResolveInfo) activities.get(i);
            info.weight = 0.0f;
            // Two activities sharing a package leave only the later one in the map, so only that
            // one receives history weight.
            byPackage.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Walk history from newest to oldest; each older entry counts 0.95 times less.
        float decayRate = 1.0f;
        for (int counter = history.size() - 1; counter >= 0; counter--) {
            ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight) history.get(counter);
            WeightedResolveInfo activity = (WeightedResolveInfo) this.itemsByPackage.get(activityTimeWeight.component.getPackageName());
            if (activity != null) {
                activity.weight += activityTimeWeight.weight * decayRate;
                // Decay only advances on matched entries. Example: three matches of weight 1 add
                // 1.0, 0.95 and 0.9025.
                decayRate *= 0.95f;
            }
        }
        Collections.sort(activities);
    }
}
