/*
 * Receives notice that a background load has started, then its result.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public interface LoadCallback {
    void onLoadStarted();

    void onLoadFinished(Object result);
}
