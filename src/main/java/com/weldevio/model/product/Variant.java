/*
 * Holds one purchasable variant: its id, title, price strings, availability, up to three option
 * values and its image. It is filled by Gson from admin JSON or from a storefront variant. Prices
 * are kept as plain decimal strings, so values from both sources compare alike in ProductContent's
 * BigDecimal checks. The variant is parcelled field by field in one fixed order.
 */
package com.weldevio.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.List;

/**
 * Parcelable so variants can travel inside a ProductContent parcel.
 */
public class Variant implements Parcelable {

    /**
     * The storefront id sent in checkout line items.
     */
    @SerializedName("id")
    @Expose
    @JsonAdapter(IdAdapter.class)
    private ID graphId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Null when the variant has no compare-at price.
     */
    @SerializedName("compare_at_price")
    @Expose
    private String compareAtPrice;
    /**
     * Read from the JSON key available; false when the key is absent.
     */
    @SerializedName("available")
    @Expose
    private boolean availableForSale;
    /**
     * Values of the first three options in order, named option1 to option3 in admin JSON.
     */
    @SerializedName("option1")
    @Expose
    private String option1;
    @SerializedName("option2")
    @Expose
    private String option2;
    @SerializedName("option3")
    @Expose
    private String option3;
    /**
     * The image id; the storefront constructor fills imageIdUrl from the same image.
     */
    @SerializedName("image_id")
    @Expose
    @JsonAdapter(IdAdapter.class)
    public ID imageId;
    /**
     * Has no JSON mapping annotations. Only the storefront constructor fills it, and parcels carry
     * it.
     */
    private String imageIdUrl;

    public Variant() {
    }

    /**
     * The selected options fill option1 to option3 in order.
     */
    public Variant(Storefront.ProductVariant variant) {
        graphId = variant.getId();
        title = variant.getTitle();
        // toPlainString avoids exponent notation: a price of 1E+2 becomes "100".
        price = variant.getPrice() == null ? null : variant.getPrice().toPlainString();
        compareAtPrice = variant.getCompareAtPrice() == null ? null : variant.getCompareAtPrice().toPlainString();
        // A null availability from the storefront counts as not for sale.
        availableForSale = Boolean.TRUE.equals(variant.getAvailableForSale());
        List<Storefront.SelectedOption> selected = variant.getSelectedOptions();
        if (selected != null) {
            // Options past the third are dropped; with two options, option3 stays null.
            if (selected.size() > 0) option1 = selected.get(0).getValue();
            if (selected.size() > 1) option2 = selected.get(1).getValue();
            if (selected.size() > 2) option3 = selected.get(2).getValue();
        }
        // Without an image, both imageId and imageIdUrl stay null.
        if (variant.getImage() != null) {
            imageId = variant.getImage().getId();
            imageIdUrl = variant.getImage().getSrc();
        }
    }

    public ID getGraphId() {
        return graphId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCompareAtPrice() {
        return compareAtPrice;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getImageIdUrl() {
        return imageIdUrl;
    }

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {

        @Override
        public Variant createFromParcel(Parcel source) {
            Variant instance = new Variant();
            instance.graphId = ((ID) source.readValue((ID.class.getClassLoader())));
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            instance.price = ((String) source.readValue((String.class.getClassLoader())));
            instance.compareAtPrice = ((String) source.readValue((String.class.getClassLoader())));
            // writeValue(availableForSale) stored a Boolean; the cast unboxes it.
            instance.availableForSale = ((boolean) source.readValue((boolean.class.getClassLoader())));
            instance.option1 = ((String) source.readValue((String.class.getClassLoader())));
            instance.option2 = ((String) source.readValue((String.class.getClassLoader())));
            instance.option3 = ((String) source.readValue((String.class.getClassLoader())));
            instance.imageId = ((ID) source.readValue((ID.class.getClassLoader())));
            instance.imageIdUrl = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Variant[] newArray(int size) {
            return (new Variant[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten values are written; createFromParcel reads them in this same order.
        dest.writeValue(graphId);
        dest.writeValue(title);
        dest.writeValue(price);
        dest.writeValue(compareAtPrice);
        dest.writeValue(availableForSale);
        dest.writeValue(option1);
        dest.writeValue(option2);
        dest.writeValue(option3);
        dest.writeValue(imageId);
        dest.writeValue(imageIdUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
