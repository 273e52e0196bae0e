// Stand-in for the Shopify pay cart (billing service): a plain stand-in that lets the app's code run.
package com.shopify.buy3.pay;

import java.math.BigDecimal;

public final class PayCart {
    public final BigDecimal totalPrice;

    private PayCart(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Only totalPrice is kept; the other values are accepted for the callers' sake. */
    public static final class Builder {
        private BigDecimal totalPrice;

        public Builder merchantName(String merchantName) {
            return this;
        }

        public Builder currencyCode(String currencyCode) {
            return this;
        }

        public Builder countryCode(String countryCode) {
            return this;
        }

        public Builder shippingAddressRequired(boolean required) {
            return this;
        }

        public Builder phoneNumberRequired(boolean required) {
            return this;
        }

        public Builder subtotal(BigDecimal subtotal) {
            return this;
        }

        public Builder taxPrice(BigDecimal taxPrice) {
            return this;
        }

        public Builder totalPrice(BigDecimal totalPrice) {
            this.totalPrice = totalPrice;
            return this;
        }

        public Builder addLineItem(String title, int quantity, BigDecimal price) {
            return this;
        }

        public PayCart build() {
            return new PayCart(totalPrice);
        }
    }
}
