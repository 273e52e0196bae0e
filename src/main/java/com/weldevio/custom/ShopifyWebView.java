/*
 * Intercepts link navigation inside a WebView. The installed WebViewClient routes every URL
 * through shouldOverrideUrlLoading(String), which parses the path and, for shop links, notifies
 * the ShopifyWebViewListener instead of letting the page load. The host check reads the shared
 * EasyMobileConfigurator configuration on each call, so that configuration must exist before links
 * are followed. Without a listener nothing is intercepted.
 */
package com.weldevio.custom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldevio.EasyMobileConfigurator;

import java.util.List;

/**
 * WebView that hands links to the shop's products, collections and pages to its listener instead
 * of loading them. A shop link is one whose host is the configured shop domain or the host of
 * BASE_URL_WEBVIEW, against which relative links in the loaded HTML resolve.
 */
public class ShopifyWebView extends WebView {

    /**
     * Null until setShopifyListener is called; while it is null every link loads normally.
     */
    private ShopifyWebViewListener shopifyListener;

    public ShopifyWebView(Context context) {
        super(context);
        init();
    }

    public ShopifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Callers that set their own WebViewClient forward to shouldOverrideUrlLoading(String).
     */
    private void init() {
        // Returning true from the client tells the WebView not to load the URL itself.
        setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ShopifyWebView.this.shouldOverrideUrlLoading(url);
            }
        });
    }

    public void setShopifyListener(ShopifyWebViewListener shopifyListener) {
        this.shopifyListener = shopifyListener;
    }

    /**
     * .../products/handle (also under /collections/x/) gives onProductUrl(handle),
     * /collections/handle gives onCollectionUrl(handle) and /pages/id gives onPageUrl("pages/id"),
     * each returning true. Any other address returns false and loads as usual.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        List<String> path = uri.getPathSegments();
        int size = path.size();
        if (shopifyListener == null || !isShopHost(uri.getHost()) || size < 2) {
            return false;
        }
        // Only the second-to-last segment is checked, so /collections/sale/products/shirt gives
        // [collections, sale, products, shirt] and onProductUrl("shirt"). Because this test comes
        // first, that form is never treated as a collection.
        if (path.get(size - 2).equals("products")) {
            shopifyListener.onProductUrl(path.get(size - 1));
        } else if (size == 2 && path.get(0).equals("collections")) {
            shopifyListener.onCollectionUrl(path.get(1));
        } else if (size == 2 && path.get(0).equals("pages")) {
            shopifyListener.onPageUrl("pages/" + path.get(1));
        } else {
            return false;
        }
        return true;
    }

    private boolean isShopHost(String host) {
        EasyMobileConfigurator.EasyMobileConfiguration configuration = EasyMobileConfigurator.getConfiguration();
        // Hosts are compared ignoring case. A URL with no host, such as a mailto link, gives null
        // here and is never a shop link.
        return host != null && (host.equalsIgnoreCase(configuration.getShopDomain())
                || host.equalsIgnoreCase(Uri.parse(configuration.getBASE_URL_WEBVIEW()).getHost()));
    }
}
