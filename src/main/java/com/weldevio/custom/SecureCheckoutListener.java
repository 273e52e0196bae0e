/*
 * Receives checkout data, a user error message, or a failure that carries no details.
 */
package com.weldevio.custom;

import com.weldevio.model.cart.SecureCheckoutData;

public interface SecureCheckoutListener {
    void onFailure();
    void onResponse(SecureCheckoutData response);
    void onUserError(String message);
}
