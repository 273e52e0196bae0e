// Stand-in for the storefront SDK: one GraphQL request, run on OkHttp's dispatcher thread, with cache and retries.
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike the SDK's GraphCall, which callers can also run blocking through execute(), cancel or
 * clone, this stub offers callers only enqueue, and its execute below is private.
 */
public abstract class GraphCall<T> {
    public interface Callback<T> {
        void onResponse(GraphResponse<T> response);
        void onFailure(GraphError error);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final GraphClient client;
    private final String body;
    private final Function<JsonObject, T> factory;
    HttpCachePolicy policy; // null: network only, never cached

    GraphCall(GraphClient client, String query, Function<JsonObject, T> factory, HttpCachePolicy policy) {
        this.client = client;
        JsonObject o = new JsonObject();
        o.addProperty("query", query);
        this.body = o.toString();
        this.factory = factory;
        this.policy = policy;
    }

    public void enqueue(Callback<T> callback) { enqueue(callback, null, null); }

    public void enqueue(Callback<T> callback, Handler handler, RetryHandler retry) {
        client.httpClient.dispatcher().executorService().execute(() -> {
            GraphResponse<T> response = null;
            GraphError error = null;
            double delay = retry != null ? retry.delayNanos : 0;
            for (int attempt = 0; ; attempt++) {
                try {
                    response = execute();
                } catch (GraphError e) {
                    error = e;
                    break;
                }
                if (retry == null || attempt >= retry.maxCount || !retry.retry(response)) break;
                try {
                    TimeUnit.NANOSECONDS.sleep((long) delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                delay *= retry.multiplier;
            }
            GraphResponse<T> r = response;
            GraphError err = error;
            Runnable deliver = () -> {
                if (err != null) callback.onFailure(err); else callback.onResponse(r);
            };
            if (handler != null) handler.post(deliver); else deliver.run();
        });
    }

    private GraphResponse<T> execute() throws GraphError {
        HttpCache cache = policy != null ? client.httpCache : null;
        String key = cache != null ? HttpCache.key(client.url, body) : null;
        if (cache != null && policy.cacheFirst) {
            GraphResponse<T> cached = cached(cache, key);
            if (cached != null) return cached;
        }
        try {
            String text = network();
            GraphResponse<T> response = parse(text);
            if (cache != null) cache.put(key, text);
            return response;
        } catch (GraphError e) {
            GraphResponse<T> cached = cache != null && !policy.cacheFirst ? cached(cache, key) : null;
            if (cached != null) return cached;
            throw e;
        }
    }

    private GraphResponse<T> cached(HttpCache cache, String key) {
        String text = cache.get(key, policy.expireMillis);
        if (text == null) return null;
        try {
            return parse(text);
        } catch (GraphError e) {
            return null;
        }
    }

    private String network() throws GraphError {
        Request request = new Request.Builder().url(client.url)
                .header("X-Shopify-Storefront-Access-Token", client.accessToken)
                .header("Accept", "application/json")
                .post(RequestBody.create(JSON, body)).build();
        try (Response response = client.httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new GraphError("HTTP " + response.code() + " " + response.message());
            ResponseBody rb = response.body();
            return rb != null ? rb.string() : "";
        } catch (IOException e) {
            throw new GraphError(e.getMessage() != null ? e.getMessage() : e.toString(), e);
        }
    }

    private GraphResponse<T> parse(String text) throws GraphError {
        try {
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            JsonElement data = root.get("data");
            List<String> errors = new ArrayList<>();
            JsonElement errs = root.get("errors");
            if (errs != null && errs.isJsonArray()) {
                for (JsonElement e : errs.getAsJsonArray()) {
                    JsonElement m = e.isJsonObject() ? e.getAsJsonObject().get("message") : null;
                    errors.add(m != null && !m.isJsonNull() ? m.getAsString() : e.toString());
                }
            }
            return new GraphResponse<>(data != null && data.isJsonObject() ? factory.apply(data.getAsJsonObject()) : null, errors);
        } catch (RuntimeException e) {
            throw new GraphError("Failed to parse GraphQL response: " + e.getMessage(), e);
        }
    }
}
