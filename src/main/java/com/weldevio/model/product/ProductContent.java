/*
 * Holds one product's title, handle, description HTML, images, variants and options. It is filled
 * either by Gson from admin JSON or by the storefront constructor, which walks the product's
 * connection edges. The price helpers scan the same variants list and compare prices as
 * BigDecimal, so "10.0" and "10.00" count as equal. The object is parcelled field by field, and
 * CREATOR must read in writeToParcel's order.
 */
package com.weldevio.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy3.Storefront;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One product, filled either by Gson from the admin API or from a storefront product.
 */
public class ProductContent implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("handle")
    @Expose
    private String handle;
    @SerializedName("body_html")
    @Expose
    private String bodyHtml;
    /**
     * Starts empty, so a missing JSON key or the storefront constructor leaves an empty list
     * rather than null.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<>();
    /**
     * The main image.
     */
    @SerializedName("image")
    @Expose
    private Image image;
    @SerializedName("variants")
    @Expose
    private List<Variant> variants = new ArrayList<>();
    @SerializedName("options")
    @Expose
    private List<Option> options = new ArrayList<>();

    public ProductContent() {
    }

    /**
     * The main image is the first one; option positions count from 1 in order.
     */
    public ProductContent(Storefront.Product product) {
        title = product.getTitle();
        handle = product.getHandle();
        bodyHtml = product.getDescriptionHtml();
        // A product fetched without images gives null here, and images stays empty.
        if (product.getImages() != null) {
            for (Storefront.ImageEdge edge : product.getImages().getEdges()) {
                images.add(new Image(edge.getNode()));
            }
        }
        // Matches the admin API's main image field: the first storefront image, or null when there
        // are none.
        image = images.isEmpty() ? null : images.get(0);
        if (product.getVariants() != null) {
            for (Storefront.ProductVariantEdge edge : product.getVariants().getEdges()) {
                variants.add(new Variant(edge.getNode()));
            }
        }
        if (product.getOptions() != null) {
            for (Storefront.ProductOption option : product.getOptions()) {
                // options.size() + 1 is evaluated before the add, giving 1-based positions: the
                // first option gets 1, the second 2.
                options.add(new Option(option, options.size() + 1));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getHandle() {
        return handle;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getImage() {
        return image;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * The first variant with the lowest price, or null without variants.
     */
    private Variant getMinPriceVariant() {
        // Linear scan. The strict < keeps the earliest of equal prices; for example, prices 5.00,
        // 3.00, 3.0 pick the second variant.
        Variant min = null;
        for (Variant variant : variants) {
            if (min == null || new BigDecimal(variant.getPrice()).compareTo(new BigDecimal(min.getPrice())) < 0) {
                min = variant;
            }
        }
        return min;
    }

    public String getMinPrice() {
        Variant min = getMinPriceVariant();
        return min == null ? null : min.getPrice();
    }

    /**
     * The compare-at price of the lowest priced variant, or null when it has none.
     */
    public String getOldPrice() {
        // Uses the same variant as getMinPrice, so the compare-at price returned belongs to the
        // price returned there.
        Variant min = getMinPriceVariant();
        return min == null ? null : min.getCompareAtPrice();
    }

    /**
     * True when the variants do not all have the same price.
     */
    public boolean isFrom() {
        // Compares each price with the first variant's price; an empty list returns false. For
        // example, 9.99, 9.99, 12.00 returns true at the third variant.
        for (Variant variant : variants) {
            if (new BigDecimal(variant.getPrice()).compareTo(new BigDecimal(variants.get(0).getPrice())) != 0) {
                return true;
            }
        }
        return false;
    }

    public static final Parcelable.Creator<ProductContent> CREATOR = new Parcelable.Creator<ProductContent>() {

        @Override
        public ProductContent createFromParcel(Parcel source) {
            ProductContent instance = new ProductContent();
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            instance.handle = ((String) source.readValue((String.class.getClassLoader())));
            instance.bodyHtml = ((String) source.readValue((String.class.getClassLoader())));
            // readList appends into the lists that the field initialisers created in the
            // no-argument constructor, so they start empty.
            source.readList(instance.images, (Image.class.getClassLoader()));
            instance.image = ((Image) source.readValue((Image.class.getClassLoader())));
            source.readList(instance.variants, (Variant.class.getClassLoader()));
            source.readList(instance.options, (Option.class.getClassLoader()));
            return instance;
        }

        @Override
        public ProductContent[] newArray(int size) {
            return (new ProductContent[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(handle);
        dest.writeValue(bodyHtml);
        // Lists go through writeList and the single image through writeValue; createFromParcel
        // must mirror this exact sequence.
        dest.writeList(images);
        dest.writeValue(image);
        dest.writeList(variants);
        dest.writeList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
