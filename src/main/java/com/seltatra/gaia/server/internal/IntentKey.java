/*
 * Identifies a request by user, uid, package, name, flags, last intent, last resolved type and
 * user handle, with a hash computed once from the same fields that equals compares. Each instance
 * also gets a random uuid that equals ignores, so RecordRegistry can keep the uuid of the first
 * equal key it stored. resultWho and token are set later and take no part in equality.
 */
package com.seltatra.gaia.server.internal;

import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.helper.utils.EqualsUtils;

import java.util.UUID;

public class IntentKey {
    private static final int HASH_PRIME = 37;
    /**
     * Fixed in the constructor; this holds because none of the fields it reads has a setter.
     */
    private int hash;

    private String uuid;
    private int userId;
    private int uid;
    private String pkg;
    private String name;
    private int flags;
    private Intent[] intents;
    private String[] resolvedTypes;
    private Intent intent;
    private String resolvedType;
    private int userHandle;
    private String resultWho;
    private IBinder token;

    public IntentKey(int userId, int uid, String pkg, String name, int flags, Intent[] intents, String[] resolvedTypes, int userHandle) {
        // Random for every instance, so two equal keys still carry different uuids.
        uuid = UUID.randomUUID().toString();
        this.userId = userId;
        this.uid = uid;
        this.pkg = pkg;
        this.name = name;
        this.flags = flags;
        // Empty arrays are stored as null, so empty and missing arrays compare and hash alike.
        // With intents of length 3, intent becomes intents[2]; with length 0, both intents and
        // intent are null.
        this.intents = intents != null && intents.length > 0 ? intents : null;
        this.resolvedTypes = resolvedTypes != null && resolvedTypes.length > 0 ? resolvedTypes : null;
        this.intent = this.intents != null ? this.intents[this.intents.length - 1] : null;
        this.resolvedType = this.resolvedTypes != null ? this.resolvedTypes[this.resolvedTypes.length - 1] : null;
        this.userHandle = userHandle;

        // Each step multiplies by 37 and adds a field. name, intent and resolvedType are skipped
        // when null, while a null pkg adds 0. For userHandle 0 and flags 0 the first steps give
        // 23, then 851, then 31487.
        int result = 23;
        result = HASH_PRIME * result + this.userHandle;
        result = HASH_PRIME * result + this.flags;
        result = HASH_PRIME * result + uid;
        result = this.name != null ? HASH_PRIME * result + this.name.hashCode() : result;
        // filterHashCode ignores extras, just as filterEquals does in equals, so keys whose
        // intents differ only in extras hash and compare equal.
        result = this.intent != null ? HASH_PRIME * result + this.intent.filterHashCode() : result;
        result = this.resolvedType != null ? HASH_PRIME * result + this.resolvedType.hashCode() : result;
        result = HASH_PRIME * result + (this.pkg != null ? this.pkg.hashCode() : 0);
        result = HASH_PRIME * result + this.userId;

        hash = result;
    }

    /**
     * Neither resultWho nor token is hashed or compared, so setting them while the key sits in a
     * HashMap does not break lookups.
     */
    public void setResultWho(String resultWho) {
        this.resultWho = resultWho;
    }

    public void setToken(IBinder token) {
        this.token = token;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IntentKey)) {
            return false;
        }
        IntentKey other = (IntentKey) o;
        if (userId != other.userId) {
            return false;
        }
        if (uid != other.uid) {
            return false;
        }
        if (!EqualsUtils.equals(pkg, other.pkg)) {
            return false;
        }
        if (!EqualsUtils.equals(name, other.name)) {
            return false;
        }
        if (flags != other.flags) {
            return false;
        }
        // The comparison is skipped for the same instance; a key without an intent equals only
        // another without one. filterEquals ignores extras, which matches filterHashCode in the hash.
        if (intent != other.intent) {
            if (intent == null || !intent.filterEquals(other.intent)) {
                return false;
            }
        }
        // Only the last intent and the last resolved type are compared, not the whole arrays.
        if (!EqualsUtils.equals(resolvedType, other.resolvedType)) {
            return false;
        }
        if (userHandle != other.userHandle) {
            return false;
        }
        return true;
    }

    public String getUuid() {
        return uuid;
    }

    public int getUserId() {
        return userId;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public Intent[] getIntents() {
        return intents;
    }

    public String[] getResolvedTypes() {
        return resolvedTypes;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getResolvedType() {
        return resolvedType;
    }

    public int getUserHandle() {
        return userHandle;
    }

    public String getResultWho() {
        return resultWho;
    }

    public IBinder getToken() {
        return token;
    }

    /**
     * Plain holder for result details, filled by RecordRegistry.putResult; it has no equals or
     * hash of its own.
     */
    public static class KeyInfo {
        public Intent intent;
        public IBinder token;
        public String resolvedType;
        public int userId;
        public int requestCode;
        public int callingUid;
        public int flags;
    }
}
