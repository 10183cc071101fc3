/*
 * Callback for an operation that either succeeds or fails, with no data.
 */
package com.android.client;

public interface ResultListener {
    void onSuccess();

    void onFail();
}
