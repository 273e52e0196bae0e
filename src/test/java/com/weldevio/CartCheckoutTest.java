/*
 * Drives the cart tab, the web checkout and Android Pay through the running app against
 * StandInServer, with storeCart writing the cart straight into Storage so each test starts from
 * known lines. A test starts the app, opens the cart through its tab with openCart, then acts on
 * the RecyclerView rows: product lines first, then a footer row with the total and the checkout
 * buttons. The server can hold or fail its answers, which lets a test catch the waiting dialog or
 * an error dialog. Orders and payments are read back from the server at the index they had before
 * the test acted, so earlier records do not matter.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;

import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.WalletConstants;
import com.shopify.buy3.pay.PayHelper;
import com.shopify.graphql.support.ID;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.custom.PollingCheckoutCompletionListener;
import com.weldevio.fragment.CartFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.fragment.SecureCheckoutFragment;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.Host;
import standin.StandInServer;

/** J8 cart tab, J9 web checkout, J10 Android Pay, on a cart of products fetched from the stand-in storefront. */
public class CartCheckoutTest extends AppCase {

    /**
     * Runs after every test, passed or failed, so a failing server or a ready-to-pay flag left on
     * by one test does not change the next test's screens.
     */
    @After
    public void resetStandIns() {
        PayHelper.resetForTests();
        server.failAnswers(false);
    }

    @Test
    public void cartTabListsEditsAndOpensLinesWithoutAndroidPayByDefault() {
        TabActivity activity = startApp();
        // Tee in variant 1 once and tote in variant 0 twice: the footer total is 19.90 + 2 × 15.00
        // = $49.90, and the badge counts units, 1 + 2 = 3, not lines.
        storeCart("classic-tee", 1, 1, "canvas-tote", 0, 2);
        RecyclerView list = openCart(activity);
        assertEquals(Arrays.asList("Classic Tee", "M / Red", "$19.90", "1"), texts(row(list, 0)));
        assertEquals(Arrays.asList("Canvas Tote", "$15.00", "2"), texts(row(list, 1)));
        assertEquals(Arrays.asList("Total", "$49.90", "Secure checkout"), texts(row(list, 2)));
        // The Android Pay button stays hidden unless PayHelper is set ready to pay, as the Android
        // Pay test does.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.android_pay_footerProductCart).getVisibility());
        assertEquals("3", badge(activity, TabTag.CART));

        // Tapping a line opens its product with the line's variant chosen, so variant 1's size,
        // colour and price show on the product screen.
        row(list, 0).findViewById(R.id.productDetails_itemProductCart).performClick();
        Host.waitFor(() -> shown(activity) instanceof ProductFragment, 20000);
        List<String> product = texts(shown(activity).getView());
        assertTrue(product.toString(), product.containsAll(Arrays.asList("M", "Red", "$19.90")));
        activity.onBackPressed();
        // Going back builds the cart screen again, so the list is looked up anew rather than
        // reused.
        list = waitScreen(activity, CartFragment.class).getView().findViewById(R.id.recyclerView_CartFragment);

        // The tee goes from 1 to 2, while the tote's two minus taps stop at 1, not 0: the total
        // becomes 2 × 19.90 + 15.00 = $54.80 and the badge stays 2 + 1 = 3.
        click(list, 0, R.id.plusProduct_itemCartProduct);
        click(list, 1, R.id.minusProduct_itemCartProduct);
        click(list, 1, R.id.minusProduct_itemCartProduct);
        assertEquals("2", text(row(list, 0), R.id.productCount_itemCartProduct));
        assertEquals("1", text(row(list, 1), R.id.productCount_itemCartProduct));
        assertEquals("$54.80", text(row(list, 2), R.id.totalValue_footerProductCart));
        assertEquals("3", badge(activity, TabTag.CART));

        // Deleting the tee moves the tote to row 0 and the footer to row 1; deleting the last line
        // swaps the list for the empty message and removes the badge.
        click(list, 0, R.id.delete_itemCartProduct);
        assertEquals(Arrays.asList("Canvas Tote", "$15.00", "1"), texts(row(list, 0)));
        assertEquals("$15.00", text(row(list, 1), R.id.totalValue_footerProductCart));
        assertEquals("1", badge(activity, TabTag.CART));
        click(list, 0, R.id.delete_itemCartProduct);
        assertEquals(Arrays.asList("Your cart is empty"), texts(shown(activity).getView()));
        assertEquals(null, badge(activity, TabTag.CART));
    }

    @Test
    public void secureCheckoutOpensTheCheckoutPageAndTheThankYouPageClearsTheCart() throws Exception {
        TabActivity activity = startApp();
        storeCart("classic-tee", 1, 1, "canvas-tote", 0, 2);
        RecyclerView list = openCart(activity);
        // Orders already on the server; the order this test makes is read at this index.
        int orders = server.orders().size();
        // Holding the server's answers keeps the checkout request open, so the progress dialog can
        // be seen before it is dismissed.
        server.holdAnswers(true);
        row(list, 2).findViewById(R.id.secure_footerProductCart).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("Loading…", shadowOf((ProgressDialog) waiting).getMessage().toString());
        server.holdAnswers(false);
        Host.waitFor(() -> shown(activity) instanceof SecureCheckoutFragment, 20000);
        assertFalse(waiting.isShowing());

        WebView web = shown(activity).getView().findViewById(R.id.secureCheckout_fragmentSecureCheckout);
        String url = shadowOf(web).getLastLoadedUrl();
        // The checkout page's last path segment is the checkout token that submitCheckoutForm
        // posts back.
        assertTrue(url, url.matches("https://weldev-demo\\.myshopify\\.com/checkouts/\\w+"));
        // The thank-you page finishes before the storefront has the order, which comes seconds
        // later (the browser's part: submit the checkout page's form): polling waits for it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "/thank_you");
        // Sleeps in real time so the app's polling is already under way before the form is sent
        // and the order exists.
        Thread.sleep(3000);
        assertEquals(url + "/thank_you", submitCheckoutForm(url));

        // Once polling finds the order, the app moves to the category tab and empties the stored
        // cart.
        Host.waitFor(() -> activity.getCurrentFragment().getTag().equals(TabTag.CATEGORY.name()), 20000);
        assertTrue(Storage.getInstance().getCartProducts().getCarts().isEmpty());
        assertEquals(null, badge(activity, TabTag.CART));
        StandInServer.Order order = server.orders().get(orders);
        // Each line holds quantity, title and variant title, the tote's only variant being Default
        // Title; the total, 53.89, is the server's and not the footer's 49.90.
        assertEquals(Arrays.asList("1 x Classic Tee (M / Red)", "2 x Canvas Tote (Default Title)"), order.lines());
        assertEquals("53.89", order.totalPrice());

        // Left before the order came: the poll's answer finds no checkout screen to tell.
        storeCart("canvas-tote", 0, 1);
        // With a single line the footer is row 1.
        row(openCart(activity), 1).findViewById(R.id.secure_footerProductCart).performClick();
        Host.waitFor(() -> shown(activity) instanceof SecureCheckoutFragment, 20000);
        web = shown(activity).getView().findViewById(R.id.secureCheckout_fragmentSecureCheckout);
        String next = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, next + "/thank_you");
        Host.idleFor(500);
        // Leaves the checkout screen before the order exists, so the poll's answer comes while the
        // cart screen shows; the asserts below check that the order still reached the server and
        // the cart screen stayed.
        back(activity);
        submitCheckoutForm(next);
        Thread.sleep(1500);
        Host.idleFor(500);
        assertEquals(orders + 2, server.orders().size());
        assertTrue(shown(activity) instanceof CartFragment);
    }

    /** The browser's part of a checkout: submits the checkout page's form; gives the page it ends on. */
    private static String submitCheckoutForm(String url) throws Exception {
        // The token is whatever follows the last slash, e.g. .../checkouts/abc gives abc.
        String token = url.substring(url.lastIndexOf('/') + 1);
        // OkHttp follows redirects, so the final request's URL is the page the post ends on, such
        // as the thank_you page; try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(new FormBody.Builder().add("checkout", token).build()).build()).execute()) {
            return r.request().url().toString();
        }
    }

    @Test
    public void checkoutErrorsShowTheProductsTitleOrTheNetworkError() {
        TabActivity activity = startApp();
        // The tote's quantity 4 is over its stock of 3, so the checkout is refused and the message
        // names that line's title.
        storeCart("enamel-mug", 0, 1, "canvas-tote", 0, 4);
        RecyclerView list = openCart(activity);
        View secure = row(list, 2).findViewById(R.id.secure_footerProductCart);

        secure.performClick();
        assertEquals(Arrays.asList("Error", "Canvas Tote\nexceeds the available stock of 3"), closeInfoDialog(activity));
        // With the server failing, the same tap shows the app's network error text instead.
        server.failAnswers(true);
        secure.performClick();
        assertEquals(Arrays.asList(activity.getString(R.string.network_error)), closeInfoDialog(activity));
        // Both failures must close the waiting dialog, keep the cart screen and drop neither of
        // the two lines.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof CartFragment);
        assertEquals(2, Storage.getInstance().getCartProducts().getCarts().size());

        // Polling a checkout the storefront does not have (a null node) ends in onFailure.
        server.failAnswers(false);
        // Written on the listener's thread and read by the waiting loop; AtomicReference makes the
        // write visible there.
        AtomicReference<String> polled = new AtomicReference<>();
        // A checkout id the server has no checkout for.
        GraphClientManager.getInstance().onPollingCheckoutCompletion(new ID("gid://shopify/Checkout/0"), new PollingCheckoutCompletionListener() {
            @Override public void onFailure(String message) { polled.set(message); }
            @Override public void onResponse() { polled.set("order"); }
        });
        Host.waitFor(() -> polled.get() != null, 20000);
        assertEquals("No order for the checkout", polled.get());
    }

    @Test
    public void androidPayCompletesTheCheckoutWithATokenizedPayment() {
        // Makes the footer show the Android Pay button; resetStandIns turns this off after the
        // test.
        PayHelper.setReadyToPayForTests(true);
        TabActivity activity = startApp();
        storeCart("classic-tee", 1, 1, "canvas-tote", 0, 2);
        RecyclerView list = openCart(activity);
        View pay = row(list, 2).findViewById(R.id.android_pay_footerProductCart);
        assertEquals(View.VISIBLE, pay.getVisibility());
        int payments = server.recordedPayments().size();

        pay.performClick();
        // The tap builds a masked wallet request whose total, 53.89, is the checkout's and not the
        // footer's 49.90.
        Host.waitFor(() -> PayHelper.lastMaskedWalletRequestCart() != null, 20000);
        assertEquals(new BigDecimal("53.89"), PayHelper.lastMaskedWalletRequestCart().totalPrice);
        // Robolectric hands this result to onActivityResult as if the wallet screen had returned;
        // the masked wallet's transaction id must reappear in the full wallet request.
        shadowOf(activity).callOnActivityResult(PayHelper.REQUEST_CODE_MASKED_WALLET, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET, new MaskedWallet("tx-7")));
        assertEquals("tx-7", PayHelper.lastFullWalletRequestTransactionId());
        // The full wallet carries the payment token the app sends on to the storefront.
        shadowOf(activity).callOnActivityResult(PayHelper.REQUEST_CODE_FULL_WALLET, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, new FullWallet("tx-7", "wallet-token-7")));

        Host.waitFor(() -> activity.getCurrentFragment().getTag().equals(TabTag.CATEGORY.name()), 20000);
        // The payment is recorded as tokenized Android Pay with the wallet token and the checkout
        // total, after which the cart is empty and the badge gone.
        StandInServer.Payment payment = server.recordedPayments().get(payments);
        assertEquals(Arrays.asList("tokenized", "android_pay", "wallet-token-7", "53.89"),
                Arrays.asList(payment.via(), payment.type(), payment.paymentData(), payment.amount()));
        assertTrue(Storage.getInstance().getCartProducts().getCarts().isEmpty());
        assertEquals(null, badge(activity, TabTag.CART));
    }

    // ---- helpers ----

    /** Stores a cart of (handle, variant index, quantity) lines built from products fetched from the storefront. */
    private static void storeCart(Object... lines) {
        // Arguments come in triples (handle, variant index, quantity), so the loop steps by 3; a
        // count not divisible by 3 fails on the missing elements.
        ArrayList<CartContent> carts = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3) {
            AtomicReference<List<Product>> got = new AtomicReference<>();
            // Fetches one handle at a time and waits for it, so lines keep the order given.
            GraphClientManager.getInstance().getProductByHandle((String) lines[i], new CallbackProductsPaginationListener() {
                @Override
                public void notifyProductDataChanged(String id, List<Product> products, boolean next) {
                    got.set(products);
                }

                // Failure leaves got null, so a failed fetch shows up as the 20-second wait
                // running out.
                @Override
                public void onProductFailure() {
                }
            });
            Host.waitFor(() -> got.get() != null, 20000);
            // The first product of the answer is used; the variant index both picks the variant
            // and is passed to CartContent.
            ProductContent product = got.get().get(0).getProduct();
            int variant = (Integer) lines[i + 1];
            carts.add(new CartContent(product, product.getVariants().get(variant), (Integer) lines[i + 2], variant));
        }
        // Replaces any earlier cart in Storage without going through the product screens.
        Storage.getInstance().saveCartProducts(new Cart(carts));
    }

    private static RecyclerView openCart(TabActivity activity) {
        // Taps the cart's tab by its index in the tab widget.
        tabs(activity).getChildTabViewAt(TabTag.CART.getIndex()).performClick();
        return waitScreen(activity, CartFragment.class).getView().findViewById(R.id.recyclerView_CartFragment);
    }

    private static void click(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        // Moves the clock so the click's updates reach the rows before the caller reads them.
        Host.idleFor(300);
    }

    private static TabWidget tabs(TabActivity activity) {
        return activity.findViewById(android.R.id.tabs);
    }

    /** Waits for the information dialog, answers its texts (title, message) and presses OK. */
    static List<String> closeInfoDialog(TabActivity activity) {
        // The dialog fragment is found by its tag, info_dialog; waiting covers answers that arrive
        // after the tap.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("info_dialog") != null, 20000);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("info_dialog")).getDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the fragment to go, so a later call cannot find the old dialog.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("info_dialog") == null, 20000);
        // Drops the last text, the OK button's label, leaving title and message; a dialog without
        // a title gives only its message.
        return shown.subList(0, shown.size() - 1);
    }
}
