package com.seltatra.gaia.helper.collection;

import android.support.v4.util.ArrayMap;

/** An ArrayMap usable on every API level. */
public class ArrayMapCompat<K, V> extends ArrayMap<K, V> {
}
