/*
 * Shows the stored cart in a list and lets the user open, delete or change the quantity of items,
 * saving the cart to Storage after each change and refreshing the tab's cart badge. BaseFragment
 * calls attachFragmentViews and then initFragmentViews, so the adapter is built before the list is
 * set up. A checkout button starts a secure checkout request whose response goes either to a web
 * checkout screen or into an Android Pay request. The chosen checkout type is held in a field
 * between the click and the response.
 */
package com.weldevio.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.activity.TabActivity;
import com.weldevio.adapter.CartAdapter;
import com.weldevio.custom.SecureCheckoutListener;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.cart.SecureCheckoutData;
import com.weldevio.model.enums.SecureType;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.shopify.buy3.pay.PayCart;
import com.shopify.buy3.pay.PayHelper;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.HashSet;

public class CartFragment extends BaseFragment implements CartAdapter.OnItemClickListener,
        CartAdapter.OnSecureClickListener, SecureCheckoutListener {
    public static boolean isNotify = false;
    /**
     * Implemented by the host activity to receive the built payment cart and checkout id before
     * the masked wallet request is sent.
     */
    public interface AndroidPayClickListener {

        void onAndroidPayClicked(PayCart payCart, ID checkoutId);
    }

    /**
     * Set by onSecureClick and cleared in onResponse after dispatch.
     */
    private SecureType secureType;
    private ShopSettings settings;
    private TextView emptyCart;
    private Cart cart;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CartAdapter adapter;
    private AndroidPayClickListener androidPayClickListener;

    public static Fragment newInstance() {
        return new CartFragment();
    }

    @Override
    protected void attachFragmentViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        emptyCart = (TextView) rootView.findViewById(R.id.emptyCart_CartFragment);
        settings = Storage.getInstance().getShopSettings();
        cart = Storage.getInstance().getCartProducts();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_CartFragment);
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the list held by the cart read just above, and later edits go
        // through that cart object.
        adapter = new CartAdapter(cart.getCarts(), this, this);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        emptyCart.setTextColor(Color.parseColor(settings.getBodyTextColor()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

       // Runs after the adapter is set, since it reads the adapter's item count.
       checkForEmptyCart();

       checkForReadyToPay();
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView toolbarTitle) {
        toolbarTitle.setText(R.string.menu_tab_cart);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cart;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the field stays null.
        if(context instanceof AndroidPayClickListener) {
            androidPayClickListener = (AndroidPayClickListener)context;
        }
    }

    @Override
    public void onItemClick(int pos) {
        try {
            CartContent item = cart.getCarts().get(pos);
            // Opens the product screen with the cart item's variant passed in.
            showContent(ProductFragment.newInstance(item.getProduct(), item.getVariantNumber()));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick(int pos) {
        // The item is removed from the cart before updateCartData saves and notifies, so the saved
        // cart and the adapter both reflect the removal.
        cart.removeCart(pos);
        updateCartData(pos, true);
        checkForEmptyCart();
    }

    @Override
    public void onPlusClick(int pos) {
        // The quantity rises by one with no upper limit, for example 2 becomes 3.
        CartContent item = cart.getCarts().get(pos);
        item.setQuantity(item.getQuantity() + 1);
        updateCartData(pos, false);
    }

    @Override
    public void onMinusClick(int pos) {
        CartContent item = cart.getCarts().get(pos);
        int quantity = item.getQuantity() - 1;
        // Going below one is refused: at quantity 1 the result is 0, so nothing changes, and the
        // item can leave the cart only through delete.
        if (quantity > 0) {
            item.setQuantity(quantity);
            updateCartData(pos, false);
        }
    }

    private void updateCartData(int pos, boolean isDelete) {

        // The whole cart is saved on every change, then the changed row and the last adapter
        // position are redrawn.
        Storage.getInstance().saveCartProducts(cart);
        if (isDelete) {
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        } else {
            adapter.notifyItemChange(pos);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }

        // Refreshes the cart badge on the tab bar so its count follows the edit.
        TabActivity activity = (TabActivity) getActivity();
        if (activity != null) {
            activity.updateCartLabelIcon();
        }
    }

    public void checkForEmptyCart() {
        // Only switches to the empty message; nothing here shows the list again.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyCart.setVisibility(View.VISIBLE);
        }
    }

    private void checkForReadyToPay() {
        final TabActivity activity = (TabActivity) getActivity();
        GoogleApiClient googleApiClient = activity.getGoogleApiClient();
        if(googleApiClient != null) {
            googleApiClient.connect();

            // Android Pay is offered only when the device reports it is ready and the configured
            // public key is not empty.
            PayHelper.isReadyToPay(
                    activity.getBaseContext(),
                    googleApiClient,
                    new HashSet<>(),
                    new PayHelper.AndroidPayReadyCallback() {
                        @Override
                        public void onResult(boolean isReadyToPay) {

                            adapter.setAndroidReadyToPay(isReadyToPay &&
                                    !EasyMobileConfigurator.getConfiguration().getAndroidPayPublicKey().isEmpty());
                        }
                    }
            );
        }
    }

    @Override
    public void onSecureClick(SecureType type) {
        secureType = type;
        showWaitingDialog(getString(R.string.waiting_notification));
        // The response arrives in onResponse, onUserError or onFailure on this fragment.
        GraphClientManager.getInstance().secureCheckout(cart.getCarts(), this);
    }

    private void onPayClick(final SecureCheckoutData secureCheckoutData) {
        if(secureCheckoutData != null && secureCheckoutData.getWebUrl() != null) {

            // Posted to the UI thread because the checkout response may arrive on another thread.
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showContent(SecureCheckoutFragment.newInstance(secureCheckoutData));
                }
            });
        }
    }
    private void onAndroidPayClick(final SecureCheckoutData secureCheckoutData) {
        final TabActivity activity = (TabActivity) getActivity();
        GoogleApiClient googleApiClient = activity.getGoogleApiClient();
        if(googleApiClient != null) {
            // The payment cart uses the shop's name, currency and country and the checkout's
            // subtotal, total and tax, without asking for shipping address or phone.
            PayCart.Builder builder = PayCart.builder()
                    .merchantName(EasyMobileConfigurator.getConfiguration().getShopName())
                    .currencyCode(EasyMobileConfigurator.getConfiguration().getCurrencyCode().name())
                    .shippingAddressRequired(false)
                    .phoneNumberRequired(false)
                    .countryCode(EasyMobileConfigurator.getConfiguration().getShopCountry())
                    .subtotal(secureCheckoutData.getSubtotalPrice())
                    .totalPrice(secureCheckoutData.getTotalPrice())
                    .taxPrice(secureCheckoutData.getTotalTax());
            // Adds one line per cart entry with the variant title, quantity and price, the price
            // converted from its string form to BigDecimal.
            for (CartContent item : cart.getCarts()) {
                builder.addLineItem(
                        item.getVariant().getTitle(),
                        item.getQuantity(),
                        new BigDecimal(item.getVariant().getPrice()));
            }
            PayCart payCart = builder.build();
            // The host gets the cart and checkout id first, then the masked wallet request is
            // sent.
            androidPayClickListener.onAndroidPayClicked(payCart, secureCheckoutData.getId());
            PayHelper.requestMaskedWallet(googleApiClient, payCart, EasyMobileConfigurator.getConfiguration().getAndroidPayPublicKey());
        }
    }

    @Override
    public void onResponse(SecureCheckoutData secureCheckoutData) {
        // With no pending type, the response only ends the wait, and resetting the type below
        // means a later response without a new click behaves the same way.
        if(secureType == null) {
            dismissWaitingDialog();
        } else {
            switch (secureType) {
                case WEB:
                    // Only the web path dismisses the waiting dialog here; the Android Pay path
                    // leaves it showing.
                    dismissWaitingDialog();
                    onPayClick(secureCheckoutData);
                    break;
                case ANDROID:
                    onAndroidPayClick(secureCheckoutData);
                    break;
                default:
                    break;
            }
            secureType = null;
        }
    }

    @Override
    public void onUserError(String strError) {
        dismissWaitingDialog();
        showInformationDialog(getString(R.string.error), strError);
    }

    @Override
    public void onFailure() {
        dismissWaitingDialog();
        showInformationDialog(getString(R.string.network_error));
    }
}
