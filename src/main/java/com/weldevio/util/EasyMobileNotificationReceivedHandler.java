/*
 * Receives each notification the OneSignal SDK reports and passes only its notification ID to the
 * EasyMobileApi singleton's getNotification call; the rest of the payload is not read here.
 */
package com.weldevio.util;

import com.weldevio.network.EasyMobileApi;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Handler to read JSON notification message from OneSignal.
 */

public class EasyMobileNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        EasyMobileApi.getInstance().getNotification(notification.payload.notificationID);
    }
}
