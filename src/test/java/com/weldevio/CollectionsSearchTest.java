/*
 * Checks the home screen's collections, their paged product lists, inner collections and the
 * toolbar search against StandInServer. Helpers find a screen's RecyclerView by fragment type, tap
 * a row and wait until the next list holds a given number of rows, and drag a list to its end to
 * ask for the next page. Paging is checked for one request at a time, no request after the last
 * page, a retry after a failure, and answers that arrive while the app is stopped or after its
 * activity is recreated. Another shop's settings switch the lists from a grid to single rows.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevio.activity.TabActivity;
import com.weldevio.fragment.CategoryFragment;
import com.weldevio.fragment.InnerCollectionFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.fragment.ProductsListFragment;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.Host;

/** J4 (collections, paged product lists, inner collections) and J5 (toolbar search). */
public class CollectionsSearchTest extends AppCase {

    // Home list: 4 banners and the home HTML, then Summer, Shop by category, Socks, Clearance.
    private static final int SHOP_BY_CATEGORY = 6, SOCKS = 7, CLEARANCE = 8;

    /**
     * Product lists keep their RecyclerView under their own id; every other screen here uses
     * R.id.recyclerView.
     */
    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(f instanceof ProductsListFragment ? R.id.recyclerView_ProductsListFragment : R.id.recyclerView);
    }

    static int count(RecyclerView rv) {
        // Gives 0 while no adapter is set, so a wait on a row count can start before the list is
        // built.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static boolean waiting() {
        // A showing dialog stands for a request in flight, such as a page being loaded.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Drags the list a little up, then to its end. */
    private static void scrollToEnd(RecyclerView rv) {
        // The upward step makes the later drag a real move even when the list already sits at its
        // end, so a scroll is reported every time.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        Host.idleFor(100);
    }

    private static RecyclerView open(TabActivity a, RecyclerView from, int pos, Class<? extends Fragment> type, int rows) {
        row(from, pos).performClick();
        RecyclerView rv = list(waitScreen(a, type));
        // Rows arrive after the screen shows, so the wait is on the row count, not the screen.
        Host.waitFor(() -> count(rv) == rows, 20000);
        return rv;
    }

    private static RecyclerView home(TabActivity a) {
        return list(waitScreen(a, CategoryFragment.class));
    }

    @Test
    public void collectionsOpenPagedProductsProductInnerCollectionsOrEmptyMessage() {
        TabActivity a = startHome();
        // Socks come in pages of 10: 10 rows, then 20, then the last 4 make 24.
        RecyclerView rv = open(a, home(a), SOCKS, ProductsListFragment.class, 10);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager); // products_layout_iphone "grid"
        assertEquals("Socks", a.getToolbarTitle().getText().toString());
        View first = row(rv, 0);
        assertEquals("Sock Pack 01", text(first, R.id.product_title));
        assertEquals("$6.00", text(first, R.id.product_price));
        ImageView photo = first.findViewById(R.id.product_photo);
        Host.waitFor(() -> {
            Host.idleFor(50); // Picasso delivers as the clock moves
            return photo.getDrawable() != null;
        }, 20000);
        assertEquals("PicassoDrawable", photo.getDrawable().getClass().getSimpleName()); // loaded, not the error image

        // Reaching the end asks for the page after the last product shown.
        scrollToEnd(rv);
        Host.waitFor(() -> count(rv) == 20, 20000);
        assertEquals("Sock Pack 11", text(row(rv, 10), R.id.product_title)); // the page after the 10th cursor
        scrollToEnd(rv);
        Host.waitFor(() -> count(rv) == 24, 20000);
        // Row 23, the 24th product, opens its product screen.
        row(rv, 23).performClick();
        waitScreen(a, ProductFragment.class);
        assertTrue(Host.shownTexts(a.getWindow().getDecorView()).contains("Sock Pack 24"));

        // Two backs: product to list, list to home.
        back(a);
        back(a);
        // Shop by category holds 3 inner collections; Apparel, the first, holds 4 products.
        RecyclerView inner = open(a, home(a), SHOP_BY_CATEGORY, InnerCollectionFragment.class, 3);
        assertEquals("Shop by category", a.getToolbarTitle().getText().toString());
        assertTrue(inner.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Apparel", text(row(inner, 0), R.id.collection_title));
        RecyclerView apparel = open(a, inner, 0, ProductsListFragment.class, 4);
        View tee = row(apparel, 0); // variants at 19.90 (compare-at 24.90) and 21.90
        assertEquals("$19.90", text(tee, R.id.product_price));
        TextView old = tee.findViewById(R.id.product_old_price);
        assertEquals("$24.90", old.getText().toString());
        // The compare-at price carries exactly one strikethrough span; the from label shows for
        // the tee's two prices and hides for the scarf's one.
        assertEquals(1, ((Spanned) old.getText()).getSpans(0, old.length(), StrikethroughSpan.class).length);
        assertEquals(View.VISIBLE, tee.findViewById(R.id.product_from).getVisibility());
        View scarf = row(apparel, 3); // one variant, no compare-at price
        assertEquals(View.GONE, scarf.findViewById(R.id.product_old_price).getVisibility());
        assertEquals(View.GONE, scarf.findViewById(R.id.product_from).getVisibility());

        back(a);
        back(a);
        // Clearance has no products, so no list opens and a dialog names the collection.
        row(home(a), CLEARANCE).performClick();
        assertEquals("No products found for \"Clearance\".", dialog(a));
    }

    @Test
    public void pagingAsksOnceWhileInFlightNeverAfterLastPageAndRetriesAfterFailure() throws Exception {
        // The controller is kept so the test can stop, restart and recreate the activity.
        ActivityController<TabActivity> controller = Host.startAppController();
        TabActivity a = controller.get();
        RecyclerView rv = open(a, home(a), SOCKS, ProductsListFragment.class, 10);

        // With answers held the first drag's request stays open; the two further drags must not
        // ask again, so one page of 10 is added, giving 20, not 40.
        server.holdAnswers(true);
        scrollToEnd(rv);
        assertTrue(waiting());
        scrollToEnd(rv);
        scrollToEnd(rv);
        server.holdAnswers(false);
        Host.waitFor(() -> count(rv) == 20, 20000);
        // Waits on past the first page so any second page would have shown.
        Host.idleFor(1000);
        assertEquals(20, count(rv)); // one page added, not three

        // A failing page request shows network_problem and adds nothing; finally turns failure off
        // even if the assert fails, and the next drag asks for the same page again, giving 24.
        server.failAnswers(true);
        try {
            scrollToEnd(rv);
            assertEquals(a.getString(R.string.network_problem), dialog(a));
        } finally {
            server.failAnswers(false);
        }
        assertEquals(20, count(rv));
        scrollToEnd(rv);
        Host.waitFor(() -> count(rv) == 24, 20000);

        // After the last page a drag asks for nothing: no waiting dialog and still 24 rows.
        scrollToEnd(rv);
        assertFalse(waiting());
        Host.idleFor(500);
        assertEquals(24, count(rv));

        // The app left (home button) while a banner's product loads: it shows once the app is back.
        back(a);
        // The banner's product is asked for while answers are held, then the activity is paused
        // and stopped before the answer comes.
        server.holdAnswers(true);
        HomeTabTest.tapBanner(a, 0);
        controller.pause().stop();
        server.holdAnswers(false);
        // Real time lets the answer arrive while the activity is stopped; the product screen must
        // still open after restart and resume.
        Thread.sleep(1000);
        Host.idleFor(500);
        controller.restart().resume();
        waitScreen(a, ProductFragment.class);
        back(a);
        RecyclerView socks = open(a, home(a), SOCKS, ProductsListFragment.class, 10);

        // A rotation while the next page loads (not from the cache, as after a pull to refresh): the
        // answer reaches the old screen, which takes it no more.
        GraphClientManager.getInstance().clearCache();
        // A crash on another thread would not fail the test on its own, so the default handler
        // keeps it for the assert.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            server.holdAnswers(true);
            scrollToEnd(socks);
            assertTrue(waiting());
            // recreate replaces the activity while the page request is held; once released, the
            // answer goes to the old screen's list.
            controller.recreate();
            server.holdAnswers(false);
            Thread.sleep(1000);
            Host.idleFor(500);
            assertEquals(null, crash.get());
        } finally {
            // Reset so the handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void listLayoutSettingGivesListRowsForInnerCollectionsAndProducts() throws Exception {
        TabActivity a = startHome();
        // The settings service now answers with products_layout_iphone "list".
        Storage.getInstance().saveShopSettings(HomeTabTest.settingsOf("weldev-list.myshopify.com"));
        // The list shop's settings turn inner collections and products into one-column rows whose
        // root is frame_layout.
        RecyclerView inner = open(a, home(a), SHOP_BY_CATEGORY, InnerCollectionFragment.class, 3);
        assertFalse(inner.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(R.id.frame_layout, row(inner, 0).getId());
        RecyclerView products = open(a, inner, 0, ProductsListFragment.class, 4);
        assertFalse(products.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(R.id.frame_layout, row(products, 0).getId());
        assertEquals("Classic Tee", text(row(products, 0), R.id.product_title));
    }

    @Test
    public void toolbarSearchShowsResultsOrNamesTheQuery() {
        TabActivity a = startHome();
        // Submitting the query opens a product list titled Search Results; "tee" matches one
        // product.
        a.getSearchView().setQuery("tee", true);
        RecyclerView results = list(waitScreen(a, ProductsListFragment.class));
        assertEquals("Search Results", a.getToolbarTitle().getText().toString());
        assertEquals(1, count(results));
        assertEquals("Classic Tee", text(row(results, 0), R.id.product_title));

        back(a);
        waitScreen(a, CategoryFragment.class);
        // A query matching nothing opens no list; a dialog names the query.
        a.getSearchView().setQuery("zebra", true);
        assertEquals("No products found for \"zebra\".", dialog(a));
    }
}
