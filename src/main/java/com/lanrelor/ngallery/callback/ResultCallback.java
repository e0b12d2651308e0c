/*
 * Receives an operation's result together with an int status code.
 */
package com.lanrelor.ngallery.callback;

public interface ResultCallback<T> {
    void onResult(int code, T result);
}
