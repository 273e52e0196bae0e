/*
 * Serves as a Gson target, as an ORMLite row in the table data, and as a Parcelable passed between
 * Android components. writeToParcel and CREATOR must keep the same field order.
 */
package com.weldevio.model.notificationsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.dao.base.IDbEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The notification's additional data; only its "text" entry is kept.
 */
@DatabaseTable(tableName = "data")
public class Data implements Parcelable, IDbEntity {

    /**
     * Assigned by ORMLite when the row is created. Until then it is null, and writeValue carries
     * that null through the parcel.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long primaryKey;
    /**
     * Stored in a column named after the field, since no columnName is given.
     */
    @SerializedName("text")
    @Expose
    @DatabaseField
    private String text;

    public String getText() {
        return text;
    }

    /**
     * Used by Android to rebuild Data from a parcel; newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {

        // Reads must follow the write order in writeToParcel: primaryKey, then text.
        @Override
        public Data createFromParcel(Parcel source) {
            Data instance = new Data();
            instance.primaryKey = ((Long) source.readValue((Long.class.getClassLoader())));
            instance.text = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Data[] newArray(int size) {
            return (new Data[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields survive. The order here sets
        // the order in which createFromParcel reads.
        dest.writeValue(primaryKey);
        dest.writeValue(text);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

}
