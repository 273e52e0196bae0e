/*
 * Hosts the app's tabbed main screen and routes events between its tabs, the shop API, push-opened
 * intents and the Android Pay wallet flow. initActivityViews builds the tab host through
 * TabManager, requests settings and notifications, and creates a Wallet client only when Android
 * Pay is enabled in the manifest. While the activity is started it is registered with
 * EasyMobileApi, whose callbacks recolor the toolbar and refresh the tab badges. An Android Pay
 * click in the cart stores the PayCart and checkout id. onActivityResult later uses them to
 * request the full wallet, extract a payment token and complete the checkout, after which the cart
 * is emptied and the Category tab opened.
 */
package com.weldevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.CallbackOpenedFromPush;
import com.weldevio.custom.CompleteCheckoutListener;
import com.weldevio.custom.NotificationOpenedHandler;
import com.weldevio.custom.OnBackPressedListener;
import com.weldevio.custom.OnCartButtonListener;
import com.weldevio.fragment.CartFragment;
import com.weldevio.fragment.SecureCheckoutFragment;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.NetworkUtils;
import com.weldevio.util.Storage;
import com.weldevio.util.TabManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.pay.PayCart;
import com.shopify.buy3.pay.PayHelper;
import com.shopify.buy3.pay.PaymentToken;
import com.shopify.graphql.support.ID;

public class TabActivity extends BaseActivity implements CallbackListener,
        OnCartButtonListener, CartFragment.AndroidPayClickListener, CompleteCheckoutListener,
        SecureCheckoutFragment.CheckoutCompletionListener {

    private static final String TAG = "TabActivity";

    private FragmentTabHost tabHost;

    private TabManager tabManager;

    /**
     * Stays true for 400 ms after a back press is handled, so further presses in that window are
     * dropped.
     */
    private boolean isBackPressing = false;

    private FrameLayout tabContent;

    /**
     * Marks a push-opened intent whose id has not yet been read; getPushId clears it on its first
     * call.
     */
    private boolean isStartFromPush;

    private String pushId;

    private GoogleApiClient googleApiClient;

    /**
     * payCart and checkoutId are kept from onAndroidPayClicked until the wallet result in
     * onActivityResult needs them; both stay null if no Android Pay click happened.
     */
    private PayCart payCart;

    private ID checkoutId;

    /**
     * Notified when a push-opened intent arrives; it is set by whoever calls
     * setCallbackOpenedFromPush and may be null.
     */
    private CallbackOpenedFromPush callbackOpenedFromPush;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void attachActivityViews() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }

    @Override
    protected void initActivityViews() {
        // Reads tabHost, so attachActivityViews must have run before this method.
        tabManager = new TabManager(this, tabHost);

        tabManager.initTabHost(getSupportFragmentManager());

        tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);

        // tabManager exists now, so this call issues requests instead of returning early.
        updateNetworkData();

        // The client is built only here, so getGoogleApiClient returns null when Android Pay is
        // not enabled in the manifest.
        if (PayHelper.isAndroidPayEnabledInManifest(this)) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                            .setEnvironment(EasyMobileConfigurator.getConfiguration().getWALLET_ENVIRONMENT())
                            .setTheme(0)
                            .build())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.i(TAG, "GoogleApiClient connected");
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.i(TAG, "GoogleApiClient suspended");
                        }
                    })
                    .build();
        }

        // Handles the launching intent the same way onNewIntent handles later ones.
        checkForActivityStartedFromPush(getIntent());
    }

    public void setTabContentDescendantFocusability(boolean isBlock) {
        // Passing true keeps focus away from the tab content's children. Passing false restores
        // normal focus, where the children are offered it before the container.
        tabContent.setDescendantFocusability(isBlock ? FrameLayout.FOCUS_BLOCK_DESCENDANTS : FrameLayout.FOCUS_AFTER_DESCENDANTS);
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    protected String getActionBarTitle() {
        return EasyMobileConfigurator.getConfiguration().getAppName();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        // Back presses reach the current tab's fragment only when it implements
        // OnBackPressedListener. super.onBackPressed is never called, so this method never
        // finishes the activity by itself.
        if (!isBackPressing) {
            isBackPressing = true;

            OnBackPressedListener backPressedListener = null;

            Fragment fragment = getCurrentFragment();
            if (fragment instanceof OnBackPressedListener) {
                backPressedListener = (OnBackPressedListener) fragment;
            }
            if (backPressedListener != null) {
                backPressedListener.onBackPressed();
            }

            // new Handler() binds to the calling thread's looper, which is the main thread here,
            // so the flag is reset there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressing = false;
                }
            }, 400);
        }
    }

    public Fragment getCurrentFragment() {
        // Tab fragments are found by the current tab tag, so this returns null if no fragment with
        // that tag has been added.
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    @Override
    public void successNotifyDataChanged() {
        ShopSettings settings = Storage.getInstance().getShopSettings();
        String logoBarBackgroundColor;

        // The logo bar color is used only at the root of the Category tab, meaning one or zero
        // child back-stack entries. For example, Category with two entries, after a screen is
        // pushed, gets the body background color instead.
        if (tabManager.getCurrentTabTag().equals(TabTag.CATEGORY)
                && getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() <= 1) {
            logoBarBackgroundColor = settings.getLogoBarBackgroundColor();
        } else {
            logoBarBackgroundColor = settings.getBodyBackgroundColor();
        }
        String toolbarTitleColor = settings.getBodyTextColor();

        onCustomizeToolbar(logoBarBackgroundColor, toolbarTitleColor);
        changeStatusBarColor(logoBarBackgroundColor);

        tabManager.updateTabs();
    }

    @Override
    public void errorNotifyDataChanged() {
        showInformationDialog(getString(R.string.network_error));
    }

    @Override
    public void notifyNotificationsContentChanged() {
        tabManager.updateNotificationsLabelIcon();
    }

    public void updateCartLabelIcon() {
        tabManager.updateCartLabelIcon();
    }

    @Override
    public void onCartButtonClicked() {
        tabManager.openTab(TabTag.CART);
    }

    @Override
    public void onAndroidPayClicked(PayCart payCart, ID checkoutId) {
        // Only stores the values; the wallet result that uses them arrives later through
        // onActivityResult.
        this.payCart = payCart;
        this.checkoutId = checkoutId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so shop callbacks reach this
        // activity only while it is started. Data is requested after registering so that the
        // results are delivered here.
        EasyMobileApi.getInstance().addCallbackListener(this);
        updateNetworkData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyMobileApi.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result dismisses the waiting dialog before the wallet response is
        // examined.
        dismissWaitingDialog();

        // Two-step wallet flow: a masked wallet answer triggers a full-wallet request using the
        // Wallet client and the stored payCart. The full wallet is then turned into a payment
        // token, decrypted with the configured public key, for completeCheckout.
        PayHelper.handleWalletResponse(requestCode, resultCode, data, new PayHelper.WalletResponseHandler() {
            @Override
            public void onWalletError(int operation, int errorCode) {
                showInformationDialog(R.string.something_wrong);
            }

            @Override
            public void onMaskedWallet(MaskedWallet maskedWallet) {
                PayHelper.requestFullWallet(googleApiClient, payCart, maskedWallet);
            }

            @Override
            public void onFullWallet(FullWallet fullWallet) {
                PaymentToken paymentToken = PayHelper.extractPaymentToken(fullWallet, EasyMobileConfigurator.getConfiguration().getAndroidPayPublicKey());
                completeCheckout(paymentToken);
            }
        });
    }

    private void completeCheckout(PaymentToken paymentToken) {
        // The activity passes itself as listener, so the outcome arrives in onResponse or
        // onFailure.
        GraphClientManager.getInstance().completeCheckout(checkoutId, paymentToken, payCart, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForActivityStartedFromPush(intent);
    }

    private void checkForActivityStartedFromPush(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getBoolean(NotificationOpenedHandler.OPENED_FROM_PUSH_KEY)) {
            if (tabManager.getCurrentTabTag().equals(TabTag.NOTIFICATIONS)) {
                FragmentManager fragmentManager = getCurrentFragment().getChildFragmentManager();
                // Pops the tab back to its first screen. popBackStack only queues a pop, and the
                // count does not drop until it runs. With three entries the loop runs for i = 1
                // and 2, queuing two pops and leaving one.
                for (int i = 1; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            } else {
                tabManager.openTab(TabTag.NOTIFICATIONS);
            }
            // The id is set after the tab is opened and reset, so the reset cannot take its detail
            // off again. The list that last started opens it; without one, the id waits in pushId.
            isStartFromPush = true;
            pushId = intent.getExtras().getString(NotificationOpenedHandler.OPENED_PUSH_ID_KEY);
            if (callbackOpenedFromPush != null) {
                callbackOpenedFromPush.openedFromPush();
            }
        }
    }

    public CallbackOpenedFromPush getCallbackOpenedFromPush() {
        return callbackOpenedFromPush;
    }

    public void setCallbackOpenedFromPush(CallbackOpenedFromPush callbackOpenedFromPush) {
        this.callbackOpenedFromPush = callbackOpenedFromPush;
    }

    public String getPushId() {
        // One-shot read: the first call after a push-opened intent returns its id and clears
        // isStartFromPush. Later calls return null until another such intent arrives.
        String pushId = null;
        if (isStartFromPush) {
            isStartFromPush = false;
            pushId = this.pushId;
        }
        return pushId;
    }

    private void updateNetworkData() {
        // Returns early until initActivityViews has created tabManager. Settings are refetched
        // only when Storage says they are due, while notifications are requested on every call
        // that finds a network.
        if (tabManager != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (Storage.getInstance().isTimeToUpdateSetting()) {
                    EasyMobileApi.getInstance().getShopSetting();
                }
                EasyMobileApi.getInstance().getNotifications();
            } else {
                Toast.makeText(this, getString(R.string.internet_connection_problems), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This receives the result of completeCheckout, because this activity is passed as its
     * listener. It arrives on the storefront client's background thread, so the cart is cleared on
     * the UI thread.
     */
    @Override
    public void onResponse(GraphResponse<Storefront.Mutation> response) {
        runOnUiThread(this::onClearCart);
    }

    @Override
    public void onFailure(String error) {
        showInformationDialog(error);
    }

    @Override
    public void onCheckoutCompletion() {
        // The back press goes through the 400 ms debounce, so it is skipped if another press was
        // handled just before; the cart is cleared either way.
        onBackPressed();
        onClearCart();
    }

    private void onClearCart() {
        // Saving null empties the stored cart; the badge is then refreshed and the Category tab
        // opened.
        Storage.getInstance().saveCartProducts(null);
        updateCartLabelIcon();
        if (tabManager != null) {
            tabManager.openTab(TabTag.CATEGORY);
        }
    }
}
