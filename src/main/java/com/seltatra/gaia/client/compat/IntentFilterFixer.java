/*
 * Maps the actions of an IntentFilter in place. Each action that IntentFilterHelper knows is
 * replaced by its virtual action, and the other actions stay.
 */
package com.seltatra.gaia.client.compat;

import android.content.IntentFilter;

import com.seltatra.gaia.client.intent.IntentFilterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rewrites a guest receiver's filter to the host-side actions of IntentFilterHelper. */
public class IntentFilterFixer {

    /** A filter with no action matches no broadcast. */
    public static boolean shouldSkip(IntentFilter filter) {
        return filter == null || filter.countActions() == 0;
    }

    /**
     * Expects a non-null filter; callers can screen filters with shouldSkip first.
     */
    public static void fix(IntentFilter filter) {
        // Replacements are collected and added after the loop, so the iteration never sees them
        // and none is mapped twice. For example, a mapped action A becomes its virtual action,
        // while an unmapped action B is kept.
        List<String> virtualActions = new ArrayList<>();
        Iterator<String> actions = filter.actionsIterator();
        while (actions.hasNext()) {
            String virtualAction = IntentFilterHelper.getVirtualAction(actions.next());
            if (virtualAction != null) {
                actions.remove();
                virtualActions.add(virtualAction);
            }
        }
        for (String virtualAction : virtualActions) {
            filter.addAction(virtualAction);
        }
    }
}
