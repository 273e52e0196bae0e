// Stand-in for the storefront SDK: a mutation call, never cached.
package com.shopify.buy3;

public final class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(GraphClient client, String mutation) {
        super(client, mutation, Storefront.Mutation::new, null);
    }
}
