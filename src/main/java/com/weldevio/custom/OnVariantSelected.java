/*
 * Reports a chosen Variant with a string tag; ProductVariantDialog treats the tag "exit" as a
 * cancel.
 */
package com.weldevio.custom;

import com.weldevio.model.product.Variant;

public interface OnVariantSelected {
    void onVariantSelected(Variant variant, String TAG);
}
