/*
 * Callbacks for a failed or successful data refresh and for changed notification content.
 */
package com.weldevio.custom;

public interface CallbackListener {

    void errorNotifyDataChanged();
    void successNotifyDataChanged();
    void notifyNotificationsContentChanged();
}
