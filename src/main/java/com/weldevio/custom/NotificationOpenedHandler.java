/*
 * Handles a OneSignal notification open by starting TabActivity from the application context after
 * a 500 ms delay. The intent carries a true flag under OPENED_FROM_PUSH_KEY and the notification's
 * ID under OPENED_PUSH_ID_KEY.
 */
package com.weldevio.custom;

import android.content.Intent;
import android.os.Handler;

import com.weldevio.EasyMobileApp;
import com.weldevio.activity.TabActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    public static final String OPENED_FROM_PUSH_KEY = "OPENED_FROM_PUSH_KEY";
    public static final String OPENED_PUSH_ID_KEY = "OPENED_PUSH_ID_KEY";

    @Override
    public void notificationOpened(final OSNotificationOpenResult result) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                            Intent intent = new Intent(EasyMobileApp.getAppContext(), TabActivity.class);
                            // NEW_TASK is needed because the start comes from the application
                            // context and not from an Activity; CLEAR_TOP reuses a running
                            // TabActivity and removes the activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(OPENED_FROM_PUSH_KEY, true);
                            intent.putExtra(OPENED_PUSH_ID_KEY, result.notification.payload.notificationID);
                            EasyMobileApp.getAppContext().startActivity(intent);
                }
        }, 500);
    }

}
