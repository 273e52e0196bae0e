/*
 * Robolectric tests check the More tab of TabActivity and the page screen it opens. They confirm
 * that each More row leads to its page, collection, product or outside link. Page HTML is asked
 * for from the admin API first without and then with basic credentials, and is then loaded into
 * the WebView. EasyMobileApi.getProduct must report one product or fail. serveMoreItem changes the
 * settings the inherited test server sends before startHome, so every test that uses it resets
 * them in a finally block. The admin request log is read as a slice taken before and after a tap,
 * so only the requests that tap caused are compared.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldevio.EasyMobileConfigurator.EasyMobileConfiguration;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackProductListener;
import com.weldevio.fragment.CategoryFragment;
import com.weldevio.fragment.MoreFragment;
import com.weldevio.fragment.PageFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.fragment.ProductsListFragment;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.model.enums.TabTag;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.util.Storage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import standin.Host;

/** J13 (more tab), J14 (page screen from the admin REST API), J15 (EasyMobileApi.getProduct). */
public class MoreTabPageTest extends AppCase {

    /**
     * Base for the admin product calls made through getProduct; the tests append a product path
     * such as "/products/8.json".
     */
    private static final String ADMIN = "https://weldev-demo.myshopify.com/admin";

    private RecyclerView openMoreTab(TabActivity a) {
        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(TabTag.MORE.getIndex()).performClick();
        // The recycler is looked up only after the MoreFragment is shown, because its view does
        // not exist before then.
        return waitScreen(a, MoreFragment.class).getView().findViewById(R.id.moreFragment_recyclerView);
    }

    private static ShadowWebView page(TabActivity a) {
        // Both conditions are polled because a PageFragment can be shown before its view is
        // created, and findViewById on a missing view would throw.
        Host.waitFor(() -> shown(a) instanceof PageFragment && shown(a).getView() != null, 20000);
        // The shadow is returned so tests can read the last loadDataWithBaseURL call and the
        // WebViewClient the fragment installed.
        return shadowOf((WebView) shown(a).getView().findViewById(R.id.pageFragment_webView));
    }

    /** Runs the tap, which shows "Loading…"; gives the message that ends the wait, once "Loading…" is gone. */
    private static String messageAfterWait(TabActivity a, Runnable tap) {
        tap.run();
        // Read straight after the tap, before closeInfoDialog changes which dialog is latest, so
        // the progress dialog is the one captured.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        // closeInfoDialog collects the messages of the info dialogs it closes; the last one is the
        // message that ended the wait.
        List<String> shown = CartCheckoutTest.closeInfoDialog(a);
        // The progress dialog must already be dismissed once the message has appeared, so the wait
        // cannot outlive its result.
        assertFalse(waiting.isShowing());
        return shown.get(shown.size() - 1);
    }

    /** The demo settings with one More item replaced. */
    private static void serveMoreItem(int pos, String type, String title, String key, String value) throws Exception {
        // Starts from the demo settings the server would send for the domain, so only the one
        // entry replaced below differs.
        JsonObject settings = JsonParser.parseString(HomeTabTest.settingsOf(HomeTabTest.DOMAIN)).getAsJsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("title", title);
        // The key depends on the item type: the tests pass "handle" for a collection and "link"
        // for a page id.
        item.addProperty(key, value);
        // JsonArray.set replaces the entry in place, so pos must be an existing index of the
        // "more" array and the row count stays the same.
        settings.getAsJsonArray("more").set(pos, item);
        // These settings stay in force until serveSettings(DOMAIN, null) puts the demo settings
        // back.
        server.serveSettings(HomeTabTest.DOMAIN, settings.toString());
    }

    /** Hands the answer of getProduct over: the product list, or null after onProductFailure. */
    private static AtomicReference<List<Product>> getProduct(String url) {
        // Starts at null; a value set on the callback's thread is seen by the polling thread
        // through the AtomicReference.
        AtomicReference<List<Product>> answer = new AtomicReference<>();
        EasyMobileApi.getInstance().getProduct(url, new CallbackProductListener() {
            @Override public void notifyProductDataChanged(String categoryId, List<Product> products) {
                answer.set(products);
            }

            @Override public void onProductFailure() {
                // Failure stores an empty list instead of null so the wait below also ends;
                // callers tell failure apart by isEmpty.
                answer.set(List.of());
            }
        });
        // Polls until either callback has answered, and gives up after 20000.
        Host.waitFor(() -> answer.get() != null, 20000);
        return answer;
    }

    @Test
    public void moreTabListsItemsThatOpenPageCollectionProductAndUrl() {
        TabActivity a = startHome();
        RecyclerView more = openMoreTab(a);
        // Eight rows in the demo settings, headers included: rows 0 and 3 are headers and the rest
        // are items.
        assertEquals(8, more.getAdapter().getItemCount());
        TextView heading = row(more, 0).findViewById(R.id.item_more_header_title);
        assertEquals("Information", heading.getText().toString());
        // The header colour comes from the shop settings' secondary body text colour, parsed the
        // same way the app parses it.
        assertEquals(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextSecondaryColor()), heading.getCurrentTextColor());
        assertEquals("Shop", text(row(more, 3), R.id.item_more_header_title));

        // Row 1 is a page item, so tapping it must end on the page screen that page() waits for.
        row(more, 1).performClick();
        page(a);
        assertEquals("About us", a.getToolbarTitle().getText().toString());
        back(a);
        row(more, 4).performClick();
        RecyclerView accessories = CollectionsSearchTest.list(waitScreen(a, ProductsListFragment.class));
        // The collection's products arrive asynchronously, so the test polls until all 4 are
        // listed before reading the title.
        Host.waitFor(() -> CollectionsSearchTest.count(accessories) == 4, 20000);
        assertEquals("Accessories", a.getToolbarTitle().getText().toString());
        back(a);
        row(more, 5).performClick();
        waitScreen(a, ProductFragment.class);
        assertTrue(Host.shownTexts(a.getWindow().getDecorView()).contains("Denim Jacket"));
        back(a);
        row(more, 7).performClick(); // Footwear holds one product: its product screen opens
        waitScreen(a, ProductFragment.class);
        assertTrue(Host.shownTexts(a.getWindow().getDecorView()).contains("Trail Running Shoe"));
        back(a);
        // Row 6 is a URL item, so no fragment opens; instead an ACTION_VIEW intent for the shop
        // page link is started.
        row(more, 6).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://weldev-demo.myshopify.com/pages/1003", view.getDataString());
    }

    @Test
    public void pageScreenFetchesThePageWithCredentialsAfterTheChallenge() {
        // The controller is kept so the same activity can be recreated at the end, as on a
        // rotation.
        ActivityController<TabActivity> rotation = Host.startAppController();
        TabActivity a = rotation.get();
        RecyclerView more = openMoreTab(a);
        // Request count before the tap, so only the requests this tap caused are compared below.
        int before = server.adminRequests().size();
        row(more, 1).performClick();
        ShadowWebView web = page(a);
        // Each log entry is the path followed by its Authorization header, with "-" for none. The
        // first request goes out without credentials and is answered with a challenge, and the
        // retry carries basic credentials.
        assertEquals(List.of("/admin/pages/1001.json -",
                        "/admin/pages/1001.json " + Credentials.basic("demo-admin-key", "demo-admin-password")),
                server.adminRequests().subList(before, server.adminRequests().size()));
        assertEquals("About us", a.getToolbarTitle().getText().toString());
        // The shop domain is the base URL, so relative links in the page HTML resolve against the
        // shop.
        assertEquals("https://weldev-demo.myshopify.com", web.getLastLoadDataWithBaseURL().baseUrl);
        // The loaded data is the shop's WebView style followed directly by the page body.
        assertEquals(Storage.getInstance().getShopSettings().getWebviewStyle()
                + "<h1>About us</h1><p>Weldev Demo sells everyday goods.</p>", web.getLastLoadDataWithBaseURL().data);

        // A page link in shop HTML opens the page screen by the page's id.
        WebView view = (WebView) shown(a).getView().findViewById(R.id.pageFragment_webView);
        // A true result means the WebView does not load the link itself; the app opens page 1002
        // in the page screen instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://weldev-demo.myshopify.com/pages/1002"));
        // The new page is fetched asynchronously, so the test waits for the toolbar title before
        // reading the WebView.
        Host.waitFor(() -> "Shipping & returns".equals(a.getToolbarTitle().getText().toString()), 20000);
        assertTrue(page(a).getLastLoadDataWithBaseURL().data.endsWith("<h2>Returns</h2><p>30 days.</p>"));

        // A rotation recreates the page screen with its page; the tabs start again at the Shop tab.
        rotation.recreate();
        // Lets the recreated activity settle before the shown fragment is checked.
        Host.idleFor(500);
        assertTrue(shown(rotation.get()) instanceof CategoryFragment);
    }

    @Test
    public void getProductHandsTheListenerOneAdminProduct() {
        startApp();
        // get() is safe here because the helper has already waited for the answer.
        List<Product> products = getProduct(ADMIN + "/products/8.json").get();
        assertEquals(1, products.size());
        ProductContent jacket = products.get(0).getProduct();
        assertEquals("Denim Jacket", jacket.getTitle());
        assertEquals(3, jacket.getVariants().size());
        // Of the jacket's three variants, the lowest price becomes the min price and 99.00 the old
        // price.
        assertEquals("79.00", jacket.getMinPrice());
        assertEquals("99.00", jacket.getOldPrice());
    }

    @Test
    public void wrongCredentialsShowNoPageAndFailTheProductCall() {
        TabActivity a = startHome();
        RecyclerView more = openMoreTab(a);
        EasyMobileConfiguration c = EasyMobileConfigurator.getConfiguration();
        // Copies every configuration value except the admin password, which is replaced so the
        // credential retry is refused.
        EasyMobileConfigurator.setConfiguration(new EasyMobileConfiguration(c.getShopDomain(), c.getApiKey(),
                c.getPRIVATE_API_KEY(), "wrong-password", c.getOneSignalAppId(), c.getONE_SIGNAL_AUTH_ID(),
                c.getAndroidPayPublicKey(), c.getAppName(), c.getBASE_URL_WEBVIEW(), true));
        int before = server.adminRequests().size();
        row(more, 1).performClick();
        // A refused page fetch ends in the network problem dialog instead of a page screen.
        assertEquals(a.getString(R.string.network_problem), dialog(a));
        assertTrue(shown(a) instanceof MoreFragment);
        String good = Credentials.basic("demo-admin-key", "demo-admin-password");
        // None of the requests caused by this tap may carry the correct credentials, so the page
        // cannot have come from a cached good login.
        assertFalse(server.adminRequests().subList(before, server.adminRequests().size())
                .stream().anyMatch(r -> r.endsWith(good)));

        assertTrue(getProduct(ADMIN + "/products/8.json").get().isEmpty()); // onProductFailure
    }

    /** Empty answers end the wait with a message: a More item on an empty collection, a product link to a missing product. */
    @Test
    public void emptyAnswersEndTheWaitWithAMessage() throws Exception {
        // Row 7 is replaced by a collection whose handle has no products on the server.
        serveMoreItem(7, "collection", "Clearance", "handle", "clearance");
        try {
            TabActivity a = startHome();
            RecyclerView more = openMoreTab(a);
            View clearance = row(more, 7);
            // The message quotes the More item's title.
            assertEquals("No products found for \"Clearance\".", messageAfterWait(a, clearance::performClick));
            // An empty collection opens no screen, so the More list stays in front.
            assertTrue(shown(a) instanceof MoreFragment);

            row(more, 1).performClick();
            page(a);
            WebView web = shown(a).getView().findViewById(R.id.pageFragment_webView);
            String missing = "https://weldev-demo.myshopify.com/products/no-such-product";
            // A product link to a missing product ends the wait with the generic error message,
            // and the page screen stays.
            assertEquals(a.getString(R.string.something_wrong),
                    messageAfterWait(a, () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, missing)));
            assertTrue(shown(a) instanceof PageFragment);
        } finally {
            // Puts the demo settings back so later tests see the usual More list.
            server.serveSettings(HomeTabTest.DOMAIN, null);
        }
    }

    /** Error statuses reach the failure paths: a missing page, a missing admin product, settings 503 on a refresh. */
    @Test
    public void errorStatusesEndTheWaitWithTheNetworkMessage() throws Exception {
        // Row 2 becomes a page item whose id the server does not know, so the page fetch returns
        // an error status.
        serveMoreItem(2, "page", "Removed page", "link", "9999");
        try {
            TabActivity a = startHome();
            RecyclerView more = openMoreTab(a);
            View removed = row(more, 2);
            assertEquals(a.getString(R.string.network_problem), messageAfterWait(a, removed::performClick));
            assertTrue(shown(a) instanceof MoreFragment);
            // A missing admin product takes the failure path, which the helper turns into an empty
            // list.
            assertTrue(getProduct(ADMIN + "/products/999.json").get().isEmpty()); // onProductFailure

            ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(TabTag.CATEGORY.getIndex()).performClick();
            waitScreen(a, CategoryFragment.class);
            // Waits until the home list has its adapter, so the refresh below acts on a loaded
            // screen.
            Host.waitFor(() -> HomeTabTest.home(a).getAdapter() != null, 20000);
            // From here the server answers with errors; the finally block turns this off again
            // even if an assertion fails.
            server.failAnswers(true);
            try {
                HomeTabTest.pullToRefresh(a);
                assertEquals(a.getString(R.string.network_problem), dialog(a));
            } finally {
                server.failAnswers(false);
            }
            // After the failed refresh the home list stays visible and the progress bar is hidden
            // again.
            assertEquals(View.VISIBLE, HomeTabTest.home(a).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.progressBar_CategoryFragment).getVisibility());
        } finally {
            server.serveSettings(HomeTabTest.DOMAIN, null);
        }
    }
}
