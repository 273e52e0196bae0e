/*
 * Shows a checkout web page in a WebView and tells the host activity when the purchase completes.
 * The checkout data comes from the arguments, and initFragmentViews loads its web URL. When a
 * finished page's URL contains "thank_you", the network manager polls that checkout and answers
 * through onResponse or onFailure. onResponse forwards to the host's CheckoutCompletionListener,
 * which onAttach picks up and onDetach drops. On attach and detach the fragment also calls the
 * TabActivity's setTabContentDescendantFocusability with false and then true.
 */
package com.weldevio.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.PollingCheckoutCompletionListener;
import com.weldevio.model.cart.SecureCheckoutData;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

public class SecureCheckoutFragment extends BaseFragment implements PollingCheckoutCompletionListener {

    /**
     * Implemented by the host activity to learn that the checkout has finished.
     */
    public interface CheckoutCompletionListener {
        void onCheckoutCompletion();
    }

    /**
     * Argument key for the Serializable checkout data.
     */
    private static final String CHECKOUT_DATA = "com.weldevio.fragment.ProductsListFragment.CHECKOUT_DATA";

    private WebView webView;
    private ProgressBar progressBar;
    private ShopSettings settings;
    private SecureCheckoutData secureCheckoutData;

    private CheckoutCompletionListener checkoutCompletionListener;

    public static Fragment newInstance(SecureCheckoutData secureCheckoutData) {
        Bundle args = new Bundle();
        args.putSerializable(CHECKOUT_DATA, secureCheckoutData);

        Fragment fragment = new SecureCheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void styleActionBar(ActionBar ab, TextView actionBarTitle) {
        setHomeButtonEnable(ab);
        actionBarTitle.setText(R.string.menu_tab_cart);
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Fragments made by newInstance carry this argument. initFragmentViews reads its id
            // and URL with no null check, so the argument is required.
            secureCheckoutData = (SecureCheckoutData) arguments.getSerializable(CHECKOUT_DATA);
        }
        settings = Storage.getInstance().getShopSettings();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_fragmentSecureCheckout);
        webView = (WebView) view.findViewById(R.id.secureCheckout_fragmentSecureCheckout);

        ((FrameLayout) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        setProgressBarColor(progressBar, settings.getBodySecondaryColor());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // A substring match on the full URL. Every finished page whose address contains
                // this text starts a completion poll for the same checkout id.
                if (url.contains("thank_you")) {
                    GraphClientManager.getInstance().onPollingCheckoutCompletion(secureCheckoutData.getId(), SecureCheckoutFragment.this);
                }
            }
        });
        webView.loadUrl(secureCheckoutData.getWebUrl());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The TabActivity cast runs only for hosts that implement the listener, so such a host
        // must also be a TabActivity.
        if (context instanceof CheckoutCompletionListener) {
            checkoutCompletionListener = (CheckoutCompletionListener) context;
            ((TabActivity)context).setTabContentDescendantFocusability(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Turns back on the focus setting that onAttach turned off.
        if (getContext() != null) {
            ((TabActivity) getContext()).setTabContentDescendantFocusability(true);
        }
        // Dropped on detach, so a poll answer that arrives later reaches no listener.
        checkoutCompletionListener = null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_secure_checkout;
    }

    @Override
    public void onResponse() {
        // Only a host implementing CheckoutCompletionListener, while the fragment is still attached,
        // is told.
        if (checkoutCompletionListener != null) {
            checkoutCompletionListener.onCheckoutCompletion();
        }
    }

    @Override
    public void onFailure(String error) {

    }
}
