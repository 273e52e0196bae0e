package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator.EasyMobileConfiguration;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackProductListener;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import standin.Host;

/** J13 (more tab), J14 (page screen from the admin REST API), J15 (EasyMobileApi.getProduct). */
public class MoreTabPageTest extends AppCase {

    private static final String ADMIN = "https://weldev-demo.myshopify.com/admin";

    private RecyclerView openMoreTab(TabActivity a) {
        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(TabTag.MORE.getIndex()).performClick();
        return waitScreen(a, MoreFragment.class).getView().findViewById(R.id.moreFragment_recyclerView);
    }

    private static ShadowWebView page(TabActivity a) {
        Host.waitFor(() -> shown(a) instanceof PageFragment && shown(a).getView() != null, 20000);
        return shadowOf((WebView) shown(a).getView().findViewById(R.id.pageFragment_webView));
    }

    /** Hands the answer of getProduct over: the product list, or null after onProductFailure. */
    private static AtomicReference<List<Product>> getProduct(String url) {
        AtomicReference<List<Product>> answer = new AtomicReference<>();
        EasyMobileApi.getInstance().getProduct(url, new CallbackProductListener() {
            @Override public void notifyProductDataChanged(String categoryId, List<Product> products) {
                answer.set(products);
            }

            @Override public void onProductFailure() {
                answer.set(List.of());
            }
        });
        Host.waitFor(() -> answer.get() != null, 20000);
        return answer;
    }

    @Test
    public void moreTabListsItemsThatOpenPageCollectionProductAndUrl() {
        TabActivity a = startHome();
        RecyclerView more = openMoreTab(a);
        assertEquals(8, more.getAdapter().getItemCount());
        TextView heading = row(more, 0).findViewById(R.id.item_more_header_title);
        assertEquals("Information", heading.getText().toString());
        assertEquals(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextSecondaryColor()), heading.getCurrentTextColor());
        assertEquals("Shop", text(row(more, 3), R.id.item_more_header_title));

        row(more, 1).performClick();
        page(a);
        assertEquals("About us", a.getToolbarTitle().getText().toString());
        back(a);
        row(more, 4).performClick();
        RecyclerView accessories = CollectionsSearchTest.list(waitScreen(a, ProductsListFragment.class));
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
        row(more, 6).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://weldev-demo.myshopify.com/pages/1003", view.getDataString());
    }

    @Test
    public void pageScreenFetchesThePageWithCredentialsAfterTheChallenge() {
        TabActivity a = startHome();
        RecyclerView more = openMoreTab(a);
        int before = server.adminRequests().size();
        row(more, 1).performClick();
        ShadowWebView web = page(a);
        assertEquals(List.of("/admin/pages/1001.json -",
                        "/admin/pages/1001.json " + Credentials.basic("demo-admin-key", "demo-admin-password")),
                server.adminRequests().subList(before, server.adminRequests().size()));
        assertEquals("About us", a.getToolbarTitle().getText().toString());
        assertEquals("https://weldev-demo.myshopify.com", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(Storage.getInstance().getShopSettings().getWebviewStyle()
                + "<h1>About us</h1><p>Weldev Demo sells everyday goods.</p>", web.getLastLoadDataWithBaseURL().data);

        // A page link in shop HTML opens the page screen by the page's id.
        WebView view = (WebView) shown(a).getView().findViewById(R.id.pageFragment_webView);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://weldev-demo.myshopify.com/pages/1002"));
        Host.waitFor(() -> "Shipping & returns".equals(a.getToolbarTitle().getText().toString()), 20000);
        assertTrue(page(a).getLastLoadDataWithBaseURL().data.endsWith("<h2>Returns</h2><p>30 days.</p>"));
    }

    @Test
    public void getProductHandsTheListenerOneAdminProduct() {
        startApp();
        List<Product> products = getProduct(ADMIN + "/products/8.json").get();
        assertEquals(1, products.size());
        ProductContent jacket = products.get(0).getProduct();
        assertEquals("Denim Jacket", jacket.getTitle());
        assertEquals(3, jacket.getVariants().size());
        assertEquals("79.00", jacket.getMinPrice());
        assertEquals("99.00", jacket.getOldPrice());
    }

    @Test
    public void wrongCredentialsShowNoPageAndFailTheProductCall() {
        TabActivity a = startHome();
        RecyclerView more = openMoreTab(a);
        EasyMobileConfiguration c = EasyMobileConfigurator.getConfiguration();
        EasyMobileConfigurator.setConfiguration(new EasyMobileConfiguration(c.getShopDomain(), c.getApiKey(),
                c.getPRIVATE_API_KEY(), "wrong-password", c.getOneSignalAppId(), c.getONE_SIGNAL_AUTH_ID(),
                c.getAndroidPayPublicKey(), c.getAppName(), c.getBASE_URL_WEBVIEW(), true));
        int before = server.adminRequests().size();
        row(more, 1).performClick();
        assertEquals(a.getString(R.string.network_problem), dialog(a));
        assertTrue(shown(a) instanceof MoreFragment);
        String good = Credentials.basic("demo-admin-key", "demo-admin-password");
        assertFalse(server.adminRequests().subList(before, server.adminRequests().size())
                .stream().anyMatch(r -> r.endsWith(good)));

        assertTrue(getProduct(ADMIN + "/products/8.json").get().isEmpty()); // onProductFailure
    }
}
