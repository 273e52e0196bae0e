/*
 * Signals the outcome of checkout polling: a failure message, or completion with no payload.
 */
package com.weldevio.custom;

public interface PollingCheckoutCompletionListener {
    void onFailure(String message);
    void onResponse();
}
