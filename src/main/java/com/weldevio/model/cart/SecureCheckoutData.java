/*
 * Snapshot of a checkout: its id, the web URL that opens it, and the subtotal, total and tax
 * amounts as BigDecimal, all set once in the constructor and only read afterwards.
 */
package com.weldevio.model.cart;

import com.shopify.graphql.support.ID;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Java serialization writes all five fields, and it succeeds only if the ID value is itself
 * serializable.
 */
public class SecureCheckoutData implements Serializable {

    private ID id;
    private String webUrl;
    private BigDecimal subtotalPrice;
    private BigDecimal totalPrice;
    private BigDecimal totalTax;

    public SecureCheckoutData(ID id, String webUrl, BigDecimal subtotalPrice, BigDecimal totalPrice, BigDecimal totalTax) {
        this.id = id;
        this.webUrl = webUrl;
        this.subtotalPrice = subtotalPrice;
        this.totalPrice = totalPrice;
        this.totalTax = totalTax;
    }

    public ID getId() {
        return id;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public BigDecimal getSubtotalPrice() {
        return subtotalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }
}
