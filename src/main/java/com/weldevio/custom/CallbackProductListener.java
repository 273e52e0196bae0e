package com.weldevio.custom;

import com.weldevio.model.product.Product;

import java.util.List;

/**
 * Receives the products for a category id, or a failure without details.
 */
public interface CallbackProductListener {

    void notifyProductDataChanged(String categoryId, List<Product> products);
    void onProductFailure();
}
