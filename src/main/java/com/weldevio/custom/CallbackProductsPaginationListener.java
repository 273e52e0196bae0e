/*
 * Delivers a titled product list with a flag for whether another page exists, or a failure without
 * details.
 */
package com.weldevio.custom;

import com.weldevio.model.product.Product;

import java.util.List;

public interface CallbackProductsPaginationListener {

    void notifyProductDataChanged(String title, List<Product> products, boolean nextPageExists);
    void onProductFailure();
}
