// Stand-in for the storefront SDK: posts GraphQL text to https://<shopDomain>/api/graphql through OkHttp.
package com.shopify.buy3;

import android.content.Context;

import java.io.File;

import okhttp3.OkHttpClient;

public final class GraphClient {
    final OkHttpClient httpClient;
    final String url;
    final String accessToken;
    final HttpCache httpCache;
    final HttpCachePolicy defaultPolicy;

    private GraphClient(Builder b) {
        httpClient = b.httpClient != null ? b.httpClient : new OkHttpClient();
        url = "https://" + b.shopDomain + "/api/graphql";
        accessToken = b.accessToken;
        httpCache = b.cacheDir != null ? new HttpCache(b.cacheDir, b.cacheSize) : null;
        defaultPolicy = b.policy;
    }

    /**
     * The context argument is ignored in this stub, while the real SDK's builder reads the
     * application's package name from it to use in request headers.
     */
    public static Builder builder(Context context) { return new Builder(); }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryGraphCall(this, query.toString(), defaultPolicy);
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery mutation) {
        return new MutationGraphCall(this, mutation.toString());
    }

    public HttpCache httpCache() { return httpCache; }

    public static final class Builder {
        private String shopDomain, accessToken;
        private OkHttpClient httpClient;
        private File cacheDir;
        private long cacheSize;
        private HttpCachePolicy policy;

        private Builder() {}

        public Builder shopDomain(String shopDomain) { this.shopDomain = shopDomain; return this; }
        public Builder accessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder httpClient(OkHttpClient httpClient) { this.httpClient = httpClient; return this; }
        public Builder httpCache(File dir, long maxSize) { this.cacheDir = dir; this.cacheSize = maxSize; return this; }
        public Builder defaultHttpCachePolicy(HttpCachePolicy policy) { this.policy = policy; return this; }

        public GraphClient build() {
            if (shopDomain == null || shopDomain.isEmpty()) throw new IllegalStateException("shopDomain missing");
            if (accessToken == null || accessToken.isEmpty()) throw new IllegalStateException("accessToken missing");
            return new GraphClient(this);
        }
    }
}
