// Stand-in for the storefront SDK: how a query uses the disk cache, and how long an entry is fresh.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

public final class HttpCachePolicy {
    public static final HttpCachePolicy NETWORK_FIRST = new HttpCachePolicy(false, Long.MAX_VALUE);
    public static final HttpCachePolicy CACHE_FIRST = new HttpCachePolicy(true, Long.MAX_VALUE);

    final boolean cacheFirst;
    final long expireMillis;

    private HttpCachePolicy(boolean cacheFirst, long expireMillis) {
        this.cacheFirst = cacheFirst;
        this.expireMillis = expireMillis;
    }

    public HttpCachePolicy expireAfter(long time, TimeUnit unit) {
        return new HttpCachePolicy(cacheFirst, unit.toMillis(time));
    }
}
