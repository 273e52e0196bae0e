/*
 * Empty entity mapped to the androidgroupmessages table; with no fields it is parcelled as nothing
 * and restored as a fresh instance.
 */
package com.weldevio.model.notificationsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.dao.base.IDbEntity;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "androidgroupmessages")
public class AndroidGroupMessage implements Parcelable, IDbEntity {

    public static final Parcelable.Creator<AndroidGroupMessage> CREATOR = new Parcelable.Creator<AndroidGroupMessage>() {


        @Override
        public AndroidGroupMessage createFromParcel(Parcel source) {
            // Consumes no bytes, in step with writeToParcel, which writes none, and any field
            // given to this class must be written and read in matching order.
            AndroidGroupMessage instance = new AndroidGroupMessage();
            return instance;
        }

        @Override
        public AndroidGroupMessage[] newArray(int size) {
            return (new AndroidGroupMessage[size]);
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
