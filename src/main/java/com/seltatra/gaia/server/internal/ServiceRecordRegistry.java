package com.seltatra.gaia.server.internal;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.content.pm.ServiceInfo;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.collection.ArrayMapCompat;
import com.seltatra.gaia.helper.collection.IntKeyedList;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.ParceledListSliceG;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide singleton that tracks service records and managed processes. Records and processes
 * are guarded by two separate read/write locks. getRunningServices takes processLock while holding
 * recordLock, so any code that nests them must take recordLock first.
 */
public class ServiceRecordRegistry {
    private static final String TAG = GaiaConstants.getTagForClass(ServiceRecordRegistry.class);

    private static final ServiceRecordRegistry INSTANCE = new ServiceRecordRegistry();

    private final Set<ServiceRecord> records;
    private final NestedSparseMap<ProcessRecord> processesByName;
    private final IntKeyedList<ProcessRecord> processesByPid;

    private final ReentrantReadWriteLock processLock;
    private final ReentrantReadWriteLock recordLock;

    /**
     * Each search starts just after the last value handed out. From these initial values the first
     * 32-bit search begins at 1 and the first 64-bit search at 201.
     */
    private int lastVpid = 0;
    private int last64bitVpid = 200;

    private ServiceRecordRegistry() {
        records = new HashSet<>();

        processesByName = new NestedSparseMap<>();
        processesByPid = new IntKeyedList<>();

        processLock = new ReentrantReadWriteLock();
        recordLock = new ReentrantReadWriteLock();

    }

    public static ServiceRecordRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Records are matched by pid rather than by ProcessRecord identity, so a record pointing at
     * another ProcessRecord object with the same pid is removed too.
     */
    public void removeRecordsForProcess(ProcessRecord process) {
        Lock lock = recordLock.writeLock();
        lock.lock();
        try {
            for (Iterator<ServiceRecord> it = records.iterator(); it.hasNext(); ) {
                ServiceRecord r = it.next();
                if (r.process != null && r.process.pid == process.pid) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true when the process, its thread or the thread's binder is null. Otherwise it
     * returns true only if the binder both answers a ping and reports itself alive.
     */
    public boolean isRecordAlive(ServiceRecord record) {
        return !(record.process != null && record.process.thread != null && record.process.thread.asBinder() != null
                && !(record.process.thread.asBinder().pingBinder() && record.process.thread.asBinder().isBinderAlive()));
    }

    /**
     * Prunes records whose remote process is dead or whose process has no thread.
     */
    public void pruneDeadRecords() {
        Lock lock = recordLock.writeLock();
        lock.lock();
        try {
            for (Iterator<ServiceRecord> it = records.iterator(); it.hasNext(); ) {
                ServiceRecord r = it.next();

                // isRecordAlive counts a null thread as alive, so that case is removed here
                // explicitly. Records with no process at all are kept.
                if (!isRecordAlive(r) || (r.process != null && r.process.thread == null)) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Prunes dead connections from the bindings of every record.
     */

    public void pruneDeadBindings() {
        Lock lock = recordLock.writeLock();
        lock.lock();
        try {
            for (ServiceRecord r : records) {
                synchronized (r.bindings) {
                    for (ServiceRecord.Binding binding : r.bindings) {
                        binding.pruneDeadConnections();
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Find ServiceRecord by comparing {@link ServiceInfo} and process user
     */
    public ServiceRecord findRecord(int vuserId, ServiceInfo info) {
        Lock lock = recordLock.readLock();
        lock.lock();
        try {
            for (ServiceRecord r : records) {
                // A record with no process matches any user. The first record with the same
                // component wins.
                if (r.process != null && r.process.vuserId != vuserId) {
                    continue;
                }
                if (ComponentUtils.isSameComponent(info, r.serviceInfo)) {
                    return r;
                }
            }

        } finally {
            lock.unlock();
        }
        return null;
    }

    public ServiceRecord findRecordByConnection(IServiceConnection connection) {
        Lock lock = recordLock.readLock();
        lock.lock();
        try {
            for (ServiceRecord r : records) {
                if (r.hasConnection(connection)) {
                    return r;
                }
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    public void addRecord(ServiceRecord record) {
        Lock lock = recordLock.writeLock();
        lock.lock();
        try {
            records.add(record);
        } finally {
            lock.unlock();
        }
    }

    public void removeRecord(ServiceRecord record) {
        Lock lock = recordLock.writeLock();
        lock.lock();
        try {
            records.remove(record);
        } finally {
            lock.unlock();
        }
    }

    public ParceledListSliceG<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum, int flags, int vuserId) {

        Lock lock = recordLock.readLock();
        lock.lock();
        try {

            List<ActivityManager.RunningServiceInfo> res = new ArrayList<>(records.size());
            for (ServiceRecord r : records) {
                // A record with no process yet has no process to report.
                if (r.process == null || r.process.vuserId != vuserId) {
                    continue;
                }
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.uid = r.process.uid;
                info.pid = r.process.pid;
                // This takes processLock while recordLock is still held for reading, which fixes
                // the lock order at recordLock, then processLock.
                ProcessRecord pr = getProcessByPid(r.process.pid);
                if (pr != null) {
                    info.process = pr.processName;
                    info.clientPackage = pr.appInfo.packageName;
                }
                info.activeSince = r.activeSince;
                info.lastActivityTime = r.lastActivityTime;
                info.clientCount = r.getBindingCount();
                info.service = ComponentUtils.toComponentName(r.serviceInfo);
                // Reported from startId rather than the started field.
                info.started = r.startId > 0;
                res.add(info);
            }

            return new ParceledListSliceG<>(res);

        } finally {
            lock.unlock();
        }

    }

    /**
     * Find ProcessRecord by pid.
     *
     * @param pid Pid of process managed by Gaia.
     * @return ProcessRecord or null.
     */
    public ProcessRecord getProcessByPid(int pid) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByPid.get(pid);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Find ProcessRecord by comparing process name and user id.
     *
     * @param processName The name of process.
     * @param vuserId     The user ID of process
     * @return ProcessRecord or null.
     */
    public ProcessRecord getProcessByName(String processName, int vuserId) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByName.get(processName, vuserId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add a new process to managed process list.
     */
    public void addProcess(ProcessRecord p) {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            // Keyed by processName and vuserId, as getProcessByName looks it up; removeProcess
            // must pass the same pair or the name entry stays behind.
            processesByName.put(p.processName, p.vuserId, p);
            processesByPid.put(p.pid, p);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Remove a process from managed process list.
     */
    public void removeProcess(ProcessRecord p) {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            processesByName.remove(p.processName, p.vuserId);
            processesByPid.remove(p.pid);
        } finally {
            lock.unlock();
        }
    }

    public int getProcessCount() {
        return processesByPid.size();
    }

    /**
     * Hands out a vpid from [0,63], or from [200,250] if 64-bit, searching forward from the last
     * one returned and wrapping to the range start. For example, with lastVpid 5 and 6 and 7 in
     * use, this returns 8. With lastVpid 63, the next candidate wraps to 0.
     */
    public int allocateVpid(boolean is64bit) {
        // The write lock, as the last-vpid fields change here.
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            final int start, end;
            if (is64bit) {
                start = 200;
                end = 250;
            } else {
                start = 0;
                end = 63;
            }
            Set<Integer> usedVpids = new LinkedHashSet<>();
            // The values already in use are collected from the vpid of every registered
            // process.
            for (int i = processesByPid.size(); i > 0; ) {
                ProcessRecord process = processesByPid.valueAt(--i);
                usedVpids.add(process.vpid);
            }
            int localVpid = is64bit ? last64bitVpid : lastVpid;
            Logger.verbose(TAG, "now search in [%s,%s](end:%s) with used vpids: %s", start, end, localVpid, usedVpids);
            int startVpid = localVpid;
            // The loop ends when the scan comes back around to the value it started from. A wrap
            // goes on at the start of the range through the loop's own step and stop test.
            for (++localVpid; localVpid != startVpid; ++localVpid) {
                if (localVpid > end) {
                    localVpid = start - 1;
                    continue;
                }
                if (usedVpids.contains(localVpid)) {
                    continue;
                }

                if (is64bit) {
                    last64bitVpid = localVpid;
                } else {
                    lastVpid = localVpid;
                }
                return localVpid;
            }
            // Every candidate in the range was in use.
            return -1;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns a copy taken under the read lock, so callers can iterate or change it after the lock
     * is released.
     */
    public List<ProcessRecord> getAllProcesses() {
        List<ProcessRecord> processRecordList;
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            processRecordList = new ArrayList<>();
            for (int i = 0; i < processesByPid.size(); ++i) {
                processRecordList.add(processesByPid.valueAt(i));
            }
        } finally {
            lock.unlock();
        }
        return processRecordList;
    }

    public List<ProcessRecord> getProcessesByPackage(String packageName, int vuserId) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            List<ProcessRecord> result = new ArrayList<>();
            ArrayMapCompat<String, IntKeyedList<ProcessRecord>> map = processesByName.getMap();
            for (int i = map.size(); i > 0; ) {
                IntKeyedList<ProcessRecord> km = map.valueAt(--i);
                for (int ii = 0; ii < km.size(); ++ii) {
                    ProcessRecord r = km.valueAt(ii);
                    // A vuserId of -1 matches processes of every user.
                    if (vuserId != -1 && r.vuserId != vuserId) {
                        continue;
                    }
                    if (r.packages.contains(packageName)) {
                        result.add(r);
                    }
                }
            }
            return result;
        } finally {
            lock.unlock();
        }
    }
}
