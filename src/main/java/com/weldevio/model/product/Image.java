/*
 * Holds a product image's id and source URL. It is built either by Gson from JSON or from a
 * storefront image, and is packed into parcels by writeToParcel and CREATOR in matching order.
 */
package com.weldevio.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

/**
 * Parcelable so images can travel inside ProductContent and Collection parcels.
 */
public class Image implements Parcelable {

    /**
     * Null when the image id was not asked for.
     */
    @SerializedName("id")
    @Expose
    @JsonAdapter(IdAdapter.class)
    public ID imageID;
    /**
     * The image URL; ProductCarouselAdapter treats null or empty as no image.
     */
    @SerializedName("src")
    @Expose
    private String src;

    public Image() {
    }

    public Image(Storefront.Image image) {
        // Copies only the storefront id and URL.
        imageID = image.getId();
        src = image.getSrc();
    }

    public String getSrc() {
        return src;
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            Image instance = new Image();
            // Reads back in the order writeToParcel wrote: imageID, then src.
            instance.imageID = ((ID) source.readValue((ID.class.getClassLoader())));
            instance.src = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Image[] newArray(int size) {
            return (new Image[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(imageID);
        dest.writeValue(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
