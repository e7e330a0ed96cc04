/*
 * A generic shape for asynchronous jobs; the callbacks in Main leave load empty and act only in
 * onResult.
 */
package com.selmefen.sdk;

/**
 * A unit of background work and its completion callback. load starts the work; onResult
 * receives true as the first argument when the work failed.
 */
interface LoadCallback<T> {

    void load();

    void onResult(boolean error, T result);
}
