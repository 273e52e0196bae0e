/*
 * A single callback that lets implementers handle a back press themselves.
 */
package com.weldevio.custom;

public interface OnBackPressedListener {

    void onBackPressed();
}
