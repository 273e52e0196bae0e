/*
 * Holds one product option name with its 1-based position, taken from admin JSON or from a
 * storefront option, and parcelled field by field.
 */
package com.weldevio.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy3.Storefront;

public class Option implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * 1-based, as in the admin API.
     */
    @SerializedName("position")
    @Expose
    private int position;

    public Option() {
    }

    /**
     * A storefront option carries no position of its own, so the caller passes one; ProductContent
     * passes 1, 2, 3 in list order.
     */
    public Option(Storefront.ProductOption option, int position) {
        this.name = option.getName();
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {

        @Override
        public Option createFromParcel(Parcel source) {
            Option instance = new Option();
            instance.name = ((String) source.readValue((String.class.getClassLoader())));
            // writeValue(position) stored an Integer; readValue returns it boxed and the cast
            // unboxes it.
            instance.position = ((int) source.readValue((int.class.getClassLoader())));
            return instance;
        }

        @Override
        public Option[] newArray(int size) {
            return (new Option[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, name then position, must match createFromParcel.
        dest.writeValue(name);
        dest.writeValue(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
