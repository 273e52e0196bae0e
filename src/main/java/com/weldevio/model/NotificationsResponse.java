/*
 * Holds one page of a notifications response that Gson parses from JSON: total count, offset,
 * limit and the notification list. The list can also be sent through Android Parcels. Reading it
 * is not a plain getter, because getNotifications drops every notification queued no later than
 * the app's first install time, so a fresh install only sees messages sent after it. Parcel
 * writing and reading go field by field in one fixed order.
 */
package com.weldevio.model;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.EasyMobileApp;
import com.weldevio.dao.base.IDbEntity;
import com.weldevio.model.notificationsresponse.Notification;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationsResponse implements Parcelable, IDbEntity {

    @SerializedName("total_count")
    @Expose
    private int totalCount;
    @SerializedName("offset")
    @Expose
    private int offset;
    @SerializedName("limit")
    @Expose
    private int limit;
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications = null;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<Notification> getNotifications() {


        // Builds a new list on each call, so adding to or removing from the result never changes
        // the stored list.
        List<Notification> notificationResult = new ArrayList<>();

        // Stays 0 if the package lookup fails, and then every notification with a positive
        // queuedAt passes the filter.
        long lastUpdate = 0;
        try {
            final String packageName = EasyMobileApp.getAppContext().getApplicationContext().getPackageName();

            PackageInfo packageInfo = EasyMobileApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);

            // firstInstallTime is in milliseconds, and dividing by 1000 gives the seconds that the
            // comparison below uses for queuedAt, e.g. 1,600,000,000,123 ms becomes 1,600,000,000
            // s.
            lastUpdate = packageInfo.firstInstallTime / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A response without a notifications field has none to give.
        if (notifications == null) {
            return notificationResult;
        }
        for (Notification notification : notifications) {

            // Only strictly later values pass, so a notification queued in the same second as the
            // install is dropped.
            if (notification.getQueuedAt() > lastUpdate) {
                notificationResult.add(notification);
            }
        }


        return notificationResult;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public static final Creator<NotificationsResponse> CREATOR = new Creator<NotificationsResponse>() {


        @Override
        public NotificationsResponse createFromParcel(Parcel source) {
            NotificationsResponse instance = new NotificationsResponse();
            instance.totalCount = ((int) source.readValue((int.class.getClassLoader())));
            instance.offset = ((int) source.readValue((int.class.getClassLoader())));
            instance.limit = ((int) source.readValue((int.class.getClassLoader())));
            // The list exists before readList fills it, so an unparcelled response always has a
            // non-null list, which is empty if nothing was written.
            instance.notifications = new ArrayList<>();
            source.readList(instance.notifications, (Notification.class.getClassLoader()));
            return instance;
        }

        @Override
        public NotificationsResponse[] newArray(int size) {
            return (new NotificationsResponse[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel: totalCount, offset, limit, then the
        // list.
        dest.writeValue(totalCount);
        dest.writeValue(offset);
        dest.writeValue(limit);
        dest.writeList(notifications);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
