/*
 * Three callbacks, taking a product ID, a collection ID or a page URL.
 */
package com.weldevio.custom;

public interface ShopifyWebViewListener {

    void onProductUrl(String id);
    void onCollectionUrl(String id);
    void onPageUrl(String pageUrl);
}
