/*
 * Receives either a failure message or the raw Storefront mutation GraphResponse from the Shopify
 * Buy SDK.
 */
package com.weldevio.custom;

import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

public interface CompleteCheckoutListener {
    void onFailure(String message);
    void onResponse(GraphResponse<Storefront.Mutation> response);
}
