/*
 * Wraps a ProductContent so that admin JSON and storefront products share one type. The
 * ProductEdge constructor also keeps the edge's cursor for requesting the next page. The wrapper
 * is parcelled as content, then cursor.
 */
package com.weldevio.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.shopify.buy3.Storefront;

/**
 * The admin API's product answer ({"product": {...}}), or a storefront product with the cursor of
 * its edge for paging.
 */
public class Product implements Parcelable {

    @SerializedName("product")
    @Expose
    private ProductContent product;
    private String cursor;

    /**
     * Private, so only CREATOR and reflection-based Gson build an empty instance.
     */
    private Product() {
    }

    public Product(Storefront.ProductEdge edge) {
        // Builds the content from the edge's node first, then adds the cursor.
        this(edge.getNode());
        cursor = edge.getCursor();
    }

    public Product(Storefront.Product product) {
        this.product = new ProductContent(product);
    }

    public ProductContent getProduct() {
        return product;
    }

    public String getCursor() {
        return cursor;
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

        @Override
        public Product createFromParcel(Parcel source) {
            Product instance = new Product();
            // The class loader passed here lets readValue find ProductContent's own CREATOR.
            instance.product = ((ProductContent) source.readValue((ProductContent.class.getClassLoader())));
            instance.cursor = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Product[] newArray(int size) {
            return (new Product[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(product);
        dest.writeValue(cursor);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
