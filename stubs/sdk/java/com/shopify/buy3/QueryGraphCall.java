// Stand-in for the storefront SDK: a query call, with a per-call cache policy.
package com.shopify.buy3;

public final class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(GraphClient client, String query, HttpCachePolicy policy) {
        super(client, query, Storefront.QueryRoot::new, policy);
    }

    public QueryGraphCall cachePolicy(HttpCachePolicy policy) {
        this.policy = policy;
        return this;
    }
}
