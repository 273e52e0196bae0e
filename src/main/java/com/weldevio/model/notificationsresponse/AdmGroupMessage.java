/*
 * Marker entity for the admgroupmessages table that carries no fields, so parcelling it writes
 * nothing and reading it back just builds a new empty instance.
 */
package com.weldevio.model.notificationsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.dao.base.IDbEntity;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "admgroupmessages")
public class AdmGroupMessage implements Parcelable, IDbEntity {

    public static final Parcelable.Creator<AdmGroupMessage> CREATOR = new Parcelable.Creator<AdmGroupMessage>() {


        @Override
        public AdmGroupMessage createFromParcel(Parcel source) {
            // Reads nothing from the Parcel, matching the empty writeToParcel, so adding fields
            // means changing both sides in the same order.
            AdmGroupMessage instance = new AdmGroupMessage();
            return instance;
        }

        @Override
        public AdmGroupMessage[] newArray(int size) {
            return (new AdmGroupMessage[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
