package com.weldevio.custom;

import com.weldevio.model.product.Product;

import java.util.List;

/**
 * Receives the products with a title, or a failure without details.
 */
public interface CallbackProductListener {

    void notifyProductDataChanged(String title, List<Product> products);
    void onProductFailure();
}
