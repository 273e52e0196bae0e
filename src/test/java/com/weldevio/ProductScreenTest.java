/*
 * Drives the shop app under Robolectric through the product screen: opening a product from a home
 * banner, a cart line, a category list or a link in shop HTML, changing the quantity, switching
 * between the image pager and the details web view, choosing variants in the picker dialog and
 * adding to the cart kept by Storage. The helpers share the activity field, which openTee sets
 * only while it is still null. await blocks until the wanted fragment is shown and resumed before
 * a test reads its views. pick opens the picker, checks the values listed on each level in order
 * and taps one per level; assertShows and cart then read the outcome on screen and in Storage.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldevio.activity.TabActivity;
import com.weldevio.fragment.InnerCollectionFragment;
import com.weldevio.fragment.PageFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.fragment.ProductsListFragment;
import com.weldevio.fragment.VariantFragment;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.enums.TabTag;
import com.weldevio.util.Storage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

/** J6 product screen, variant picker and add to cart; J7 links inside shop HTML. */
public class ProductScreenTest extends AppCase {

    /**
     * JUnit makes a new instance for each test, so this starts null in every test; openTee and the
     * tests set it, and await, home and openFirstCartLine read it, so it must be set before those
     * run.
     */
    private TabActivity activity;

    /**
     * Waits until the fragment reported by shown is of the given type and resumed, then calls
     * Host.idleFor(300) so the fragment's own loading settles before the caller reads its views;
     * the cast repeats the type check that just passed.
     */
    private <T extends Fragment> T await(Class<T> type) {
        Host.waitFor(() -> type.isInstance(shown(activity)) && shown(activity).isResumed(), 20000);
        Host.idleFor(300);
        return type.cast(shown(activity));
    }

    /**
     * Returns the row view at that adapter position in the home list: it waits for the adapter,
     * scrolls so RecyclerView lays out the row, then waits for its holder, because
     * findViewHolderForAdapterPosition gives null for rows that are not laid out.
     */
    private View home(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getAdapter() != null, 20000);
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the product of the first banner (classic-tee: Size S/M/L x Color Red/Navy). */
    private ProductFragment openTee() {
        // Starts the app only on the first call in a test; a later call reuses the running
        // activity and its fragment stack.
        activity = activity == null ? startApp() : activity;
        home(0).findViewById(R.id.bannerImageView_section).performClick();
        return await(ProductFragment.class);
    }

    /** Taps the clickable view of a list row, as a finger on it would. */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 20000);
        // The loop below goes down through first children until it reaches a view with a click
        // listener, since the listener may sit below the item view; a row whose first-child chain
        // holds no listener makes the helper throw instead of silently tapping nothing.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        while (!row.hasOnClickListeners()) row = ((ViewGroup) row).getChildAt(0);
        row.performClick();
    }

    /** Hands a link to the web view's client, as the web view does when the user taps it. */
    private static boolean tapLink(WebView view, String url) {
        // Calls shouldOverrideUrlLoading on the client through Robolectric's shadow, so no page is
        // fetched; true means the app took the link over, false leaves it to the web view. The 100
        // ms idle lets any screen change the client started take place before the caller awaits
        // it.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        Host.idleFor(100);
        return handled;
    }

    private static String text(Fragment f, int id) {
        // Throws if the fragment has no view yet or the id is not a TextView.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        // The 500 ms idle lets the work the click starts, such as opening the picker or updating
        // the cart, finish before the next assertion.
        f.getView().findViewById(id).performClick();
        Host.idleFor(500);
    }

    /** Opens the variant picker and taps the given value on each level, checking the rows shown. */
    private void pick(ProductFragment product, String[][] rows, String... values) {
        // The current-size view opens the picker as a dialog fragment tagged "Variant Dialog";
        // each level is a VariantFragment in container_productVariants of the dialog's child
        // manager, so the loop looks it up again after every tap.
        click(product, R.id.currentSize_productFragment);
        FragmentManager dialog = product.getFragmentManager().findFragmentByTag("Variant Dialog").getChildFragmentManager();
        for (int level = 0; level < values.length; level++) {
            VariantFragment variants = (VariantFragment) dialog.findFragmentById(R.id.container_productVariants);
            List<String> shown = new ArrayList<>();
            // The whole list is compared, in order, with rows[level], so rows needs at least
            // values.length entries.
            for (int i = 0; i < variants.adapter.getItemCount(); i++) shown.add(variants.adapter.getItem(i));
            assertEquals(Arrays.asList(rows[level]), shown);
            // For a value that is not listed, indexOf gives -1 and no holder will ever appear at
            // that position.
            int row = shown.indexOf(values[level]);
            Host.waitFor(() -> variants.recyclerView.findViewHolderForAdapterPosition(row) != null, 20000);
            // The tap goes to item_itemProductVariant inside the row; after the last level the
            // product screen is expected to show the chosen variant.
            variants.recyclerView.findViewHolderForAdapterPosition(row).itemView
                    .findViewById(R.id.item_itemProductVariant).performClick();
            Host.idleFor(500);
        }
    }

    /**
     * Checks the price text, that the compare-at view is visible exactly when compareAt is
     * non-null, and that its text carries exactly one StrikethroughSpan over the whole string.
     * Only as many option values are checked as are passed, so callers may pass none.
     */
    private static void assertShows(ProductFragment p, String price, String compareAt, String... options) {
        assertEquals(price, text(p, R.id.price_productFragment));
        TextView compare = p.getView().findViewById(R.id.compareAtPrice_productFragment);
        assertEquals(compareAt != null, compare.getVisibility() == View.VISIBLE);
        if (compareAt != null) {
            assertEquals(compareAt, compare.getText().toString());
            assertEquals(1, ((Spanned) compare.getText()).getSpans(0, compareAt.length(), StrikethroughSpan.class).length);
        }
        int[] values = {R.id.option1Value_productFragment, R.id.option2Value_productFragment, R.id.option3Value_productFragment};
        for (int i = 0; i < options.length; i++) assertEquals(options[i], text(p, values[i]));
    }

    /**
     * The image pager's current page; the tests use it to see that picking a variant moves the
     * pager to that variant's image.
     */
    private static int page(ProductFragment p) {
        return ((ViewPager) p.getView().findViewById(R.id.viewPager_productFragment)).getCurrentItem();
    }


    /**
     * Reads the cart lines back from Storage, where adding to the cart saves them.
     */
    private List<CartContent> cart() {
        return Storage.getInstance().getCartProducts().getCarts();
    }

    @Test
    public void productScreenShowsVariantPricesFlipsToDetailsAndAddsToCart() {
        ProductFragment p = openTee();
        assertEquals("Classic Tee", activity.getToolbarTitle().getText().toString());
        // Nothing has been added yet, so the cart tab shows no badge and badge gives null.
        assertEquals(null, badge(activity, TabTag.CART));
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.pageIndicator_productFragment).getVisibility());
        assertEquals("Size", text(p, R.id.option1Title_productFragment));
        assertEquals("Color", text(p, R.id.option2Title_productFragment));
        assertShows(p, "$19.90", "$24.90", "S", "Red");
        // Two plus taps make the quantity 3, and both prices scale with it: 3 x 19.90 = 59.70 and
        // 3 x 24.90 = 74.70.
        click(p, R.id.plusProduct_productFragment);
        click(p, R.id.plusProduct_productFragment);
        assertShows(p, "$59.70", "$74.70");
        // Three minus taps from 3 would reach 0, but the count stops at 1.
        for (int i = 0; i < 3; i++) click(p, R.id.minusProduct_productFragment);
        assertEquals("1", text(p, R.id.productCount_productFragment));
        assertShows(p, "$19.90", "$24.90");

        // The toolbar's details item toggles between the image pager and the HTML web view, and
        // its title names the view it would switch to next.
        Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_details));
        Host.idleFor(500);
        assertEquals("Preview", menu.findItem(R.id.action_details).getTitle().toString());
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.webView_productFragment).getVisibility());
        assertEquals(View.GONE, p.getView().findViewById(R.id.viewPager_productFragment).getVisibility());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_details));
        Host.idleFor(500);
        assertEquals("Details", menu.findItem(R.id.action_details).getTitle().toString());
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.viewPager_productFragment).getVisibility());

        // M then Navy gives a variant without a compare-at price whose image is page 1; it is out
        // of stock, so the button says so and tapping it adds nothing.
        pick(p, new String[][]{{"S", "M", "L"}, {"Red", "Navy"}}, "M", "Navy");
        assertShows(p, "$19.90", null, "M", "Navy");
        assertEquals(1, page(p));
        assertEquals("Out of stock", text(p, R.id.toCart_productFragment));
        click(p, R.id.toCart_productFragment);
        assertTrue(cart().isEmpty());

        pick(p, new String[][]{{"S", "M", "L"}, {"Red", "Navy"}}, "L", "Navy");
        assertShows(p, "$21.90", null, "L", "Navy");
        ((ViewPager) p.getView().findViewById(R.id.viewPager_productFragment)).setCurrentItem(0);
        Host.idleFor(500);
        assertShows(p, "$19.90", "$24.90", "S", "Red");
        // Quantity 2 of S / Red; adding switches to the cart tab, and the badge shows the
        // quantity, 2.
        click(p, R.id.plusProduct_productFragment);
        assertEquals("Add to cart", text(p, R.id.toCart_productFragment));
        click(p, R.id.toCart_productFragment);
        assertEquals(1, cart().size());
        assertEquals("S", cart().get(0).getVariant().getOption1());
        assertEquals("Red", cart().get(0).getVariant().getOption2());
        assertEquals(2, cart().get(0).getQuantity());
        assertEquals(TabTag.CART.toString(), activity.getCurrentFragment().getTag());
        assertEquals("2", badge(activity, TabTag.CART));
    }

    /** Opens the product of the cart's first line from the cart tab. */
    private ProductFragment openFirstCartLine() {
        // Runs while the cart tab is showing, because adding to the cart switches to it; tapRow
        // finds the clickable view inside the row.
        Host.waitFor(() -> activity.findViewById(R.id.recyclerView_CartFragment) != null, 20000);
        tapRow(activity.findViewById(R.id.recyclerView_CartFragment), 0);
        return await(ProductFragment.class);
    }

    @Test
    public void addingTheSameVariantAddsToItsLineAnotherVariantGetsItsOwn() {
        ProductFragment p = openTee();
        // Quantity 2 of the default S / Red goes in; the screen reopened from the cart adds the
        // same variant again, and the line merges to 2 + 1 = 3.
        click(p, R.id.plusProduct_productFragment);
        click(p, R.id.toCart_productFragment);
        p = openFirstCartLine();
        click(p, R.id.toCart_productFragment);
        assertEquals(1, cart().size());
        assertEquals(3, cart().get(0).getQuantity());
        p = openFirstCartLine();
        // M / Red is another variant, so it gets a second line; the badge sums all lines, 3 + 1 =
        // 4.
        pick(p, new String[][]{{"S", "M", "L"}, {"Red", "Navy"}}, "M", "Red");
        click(p, R.id.toCart_productFragment);
        assertEquals(2, cart().size());
        assertEquals("M", cart().get(1).getVariant().getOption1());
        assertEquals(1, cart().get(1).getQuantity());
        assertEquals("4", badge(activity, TabTag.CART));
    }

    @Test
    public void variantPickerWalksThreeOptionLevelsFromAProductList() {
        activity = startApp();
        tapRow(activity.findViewById(R.id.recyclerView), 6); // Shop by category
        tapRow(await(InnerCollectionFragment.class).getView().findViewById(R.id.recyclerView), 2); // Footwear
        tapRow(await(ProductsListFragment.class).getView().findViewById(R.id.recyclerView_ProductsListFragment), 0);
        ProductFragment p = await(ProductFragment.class);
        assertEquals("Width", text(p, R.id.option3Title_productFragment));
        assertShows(p, "$89.00", "$99.00", "42", "Black", "Regular");

        // This first pass steps through the picker by hand to check its header: the next level
        // names the previous level and the value picked there, the home button goes back one
        // level, and on the first level it closes the picker without changing the product.
        click(p, R.id.currentSize_productFragment);
        FragmentManager dialog = p.getFragmentManager().findFragmentByTag("Variant Dialog").getChildFragmentManager();
        VariantFragment level1 = (VariantFragment) dialog.findFragmentById(R.id.container_productVariants);
        assertEquals("Size", text(level1, R.id.title_productVariants));
        tapRow(level1.recyclerView, 1); // 43
        Host.idleFor(500);
        Fragment level2 = dialog.findFragmentById(R.id.container_productVariants);
        assertEquals("Color", text(level2, R.id.title_productVariants));
        assertEquals("Size", text(level2, R.id.previousTitle_productVariants));
        assertEquals("Selected: 43", text(level2, R.id.selectedText_productVariants));
        click(level2, R.id.home_productVariants); // back to the sizes
        assertEquals("Size", text(dialog.findFragmentById(R.id.container_productVariants), R.id.title_productVariants));
        click(dialog.findFragmentById(R.id.container_productVariants), R.id.home_productVariants); // closes
        assertShows(p, "$89.00", "$99.00", "42", "Black", "Regular");

        // Each level lists only values that exist together with the values picked before it: after
        // 44 only Orange is offered, and after Orange only Wide.
        pick(p, new String[][]{{"42", "43", "44"}, {"Black", "Orange"}, {"Wide"}}, "43", "Orange", "Wide");
        assertShows(p, "$94.00", null, "43", "Orange", "Wide");
        assertEquals(1, page(p));
        // 44 / Orange / Wide exists but is out of stock.
        pick(p, new String[][]{{"42", "43", "44"}, {"Orange"}, {"Wide"}}, "44", "Orange", "Wide");
        assertEquals("Out of stock", text(p, R.id.toCart_productFragment));
    }

    /** A rotation recreates the screens: the product and its open picker, at its level, come back and pick. */
    @Test
    public void rotationKeepsTheProductAndTheOpenVariantPicker() {
        // Takes a controller so the activity can be recreated; openTee keeps this activity because
        // the field is already set.
        ActivityController<TabActivity> rotation = Host.startAppController();
        activity = rotation.get();
        ProductFragment p = openTee();
        click(p, R.id.currentSize_productFragment);
        FragmentManager dialog = p.getFragmentManager().findFragmentByTag("Variant Dialog").getChildFragmentManager();
        tapRow(((VariantFragment) dialog.findFragmentById(R.id.container_productVariants)).recyclerView, 2); // L
        Host.idleFor(500);

        // recreate destroys and rebuilds the activity, so the old activity, fragments and views
        // must not be used afterwards; everything below is looked up again through rotation.get().
        rotation.recreate();
        activity = rotation.get();
        Host.idleFor(500);
        ProductFragment recreated = (ProductFragment) shown(activity);
        assertEquals("Classic Tee", activity.getToolbarTitle().getText().toString());
        dialog = recreated.getFragmentManager().findFragmentByTag("Variant Dialog").getChildFragmentManager();
        // The restored dialog still has its back stack of 2 entries and shows the colour level
        // with L picked, so the dialog and its level both survive.
        assertEquals(2, dialog.getBackStackEntryCount());
        VariantFragment colors = (VariantFragment) dialog.findFragmentById(R.id.container_productVariants);
        assertEquals("Selected: L", text(colors, R.id.selectedText_productVariants));
        // Picking Navy on the restored picker updates the restored product screen to L / Navy at
        // $21.90.
        tapRow(colors.recyclerView, 1); // Navy
        Host.idleFor(500);
        assertShows(recreated, "$21.90", null, "L", "Navy");
    }

    @Test
    public void linksInShopHtmlOpenPagesProductsAndCollectionsInTheApp() {
        activity = startApp();
        // Row 4 of the home list is the HTML section, whose web view client decides which links
        // the app opens itself.
        WebView homeHtml = home(4).findViewById(R.id.htmlWebView_section);
        // A link to another host is not taken over, so the web view would load it; a pages link on
        // the shop's host opens that page in the app.
        assertFalse(tapLink(homeHtml, "https://example.com/products/elsewhere"));
        assertTrue(tapLink(homeHtml, "https://weldev-demo.myshopify.com/pages/1001"));
        PageFragment page = await(PageFragment.class);
        assertEquals("About us", activity.getToolbarTitle().getText().toString());

        // A product link nested under a collection path opens the product, not the collection.
        assertTrue(tapLink(page.getView().findViewById(R.id.pageFragment_webView),
                "https://weldev-demo.myshopify.com/collections/footwear/products/trail-running-shoe"));
        ProductFragment product = await(ProductFragment.class);
        assertEquals("Trail Running Shoe", activity.getToolbarTitle().getText().toString());

        WebView details = product.getView().findViewById(R.id.webView_productFragment);
        // On the shop's host a blogs link is left to the web view, while a collections link opens
        // that collection's product list, with 4 products here.
        assertFalse(tapLink(details, "https://weldev-demo.myshopify.com/blogs/news"));
        assertTrue(tapLink(details, "https://weldev-demo.myshopify.com/collections/summer"));
        await(ProductsListFragment.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView_ProductsListFragment);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
