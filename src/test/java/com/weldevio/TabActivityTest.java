/*
 * Starts the tab activity with a saved cart and checks the tab bar, the cart badge, the shop
 * configuration loaded at start and the colours of toolbar and status bar, then walks re-selecting
 * a tab and going back. cartOf builds carts for these tests and for RulesTest. touchTab sends a
 * down and up touch pair to a tab view, so the tab's own touch handling runs as it would for a
 * finger.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.weldevio.activity.TabActivity;
import com.weldevio.fragment.CategoryFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.product.Variant;
import com.weldevio.util.Storage;

import org.junit.Test;

import standin.Host;

public class TabActivityTest extends AppCase {

    /**
     * Each quantity becomes one line on a variant whose id ends in its index, priced 19.90, so the
     * variants differ and lines never merge; the first and last CartContent arguments are null and
     * 0.
     */
    static Cart cartOf(int... quantities) {
        Cart cart = new Cart();
        for (int i = 0; i < quantities.length; i++) {
            Variant v = new Gson().fromJson("{\"id\":\"gid://shopify/ProductVariant/" + i + "\",\"price\":\"19.90\"}", Variant.class);
            cart.addCart(new CartContent(null, v, quantities[i], 0));
        }
        return cart;
    }

    @Test
    public void startShowsFourTabsAndTheShopFromTheStorefront() {
        // Saved before start, so the badge must come from the stored cart: 2 + 3 = 5.
        Storage.getInstance().saveCartProducts(cartOf(2, 3));
        TabActivity activity = startHome(); // the settings have reached the screen
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        int[] titles = {R.string.menu_tab_category, R.string.menu_tab_cart, R.string.menu_tab_notifications, R.string.menu_tab_more};
        // Checks each tab in order; only index 0, the tab selected at start, uses the active text
        // colour.
        for (int i = 0; i < 4; i++) {
            View tab = tabs.getChildTabViewAt(i);
            TextView title = tab.findViewById(R.id.textViewIcon_HomeMenu);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
            assertEquals(Color.parseColor(i == 0 ? "#D2691E" : "#555555"), title.getCurrentTextColor()); // active / text colour
            assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) tab.findViewById(R.id.layout_HomeMenu).getBackground()).getColor());
            assertNotNull(((ImageView) tab.findViewById(R.id.imageViewIcon_HomeMenu)).getDrawable());
        }
        // The badge shows on the cart tab with the summed quantity and stays hidden on a tab with
        // nothing to count, such as the category tab.
        View cartBadge = tabs.getChildTabViewAt(TabTag.CART.getIndex()).findViewById(R.id.viewRedLabel_HomeMenu);
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        assertEquals("5", ((TextView) cartBadge.findViewById(R.id.textRedLabel_HomeMenu)).getText().toString());
        assertEquals(View.GONE, tabs.getChildTabViewAt(TabTag.CATEGORY.getIndex()).findViewById(R.id.viewRedLabel_HomeMenu).getVisibility());

        // These values are filled in at start; the money format is the kind CurrencyFormatter
        // takes.
        EasyMobileConfigurator.EasyMobileConfiguration config = EasyMobileConfigurator.getConfiguration();
        assertEquals("Weldev Demo", config.getShopName());
        assertEquals("US", config.getShopCountry());
        assertEquals(Storefront.CurrencyCode.USD, config.getCurrencyCode());
        assertEquals("${{amount}}", config.getMONEY_FORMAT());
        // the home tab's first screen: toolbar and status bar in the logo bar colour
        int logoBar = Color.parseColor("#1E3A5F");
        assertEquals(logoBar, ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor());
        assertEquals(logoBar, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void tappingTheCurrentTabAgainAndBackWalkTheTabsScreens() {
        TabActivity a = startHome();
        openProductFromBanner(a);
        // Off the tab's first screen the status bar takes another colour than the logo bar.
        assertEquals(Color.WHITE, a.getWindow().getStatusBarColor()); // body background off the first screen

        // Touching the tab that is already selected returns it to its first screen, and the status
        // bar gets the logo bar colour back.
        touchTab(a, TabTag.CATEGORY);
        assertTrue(shown(a) instanceof CategoryFragment);
        assertEquals(Color.parseColor("#1E3A5F"), a.getWindow().getStatusBarColor());

        openProductFromBanner(a);
        touchTab(a, TabTag.CART); // switching away and back shows the Shop tab's first screen
        touchTab(a, TabTag.CATEGORY);
        assertTrue(shown(a) instanceof CategoryFragment);
        // A single back stack entry is left, the tab's first screen.
        assertEquals(1, a.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());

        openProductFromBanner(a);
        // Back pops the product first; only when the tab is at its first screen does back finish
        // the activity.
        back(a);
        assertTrue(shown(a) instanceof CategoryFragment);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Taps the home list's first banner (a product) once the list is built, and waits for the product screen. */
    private static void openProductFromBanner(TabActivity a) {
        // Waits for the home list's adapter before tapping, because the list may not be built yet.
        Host.waitFor(() -> HomeTabTest.home(a).getAdapter() != null, 20000);
        HomeTabTest.tapBanner(a, 0);
        Host.waitFor(() -> shown(a) instanceof ProductFragment, 20000);
    }

    /**
     * Sends ACTION_DOWN then ACTION_UP at (10, 10), 50 ms apart, so the tab view's touch handling
     * runs; the 500 ms idle lets the switch finish.
     */
    static void touchTab(TabActivity a, TabTag tag) {
        View tab = ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(tag.getIndex());
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idleFor(500);
    }
}
