/*
 * Keeps, for each name, one shared model of the activities that resolve an intent, along with a
 * capped list of usage records, and reports changes to its HistoryListener and to
 * DataSetObservable observers. getInstance creates or reuses the instance and schedules a
 * background read of the history file when its flags allow. A successful chooseActivity or
 * setDefaultActivity appends a UsageRecord, which trims the list and schedules a background write.
 * Both kinds of task go to one single-thread executor, so they run one at a time in the order they
 * were submitted.
 */
package com.weldenia.kitablhob2017;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

class ChooserHistoryModel extends DataSetObservable {
    static final String LOG_TAG = ChooserHistoryModel.class.getSimpleName();
    private static final Object instanceLock = new Object();
    /**
     * The map is keyed by the raw name, so "share" and "share.xml" get two instances that both use
     * the file share.xml.
     */
    private static final Map instances = new HashMap();
    private static final Executor executor = Executors.newSingleThreadExecutor();
    final String historyFileName;
    private Intent intent;
    private IntentInterceptor interceptor;

    final Object historyLock = new Object();

    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    private HistoryListener historyListener = new DefaultHistoryListener(this);
    /**
     * At most 50 records are kept, and trimHistory drops any excess from the front of the list.
     */
    private int historySize = 50;
    private boolean canReadHistory = true;

    private boolean historyLoaded = false;

    /**
     * Starts true so the first getInstance call can schedule the read, and is cleared each time a
     * write is scheduled.
     */
    boolean historyChanged = true;
    /**
     * Bound to the Looper of the thread that first calls getInstance for this name, so that thread
     * must have a Looper.
     */
    final Handler handler = new Handler();
    final Context context;

    private ChooserHistoryModel(Context context2, String name) {
        context = context2.getApplicationContext();
        // For example, "share" becomes "share.xml", while "share.xml", an empty string or null is
        // kept as given. An empty or null name turns off both reading and writing.
        if (TextUtils.isEmpty(name) || name.endsWith(".xml")) {
            historyFileName = name;
        } else {
            historyFileName = name + ".xml";
        }
    }

    public static ChooserHistoryModel getInstance(Context context, String name) {
        ChooserHistoryModel chooserHistoryModel;
        synchronized (instanceLock) {
            chooserHistoryModel = (ChooserHistoryModel) instances.get(name);
            if (chooserHistoryModel == null) {
                chooserHistoryModel = new ChooserHistoryModel(context, name);
                instances.put(name, chooserHistoryModel);
            }
            synchronized (chooserHistoryModel.historyLock) {
                // The first call schedules the read, because both flags start true. Clearing
                // canReadHistory stops later calls from scheduling again. historyLoaded is set before
                // the read completes.
                if (chooserHistoryModel.canReadHistory && chooserHistoryModel.historyChanged) {
                    chooserHistoryModel.canReadHistory = false;
                    chooserHistoryModel.historyLoaded = true;
                    if (!TextUtils.isEmpty(chooserHistoryModel.historyFileName)) {
                        executor.execute(new ReadHistoryTask(chooserHistoryModel));
                    }
                }
            }
        }
        return chooserHistoryModel;
    }

    /**
     * ArrayList.add always returns true, so every call records, trims, schedules a write and
     * notifies, all while holding historyLock.
     */
    private boolean addHistoricalRecord(UsageRecord usageRecord) {
        boolean add;
        synchronized (historyLock) {
            add = historicalRecords.add(usageRecord);
            if (add) {
                historyChanged = true;
                trimHistory();
                // Java monitors are reentrant, so entering historyLock again here does not block.
                synchronized (historyLock) {
                    if (!historyLoaded) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    } else if (historyChanged) {
                        historyChanged = false;
                        // After a write is scheduled, canReadHistory is true again but
                        // historyChanged is false, so getInstance reads again only after something
                        // such as markHistoryChanged sets historyChanged.
                        canReadHistory = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new PersistHistoryTask(this));
                        }
                    }
                }
                notifyHistoryChanged();
            }
        }
        return add;
    }

    final void notifyHistoryChanged() {
        synchronized (historyLock) {
            // Neither the listener nor the observers hear anything while no listener is set or the
            // activity list is empty. The listener gets a read-only view of the records.
            if (!(historyListener == null || activities.isEmpty())) {
                historyListener.onHistoryChanged(activities, Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        List list = historicalRecords;
        // Records are appended, so index 0 holds the oldest. With 53 records, three removals at
        // index 0 leave the newest 50.
        int size = list.size() - historySize;
        if (size > 0) {
            historyChanged = true;
            for (int i = 0; i < size; i++) {
                list.remove(0);
            }
        }
    }

    static boolean markHistoryChanged(ChooserHistoryModel chooserHistoryModel) {
        chooserHistoryModel.historyChanged = true;
        return true;
    }

    public final int getActivityCount() {
        int size;
        synchronized (historyLock) {
            size = activities.size();
        }
        return size;
    }

    /**
     * Matches by reference, not by equals, and scans without taking historyLock. Returns -1 when
     * the entry is absent.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        int i = 0;
        List list = activities;
        int size = list.size();
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (((WeightedResolveInfo) list.get(i)).resolveInfo == resolveInfo) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    public final ResolveInfo getActivity(int i) {
        ResolveInfo resolveInfo;
        synchronized (historyLock) {
            resolveInfo = ((WeightedResolveInfo) activities.get(i)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent2) {
        synchronized (historyLock) {
            // Passing the same Intent object again keeps the current list and skips a new package
            // query.
            if (intent != intent2) {
                intent = intent2;
                activities.clear();
                if (intent != null) {
                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                    int size = queryIntentActivities.size();
                    for (int i = 0; i < size; i++) {
                        activities.add(new WeightedResolveInfo(this, queryIntentActivities.get(i)));
                    }
                    // With no matching activities this call does nothing, because
                    // notifyHistoryChanged needs a non-empty list.
                    notifyHistoryChanged();
                } else {
                    // A null intent leaves the list empty and tells only the observers, not the
                    // listener.
                    notifyChanged();
                }
            }
        }
    }

    public final void setInterceptor(IntentInterceptor intentInterceptor) {
        interceptor = intentInterceptor;
    }

    /**
     * Needs an intent set through setIntent and a valid index. Returns a copy of the intent aimed
     * at the chosen component. If the interceptor reports that it is blocked, null is returned and
     * no usage is recorded; otherwise a record of weight 1.0 is added.
     */
    public final Intent chooseActivity(int i) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(i);
        ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        Intent intent2 = new Intent(intent);
        intent2.setComponent(componentName);
        if (interceptor != null) {
            if (interceptor.isBlocked()) {
                return null;
            }
        }
        addHistoricalRecord(new UsageRecord(componentName, System.currentTimeMillis(), 1.0f));
        return intent2;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (historyLock) {
            if (!activities.isEmpty()) {
                resolveInfo = ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            } else {
                resolveInfo = null;
            }
        }
        return resolveInfo;
    }

    /**
     * Records a usage weighted to lift the chosen entry. With the top entry at weight 3.0 and the
     * chosen one at 1.0, the record weighs 3.0 - 1.0 + 5.0 = 7.0, and choosing index 0 itself
     * gives 5.0.
     */
    public final void setDefaultActivity(int i) {
        float f;
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(i);
        WeightedResolveInfo weightedResolveInfo2 = (WeightedResolveInfo) activities.get(0);
        if (weightedResolveInfo2 != null) {
            f = (weightedResolveInfo2.weight - weightedResolveInfo.weight) + 5.0f;
        } else {
            f = 1.0f;
        }
        ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        addHistoricalRecord(new UsageRecord(componentName, System.currentTimeMillis(), f));
    }
}
