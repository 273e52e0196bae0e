// Stand-in for the storefront SDK: a GraphQL ID, compared by its raw string.
package com.shopify.graphql.support;

import java.io.Serializable;

public final class ID implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public ID(String id) {
        if (id == null) throw new NullPointerException("id");
        this.id = id;
    }

    @Override public String toString() { return id; }
    @Override public boolean equals(Object o) { return o instanceof ID && ((ID) o).id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
}
