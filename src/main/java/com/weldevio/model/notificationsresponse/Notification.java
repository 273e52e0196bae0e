/*
 * One push notification as returned by the server and stored locally. Gson fills it from JSON, and
 * ORMLite keeps it in the notifications table with contents and data in their own tables. It also
 * passes between components as a Parcelable. Equality and hash code use only the server id, so a
 * copy loaded from the database equals the one parsed from the network. NotificationsResponse
 * filters these by queuedAt against the app's first install time.
 */
package com.weldevio.model.notificationsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.dao.base.IDbEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notifications")
public class Notification implements Parcelable, IDbEntity {

    /**
     * Local row id from ORMLite, which differs from the server id and is ignored by equals.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long primaryKey;
    /**
     * Stored as a foreign row, so saving a notification first inserts a Contents that has no id,
     * and querying a notification loads it back in full.
     */
    @SerializedName("contents")
    @Expose
    @DatabaseField(foreign = true,foreignAutoCreate = true,foreignAutoRefresh = true)
    private Contents contents;
    @SerializedName("data")
    @Expose
    @DatabaseField(foreign = true,foreignAutoCreate = true,foreignAutoRefresh = true)
    private Data data;
    @SerializedName("id")
    @DatabaseField
    @Expose
    private String id;
    /**
     * NotificationsResponse.getNotifications compares this in seconds against the app's first
     * install time, and only later values are returned.
     */
    @SerializedName("queued_at")
    @Expose
    @DatabaseField
    private long queuedAt;
    /**
     * The read and deleted flags come from these JSON keys when present and are also stored and
     * parcelled, so they survive reloads.
     */
    @SerializedName("isreaded")
    @Expose
    @DatabaseField
    private boolean isReaded;
    @SerializedName("isdeleted")
    @Expose
    @DatabaseField
    private boolean isDeleted;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Notification) {
            if(o != this) {
                // Two null ids count as equal, which matches hashCode returning 0 for null.
                result = id == null ? ((Notification) o).id == null : id.equals(((Notification) o).id);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Equal notifications share a server id, and so a hash code.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getQueuedAt() {
        return queuedAt;
    }

    public void setQueuedAt(long queuedAt) {
        this.queuedAt = queuedAt;
    }

    public boolean isIsReaded() {
        return isReaded;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {


        @Override
        public Notification createFromParcel(Parcel source) {
            Notification instance = new Notification();
            // Seven reads in the same order as writeToParcel, where writeValue boxes the primitive
            // fields and these casts unbox them.
            instance.primaryKey = ((Long) source.readValue((Long.class.getClassLoader())));
            // Contents goes in as a nested Parcelable and is rebuilt through its own CREATOR with
            // the given class loader, and a null one comes back null.
            instance.contents = ((Contents) source.readValue((Contents.class.getClassLoader())));
            instance.data = ((Data) source.readValue((Data.class.getClassLoader())));
            instance.id = ((String) source.readValue((String.class.getClassLoader())));
            instance.queuedAt = ((long) source.readValue((long.class.getClassLoader())));
            instance.isReaded = ((boolean) source.readValue((boolean.class.getClassLoader())));
            instance.isDeleted = ((boolean) source.readValue((boolean.class.getClassLoader())));
            return instance;
        }

        @Override
        public Notification[] newArray(int size) {
            return (new Notification[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(primaryKey);
        dest.writeValue(contents);
        dest.writeValue(data);
        dest.writeValue(id);
        dest.writeValue(queuedAt);
        dest.writeValue(isReaded);
        dest.writeValue(isDeleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
