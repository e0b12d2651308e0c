package com.lanrelor.ngallery.callback;

/**
 * Decides whether a value (a size, a name or MIME type, a date) lets its file through.
 */
public interface ValueCallback<T> {
    boolean accept(T value);
}
