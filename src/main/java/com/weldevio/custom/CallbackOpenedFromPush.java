/*
 * A single callback, openedFromPush, that implementers run when opened from a push.
 */
package com.weldevio.custom;

public interface CallbackOpenedFromPush {
    public void openedFromPush();
}
