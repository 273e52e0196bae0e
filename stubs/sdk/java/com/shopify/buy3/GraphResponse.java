// Stand-in for the storefront SDK: parsed answer of a call, with its GraphQL error messages.
package com.shopify.buy3;

import java.util.Collections;
import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<String> errors;

    GraphResponse(T data, List<String> errors) {
        this.data = data;
        this.errors = Collections.unmodifiableList(errors);
    }

    public T data() { return data; }
    public boolean hasErrors() { return !errors.isEmpty(); }
    public String formatErrorMessage() { return String.join("\n", errors); }
}
