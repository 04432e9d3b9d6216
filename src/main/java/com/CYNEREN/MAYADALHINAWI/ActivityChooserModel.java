/*
 * Keeps one shared model per history file name of the activities that can handle an intent, and
 * hands that list with a bounded history of past choices to a sorter. Callers get the model
 * through getInstance, which also schedules a background history load on a single-thread executor.
 * setIntent then fills the list from the package manager and runs the sorter. setDefaultActivity,
 * and chooseActivity unless its listener reports ready, add a timestamped, weighted history
 * record; the add trims the history, schedules a background save, re-runs the sorter and notifies
 * observers. mInstanceLock guards the activity list, the history and the load and save flags.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    static final String LOG_TAG;
    private static final Object sRegistryLock;
    /**
     * Maps each history file name, as passed to getInstance and before any ".xml" is appended, to
     * its model; guarded by sRegistryLock.
     */
    private static final Map sDataModelRegistry;
    /**
     * A single background thread, so loads and saves from every model run one at a time in the
     * order they were submitted.
     */
    private static final Executor sExecutor;
    private Intent mIntent;
    private Readiness mListener;
    final Object mInstanceLock = new Object();
    private final List mActivities = new ArrayList();
    final List mHistoricalRecords = new ArrayList();
    private DualListCallback mActivitySorter = new UsageRanker(this, (byte)0);
    /**
     * Upper bound on kept history records; pruneHistory drops the oldest records beyond it.
     */
    private int mHistorySize = 50;
    private boolean mCanReadHistory = true;
    /**
     * Set once getInstance has scheduled the load; addHistoricalRecord throws while it is still
     * false.
     */
    private boolean mReadShouldHappen = false;
    boolean mCanWriteHistory = true;
    final Handler mHandler = new Handler();
    final Context mContext;
    final String mHistoryFileName;

    static {
        LOG_TAG = ActivityChooserModel.class.getSimpleName();
        sRegistryLock = new Object();
        sDataModelRegistry = new HashMap();
        sExecutor = Executors.newSingleThreadExecutor();
    }

    private ActivityChooserModel(Context context, String historyFileName) {
        // The application context keeps the shared model from holding on to the caller's Context.
        this.mContext = context.getApplicationContext();
        // Null or empty names stay as they are, and then no load or save is ever scheduled; other
        // names get ".xml" unless they already end with it, e.g. "history" becomes "history.xml".
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.mHistoryFileName = historyFileName;
        } else {
            this.mHistoryFileName = String.valueOf(historyFileName) + ".xml";
        }
    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        synchronized (sRegistryLock) {
            // A name seen before returns the same model, so callers using equal names share
            // activities, history and listener.
            ActivityChooserModel dataModel = (ActivityChooserModel)sDataModelRegistry.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ActivityChooserModel(context, historyFileName);
                sDataModelRegistry.put(historyFileName, dataModel);
            }
            // Both flags start true, so the first call schedules HistoryLoader; a later call loads
            // again only after a save has set mCanReadHistory and something such as
            // markHistoryChanged has set mCanWriteHistory again.
            synchronized (dataModel.mInstanceLock) {
                // Load the stored history once, in the background.
                if (dataModel.mCanReadHistory && dataModel.mCanWriteHistory) {
                    dataModel.mCanReadHistory = false;
                    dataModel.mReadShouldHappen = true;
                    if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                        sExecutor.execute(new HistoryLoader(dataModel, (byte)0));
                    }
                }
            }
            return dataModel;
        }
    }

    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
        boolean add;
        synchronized (this.mInstanceLock) {
            add = this.mHistoricalRecords.add(historicalRecord);
            if (add) {
                // Every successful add marks the history changed, so the save block below always
                // runs after an add.
                this.mCanWriteHistory = true;
                this.pruneHistory();
                synchronized (this.mInstanceLock) {
                    // Every model comes from getInstance, whose first call sets this flag, so this
                    // throw is reached only if that flag has been cleared.
                    if (!this.mReadShouldHappen) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // Persist the changed history in the background.
                    if (this.mCanWriteHistory) {
                        this.mCanWriteHistory = false;
                        this.mCanReadHistory = true;
                        if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                            sExecutor.execute(new HistoryPersister(this, (byte)0));
                        }
                    }
                }
                // The sorter runs after pruning, so it sees at most mHistorySize records.
                this.updateModel();
            }
        }
        return add;
    }

    final void updateModel() {
        synchronized (this.mInstanceLock) {
            // With no activities nothing is sorted and observers are not notified, so an intent
            // that no activity handles produces no change notice.
            if (this.mActivitySorter == null || this.mActivities.isEmpty()) {
                return;
            }
            DualListCallback sorter = this.mActivitySorter;
            Intent intent = this.mIntent;
            // The sorter gets the live activity list but only a read-only view of the history.
            sorter.onListsReady(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
            this.notifyChanged();
            return;
        }
    }

    final void pruneHistory() {
        List historicalRecords = this.mHistoricalRecords;
        // Number of surplus records; e.g. 53 records with a limit of 50 gives 3, and the loop
        // removes the three oldest from the front. Not synchronized itself; the caller here holds
        // mInstanceLock.
        int i = historicalRecords.size() - this.mHistorySize;
        if (i <= 0) {
            return;
        }
        this.mCanWriteHistory = true;
        int k = 0;
        while (k < i) {
            historicalRecords.remove(0);
            ++k;
        }
    }

    /**
     * Sets the changed flag so a later getInstance can load again; always returns true.
     */
    static boolean markHistoryChanged(ActivityChooserModel model) {
        model.mCanWriteHistory = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (this.mInstanceLock) {
            return this.mActivities.size();
        }
    }

    public final int getActivityIndex(ResolveInfo activity) {
        List activities = this.mActivities;
        int count = activities.size();
        for (int i = 0; i < count; ++i) {
            // Matches by reference, not equals, so only ResolveInfo objects handed out by this
            // model are found; anything else gives -1.
            if (((WeightedResolveInfo)activities.get(i)).resolveInfo != activity) continue;
            return i;
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.mInstanceLock) {
            return ((WeightedResolveInfo)this.mActivities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (this.mInstanceLock) {
            // Passing the same Intent object again keeps the current list; an equal but different
            // object queries again.
            if (this.mIntent == intent) {
                return;
            }
            this.mIntent = intent;
            this.mActivities.clear();
            if (this.mIntent != null) {
                // Each activity the package manager resolves for the intent is wrapped in a
                // WeightedResolveInfo, in the order returned, before sorting.
                List resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
                int count = resolveInfos.size();
                for (int i = 0; i < count; ++i) {
                    ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
                    this.mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                this.updateModel();
            } else {
                // A null intent leaves the list empty, so observers are notified here directly;
                // updateModel would return early.
                this.notifyChanged();
            }
        }
    }

    public final void setOnChooseActivityListener(Readiness listener) {
        this.mListener = listener;
    }

    public final Intent chooseActivity(int index) {
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo)this.mActivities.get(index);
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
        // The result is a copy of the current intent with an explicit component, so changes to it
        // leave mIntent alone.
        Intent choiceIntent = new Intent(this.mIntent);
        choiceIntent.setComponent(chosenName);
        if (this.mListener != null) {
            // When the listener reports ready, null is returned and the history stays unchanged.
            if (this.mListener.isReady()) {
                return null;
            }
        }
        ActivityTimeWeight historicalRecord = new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0f);
        this.addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.mInstanceLock) {
            if (!this.mActivities.isEmpty()) {
                return ((WeightedResolveInfo)this.mActivities.get(0)).resolveInfo;
            }
            return null;
        }
    }

    public final void setDefaultActivity(int index) {
        float weight;
        WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo)this.mActivities.get(index);
        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo)this.mActivities.get(0);
        if (oldDefaultActivity != null) {
            // The record exceeds the gap to the current default by 5; e.g. old 3.0 and new 1.0
            // give 3.0 - 1.0 + 5.0 = 7.0, and choosing index 0 itself gives 5.0. get(0) throws on
            // an empty list.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0f;
        } else {
            weight = 1.0f;
        }
        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
        ActivityTimeWeight historicalRecord = new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight);
        this.addHistoricalRecord(historicalRecord);
    }
}
