// Stand-in for the storefront SDK: transport, HTTP status or parse failure of a call.
package com.shopify.buy3;

public class GraphError extends Exception {
    private static final long serialVersionUID = 1L;
    public GraphError(String message) { super(message); }
    public GraphError(String message, Throwable cause) { super(message, cause); }
}
