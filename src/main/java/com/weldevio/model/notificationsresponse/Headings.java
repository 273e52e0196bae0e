/*
 * Holds the English heading text, which Gson reads from the "en" key, kept in the headings table
 * under a generated id and moved through Parcels.
 */
package com.weldevio.model.notificationsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevio.dao.base.IDbEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "headings")
public class Headings implements Parcelable, IDbEntity {


    /**
     * Null until ORMLite inserts the row and assigns it; it is written to the Parcel as well, so a
     * copy keeps its link to the row.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long primaryKey;
    @SerializedName("en")
    @Expose
    @DatabaseField
    private String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public static final Parcelable.Creator<Headings> CREATOR = new Parcelable.Creator<Headings>() {


        @Override
        public Headings createFromParcel(Parcel source) {
            Headings instance = new Headings();
            // These reads mirror writeToParcel exactly, primaryKey first and then en, and a null
            // written for either comes back as null.
            instance.primaryKey = ((Long) source.readValue((Long.class.getClassLoader())));
            instance.en = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Headings[] newArray(int size) {
            return (new Headings[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(primaryKey);
        dest.writeValue(en);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
