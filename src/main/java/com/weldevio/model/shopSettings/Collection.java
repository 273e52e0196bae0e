/*
 * Describes a shop-settings collection with its title, handle, image and nested sub-collections.
 * It is built by Gson and passed between screens as a Parcelable, with the nesting packed
 * recursively through writeList.
 */
package com.weldevio.model.shopSettings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.weldevio.model.product.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the settings' "collections" array; sub-collections nest in "collections".
 */
public class Collection implements Parcelable {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("handle")
    private String handle;
    @Expose
    @SerializedName("image")
    private Image image;
    /**
     * Null when the JSON has no collections key; after a parcel round trip it is always a list.
     */
    @Expose
    @SerializedName("collections")
    private List<Collection> collections = null;

    public String getTitle() {
        return title;
    }

    public String getHandle() {
        return handle;
    }

    public Image getImage() {
        return image;
    }

    public List<Collection> getCollections() {
        return collections;
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {

        @Override
        public Collection createFromParcel(Parcel source) {
            Collection instance = new Collection();
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            instance.handle = ((String) source.readValue((String.class.getClassLoader())));
            instance.image = ((Image) source.readValue((Image.class.getClassLoader())));
            // A fresh list is created because readList appends into an existing list, so an
            // unpacked Collection never has a null list.
            instance.collections = new ArrayList<>();
            source.readList(instance.collections, (Collection.class.getClassLoader()));
            return instance;
        }

        @Override
        public Collection[] newArray(int size) {
            return (new Collection[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(handle);
        dest.writeValue(image);
        // Each child Collection is written as a Parcelable through this same method, so nesting of
        // any depth round-trips.
        dest.writeList(collections);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
