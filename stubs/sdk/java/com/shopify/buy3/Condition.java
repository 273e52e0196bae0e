// Stand-in for the storefront SDK: a test on a value, used by RetryHandler.
package com.shopify.buy3;

public interface Condition<T> {
    boolean check(T t);
}
