/*
 * Keeps intent keys deduplicated and links them to uuids, binder tokens and stored results through
 * four maps, all guarded by one lock on keysByRecord. getOrCreateRecord hands out one stored key
 * for each set of equal requests. attachBinder then binds a token to the key found by uuid and
 * registers a death recipient that clears every entry for that uuid and token. putResult stores
 * result details under a token, read back by getResult or, through the key's token, by
 * getResultByUuid.
 */
package com.seltatra.gaia.server.internal;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class RecordRegistry {
    private static final String tag = GaiaConstants.getTagForClass(RecordRegistry.class);

    /**
     * Key to its uuid; recordsByUuid holds the reverse, and the two are kept in step on every add
     * and remove.
     */
    private final Map<IntentKey, String> keysByRecord = new HashMap<>();
    private final Map<String, IntentKey> recordsByUuid = new HashMap<>();
    private final Map<IBinder, IntentKey> recordsByBinder = new HashMap<>();
    /**
     * Result details by the token passed as selfToken to putResult.
     */
    private final Map<IBinder, IntentKey.KeyInfo> resultsByBinder = new HashMap<>();

    final IntentKey getRecordByBinder(IBinder token) {
        synchronized (keysByRecord) {
            return recordsByBinder.get(token);
        }
    }

    final IntentKey getOrCreateRecord(int userId, int uid, String pkg, String name, int flags,
                                      Intent[] intents, String[] resolvedTypes, int userHandle) {
        synchronized (keysByRecord) {
            // A new key with a new uuid is built on every call. If an equal key is already stored,
            // the new one is discarded and the stored key is returned through its uuid, so
            // repeated equal calls get the same instance.
            IntentKey creatingKey = new IntentKey(userId, uid, pkg, name, flags, intents, resolvedTypes, userHandle);
            String foundUuid = keysByRecord.get(creatingKey);
            if (foundUuid == null) {
                keysByRecord.put(creatingKey, creatingKey.getUuid());
                recordsByUuid.put(creatingKey.getUuid(), creatingKey);
                return creatingKey;
            } else {
                return recordsByUuid.get(foundUuid);
            }
        }
    }

    final void attachBinder(final String uuid, String resultWho, final IBinder token) {
        synchronized (keysByRecord) {
            try {
                // The recipient captures uuid and token. When the token's process dies, it removes
                // the key from both key maps and the token from both token maps, then unlinks
                // itself.
                token.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        synchronized (keysByRecord) {
                            IntentKey key = recordsByUuid.remove(uuid);
                            keysByRecord.remove(key);
                            recordsByBinder.remove(token);
                            resultsByBinder.remove(token);

                            Logger.verbose(tag, "remove records of pending uuid=%s", uuid);
                            token.unlinkToDeath(this, 0);
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                Logger.error(tag, e);
            }
            // If this token was attached to a key with a different uuid, that older key is dropped
            // from both key maps; its token entry is replaced just below.
            IntentKey oldKey = recordsByBinder.get(token);
            if (oldKey != null) {
                String oldUuid = keysByRecord.get(oldKey);
                if (oldUuid != null && !uuid.equals(oldUuid)) {
                    keysByRecord.remove(oldKey);
                    recordsByUuid.remove(oldUuid);
                }
            }
            IntentKey key = recordsByUuid.get(uuid);
            if (key != null) {
                key.setResultWho(resultWho);
                key.setToken(token);
                recordsByBinder.put(token, key);
            } else {
                // When the uuid is unknown, no token mapping is made.
                Logger.error(tag, "no record found in mRecordAsist1, this may never happen!");
            }
        }
    }

    /**
     * Drops the token's key and result, and the key's entries in both key maps.
     */
    final void removeBinder(IBinder token) {
        synchronized (keysByRecord) {
            IntentKey foundKey = recordsByBinder.remove(token);
            resultsByBinder.remove(token);
            if (foundKey != null) {
                keysByRecord.remove(foundKey);
                recordsByUuid.remove(foundKey.getUuid());
            }
        }
    }

    final void putResult(IBinder selfToken, Intent intent, IBinder resultTo, String resolvedType,
                         int requestCode, int callingUid, int flags) {
        synchronized (keysByRecord) {
            IntentKey.KeyInfo info = new IntentKey.KeyInfo();
            info.intent = intent;
            info.token = resultTo;
            info.resolvedType = resolvedType;
            info.requestCode = requestCode;
            info.callingUid = callingUid;
            info.flags = flags;
            resultsByBinder.put(selfToken, info);
        }
    }

    final IntentKey.KeyInfo getResult(IBinder token) {
        synchronized (keysByRecord) {
            return resultsByBinder.get(token);
        }
    }

    /**
     * A result is found only when attachBinder has set the key's token and putResult stored under
     * that same token as selfToken.
     */
    final IntentKey.KeyInfo getResultByUuid(String uuid) {
        synchronized (keysByRecord) {
            IntentKey foundKey = recordsByUuid.get(uuid);
            if (foundKey == null) {
                Logger.warn(tag, "no record found for uuid(%s)", uuid);
                return null;
            }
            return resultsByBinder.get(foundKey.getToken());
        }
    }
}
