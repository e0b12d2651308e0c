/*
 * Holds the state of one process: its application info, name, ids and client interfaces, and it is
 * itself a Binder. vuserId is derived from uid once in the constructor, so a later change to uid
 * leaves vuserId as it was. Ordering goes by seq while equality goes by processName, so two
 * records can compare as 0 without being equal.
 */
package com.seltatra.gaia.server.internal;

import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IInterface;

import com.seltatra.gaia.client.IGuestAppThread;
import com.seltatra.gaia.os.GaiaUserHandle;

import java.util.HashSet;
import java.util.Set;

/**
 * Record of a running process; two records are equal when their process names are.
 */
public final class ProcessRecord extends Binder implements Comparable {

    public final ApplicationInfo appInfo;
    public final String processName;
    /**
     * Starts empty; the constructor does not add appInfo's package.
     */
    public final Set<String> packages = new HashSet<>();
    final ConditionVariable startCondition = new ConditionVariable();
    int seq;
    public int pid;
    public int vuserId;
    public int uid;
    public int vpid;
    public boolean started = false;

    boolean killed;
    IInterface thread;
    public IGuestAppThread client;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable signature means any argument that is not a ProcessRecord throws
        // ClassCastException.
        return compareSeq((ProcessRecord) another);
    }

    public ProcessRecord(ApplicationInfo appInfo, String name,
                         int uid, int vpid) {
        this.appInfo = appInfo;
        this.uid = uid;
        this.vpid = vpid;
        this.vuserId = GaiaUserHandle.getVuserId(uid);
        this.processName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProcessRecord that = (ProcessRecord) o;

        return processName != null ? processName.equals(that.processName) : that.processName == null;
    }

    @Override
    public int hashCode() {
        return processName != null ? processName.hashCode() : 0;
    }

    /**
     * Returns the difference of sequence numbers, negative when this record is earlier; seq 3
     * against 5 gives -2.
     */
    public int compareSeq(ProcessRecord other) {
        return this.seq - other.seq;
    }

    @Override
    public String toString() {
        return "(pid:" + pid + ",name:" + processName + ")";
    }
}
