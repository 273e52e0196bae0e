/*
 * A single callback for implementers to react when the cart button is clicked.
 */
package com.weldevio.custom;

public interface OnCartButtonListener {

    void onCartButtonClicked();
}
