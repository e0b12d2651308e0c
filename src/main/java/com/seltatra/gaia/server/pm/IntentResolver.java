/*
 * Keeps a set of component intent filters and, for a given intent, returns one result per filter
 * that passes the package, stopped and subclass checks and whose IntentFilter matches the intent's
 * action, type, scheme, data and categories. queryIntent walks the registered set, while
 * queryIntentFromList walks caller-supplied arrays and ignores the set. Subclasses build the
 * result objects in newResult and order them in sortResults, and can drop filters through the
 * protected hooks.
 */
package com.seltatra.gaia.server.pm;

import android.content.Intent;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches intents against the registered component intent filters.
 *
 * @param <F> the filter record of a component
 * @param <R> the result built for each matching filter
 */
public abstract class IntentResolver<F extends PackageParserG.IntentInfo, R> {
    private static final String TAG = "IntentResolver";

    /**
     * Insertion-ordered, so filters are visited in registration order before sorting; adding the
     * same filter twice keeps only one entry.
     */
    private final Set<F> mFilters = new LinkedHashSet<>();

    public void addFilter(F f) {
        mFilters.add(f);
    }

    public void removeFilter(F f) {
        mFilters.remove(f);
    }

    public List<R> queryIntent(Intent intent, String resolvedType, boolean defaultOnly, int userId) {
        List<R> results = new ArrayList<>();
        buildResolveList(intent, resolvedType, defaultOnly, mFilters, results, userId);
        sortResults(results);
        return results;
    }

    public List<R> queryIntentFromList(Intent intent, String resolvedType, boolean defaultOnly,
                                       ArrayList<F[]> listCut, int userId) {
        List<R> results = new ArrayList<>();
        // Results from every array go into one list, so they are sorted together once at the end.
        for (F[] filters : listCut) {
            List<F> list = new ArrayList<>(filters.length);
            for (F f : filters) list.add(f);
            buildResolveList(intent, resolvedType, defaultOnly, list, results, userId);
        }
        sortResults(results);
        return results;
    }

    private void buildResolveList(Intent intent, String resolvedType, boolean defaultOnly,
                                  Iterable<F> filters, List<R> dest, int userId) {
        final String packageName = intent.getPackage();
        for (F info : filters) {
            // The default isPackageForFilter returns false, so unless a subclass overrides it, an
            // intent that names a package yields no results.
            if (packageName != null && !isPackageForFilter(packageName, info)) {
                continue;
            }
            if (isFilterStopped(info)) {
                continue;
            }
            if (!allowFilterResult(info, dest)) {
                continue;
            }
            int match = info.filter.match(intent.getAction(), resolvedType, intent.getScheme(),
                    intent.getData(), intent.getCategories(), TAG);
            // IntentFilter.match returns a negative code on a mismatch and a positive match
            // category otherwise; that category is passed on to newResult.
            if (match < 0) {
                continue;
            }
            if (defaultOnly && !info.filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                continue;
            }
            R r = newResult(info, match, userId);
            // A subclass can return null from newResult to drop a filter that matched.
            if (r != null) {
                dest.add(r);
            }
        }
    }

    protected boolean allowFilterResult(F filter, List<R> dest) {
        return true;
    }

    protected abstract F[] newArray(int size);

    protected boolean isPackageForFilter(String packageName, F filter) {
        return false;
    }

    protected boolean isFilterStopped(F filter) {
        return false;
    }

    protected abstract R newResult(F filter, int match, int userId);

    protected abstract void sortResults(List<R> results);

    protected void dumpFilter(PrintWriter out, String prefix, F filter) {
    }

    protected Object filterToLabel(F filter) {
        return filter;
    }

    protected void dumpFilterLabel(PrintWriter out, String prefix, Object label, int count) {
    }
}
