/*
 * Renders one shop page's HTML body in a ShopifyWebView. The body is prefixed with the shop's
 * webview style and loaded against the configured base URL, so relative links and resources
 * resolve. The page arrives through newInstance and is also written to and read back from the
 * instance state, because a fragment rebuilt by the system keeps only what was saved. Link taps
 * are passed to the ShopifyWebView, and the progress bar hides when loading finishes.
 */
package com.weldevio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.custom.ShopifyWebView;
import com.weldevio.model.Page;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.Storage;

/**
 *  Page ShopifyWebView
 */
public class PageFragment extends BaseFragment {

    private static final String HTTP_SCHEME_TYPE = "http";
    /**
     * MIME type and encoding handed to loadDataWithBaseURL for the HTML string.
     */
    private static final String MIME_TYPE = "text/html; charset=utf-8;";
    private static final String ENCODING = "utf-8";
    /**
     * Bundle key for the page; putSerializable requires PageContent to be Serializable.
     */
    private static final String PAGE_KEY = "com.weldevio.fragment.PageFragment.PAGE_KEY";

    private ShopifyWebView webView;
    private Page.PageContent page;
    private ProgressBar progressBar;
    private ShopSettings settings;

    /**
     * Create fragment
     */
    public static Fragment newInstance(Page.PageContent page) {

        PageFragment fragment = new PageFragment();
        fragment.page = page;
        return fragment;
    }

    /**
     * A fragment that the system recreates gets its page back from the saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            page = (Page.PageContent) savedInstanceState.getSerializable(PAGE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PAGE_KEY, page);
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);

        webView = view.findViewById(R.id.pageFragment_webView);
        webView.setBackgroundColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyBackgroundColor()));
        progressBar = view.findViewById(R.id.pageFragment_progressBar);
        settings = Storage.getInstance().getShopSettings();
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);

        // The progress bar takes the shop's secondary body colour and stays visible until
        // onPageFinished.
        setProgressBarColor(progressBar, settings.getBodySecondaryColor());
        webView.setShopifyListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean isShouldOverrideUrlLoading = false;
                if (view instanceof ShopifyWebView) {

                    // True means the ShopifyWebView handled the URL itself. False, which is also
                    // the result for any other view, lets the WebView load the URL.
                    isShouldOverrideUrlLoading = ((ShopifyWebView) view).shouldOverrideUrlLoading(url);
                }

                return isShouldOverrideUrlLoading;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and scripts may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The empty last argument is the history URL.
        webView.loadDataWithBaseURL(EasyMobileConfigurator.getConfiguration().getBASE_URL_WEBVIEW(),
                Storage.getInstance().getShopSettings().getWebviewStyle() + page.getBodyHtml(),
                MIME_TYPE,
                ENCODING,
                "");
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {

        setHomeButtonEnable(actionBar);
        title.setText(page.getTitle());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_page;
    }
}
