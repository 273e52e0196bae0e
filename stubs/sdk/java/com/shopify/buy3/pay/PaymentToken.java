// Stand-in for the Shopify pay token (billing service): a plain stand-in that lets the app's code run.
package com.shopify.buy3.pay;

public final class PaymentToken {
    public final String token;
    public final String publicKeyHash;

    public PaymentToken(String token, String publicKeyHash) {
        this.token = token;
        this.publicKeyHash = publicKeyHash;
    }
}
