/*
 * One cart line, made of a product, the chosen variant, a quantity and a variant number, with
 * equality based only on the variant's graph id.
 */
package com.weldevio.model.cart;

import com.weldevio.model.product.ProductContent;
import com.weldevio.model.product.Variant;

public class CartContent {
    private ProductContent productContent;
    private Variant variant;
    private int quantity;
    private int variantNumber;

    public CartContent(ProductContent productContent, Variant variant, int quantity, int variantNumber) {
        this.productContent = productContent;
        this.variant = variant;
        this.quantity = quantity;
        this.variantNumber = variantNumber;
    }

    public int getVariantNumber() {
        return variantNumber;
    }

    public void setVariantNumber(int variantNumber) {
        this.variantNumber = variantNumber;
    }

    public ProductContent getProduct() {
        return productContent;
    }

    public void setProduct(ProductContent product) {
        this.productContent = product;
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Cart.addCart calls this to fold a merged item's quantity into the item already held.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bResult = false;
        if (obj instanceof CartContent) {
            CartContent item = (CartContent) obj;
            // If either side has no variant the result is false, even when compared with itself,
            // so Cart.addCart appends such items instead of merging them.
            if (this.getVariant() != null && item.getVariant() != null) {
                // Product, quantity and variantNumber play no part, so two lines for the same
                // variant with quantities 1 and 4 are equal.
                bResult = this.getVariant().getGraphId().equals(item.getVariant().getGraphId());
            }
        }
        return bResult;
    }
}
