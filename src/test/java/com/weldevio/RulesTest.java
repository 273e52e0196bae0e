/*
 * Checks, without opening any screen, the helpers the journey tests depend on: TabTag lookups by
 * index and tag, the Storage singleton's cart and settings kept in SharedPreferences,
 * CurrencyFormatter's money-format placeholders and rounding, and SectionAdapter's mapping between
 * list positions and section headers. Storage keeps its state between calls, so the steps of the
 * storage test depend on their order.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldevio.adapter.CollectionAdapter;
import com.weldevio.adapter.SectionAdapter;
import com.weldevio.model.Section;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.shopSettings.Collection;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.CurrencyFormatter;
import com.weldevio.util.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules J1-J3 rest on (no app start needed: the application has set up Storage). */
public class RulesTest extends AppCase {

    @Test
    public void tabTagLookups() {
        // Each real tab round-trips through its index and its enum name. A lookup that matches
        // nothing gives TBD rather than null or an exception, which covers a lowercase name (the
        // match is case-sensitive) and null.
        for (TabTag tag : new TabTag[]{TabTag.CATEGORY, TabTag.CART, TabTag.NOTIFICATIONS, TabTag.MORE}) {
            assertEquals(tag, TabTag.getTabByIndex(tag.getIndex()));
            assertEquals(tag, TabTag.getTabByTag(tag.name())); // the tab spec tag
        }
        assertEquals(TabTag.TBD, TabTag.getTabByIndex(-1)); // no tab selected yet
        assertEquals(TabTag.TBD, TabTag.getTabByTag("cart"));
        assertEquals(TabTag.TBD, TabTag.getTabByTag(null));
    }

    @Test
    public void storageKeepsTheCartAndTellsWhenSettingsAreDue() {
        Storage storage = Storage.getInstance();
        // The cart is empty at the start of the test.
        assertEquals(0, storage.getCartProducts().getProductsQuantity());
        // cartOf(2, 3) makes two lines on variants 0 and 1; the id read back shows the index is
        // part of the variant id.
        storage.saveCartProducts(TabActivityTest.cartOf(2, 3));
        Cart cart = storage.getCartProducts();
        assertEquals(2, cart.getCarts().size());
        assertEquals("gid://shopify/ProductVariant/1", cart.getCarts().get(1).getVariant().getGraphId().toString());
        // A line on an existing variant merges into it: 2 + 4 on variant 0 plus 3 on variant 1
        // gives 9 over 2 lines.
        cart.addCart(TabActivityTest.cartOf(4).getCarts().get(0)); // same variant 0: quantities add up
        assertEquals(2, cart.getCarts().size());
        assertEquals(9, cart.getProductsQuantity());

        // Due when settings were never saved; saving stamps the time, so it is not due right
        // after.
        assertTrue(storage.isTimeToUpdateSetting()); // never loaded
        storage.saveShopSettings("{\"logo_bar_background_color\":\"#123456\"}");
        assertFalse(storage.isTimeToUpdateSetting());
        assertEquals("#123456", storage.getShopSettings().getLogoBarBackgroundColor());
        // Due once more than 7 days have passed: 6 days ago is not due, 7 days plus 1 s is. The
        // test writes the stored timestamp straight into the preferences file that Storage reads.
        long day = 24L * 60 * 60 * 1000;
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.easymobile.STORAGE", Context.MODE_PRIVATE);
        prefs.edit().putLong("com.easymobile.SETTINGS_LAST_UPDATE_TIME", System.currentTimeMillis() - 6 * day).commit();
        assertFalse(storage.isTimeToUpdateSetting());
        prefs.edit().putLong("com.easymobile.SETTINGS_LAST_UPDATE_TIME", System.currentTimeMillis() - 7 * day - 1000).commit();
        assertTrue(storage.isTimeToUpdateSetting());

        // Broken JSON under both keys does not throw: settings fall back to defaults, with the
        // default logo bar colour, no banners and empty HTML, and the cart reads as empty.
        prefs.edit().putString("com.easymobile.SHOP_SETTINGS_KEY", "{\"banners\": [").putString("com.easymobile.CART_KEY", "[1,").commit();
        ShopSettings defaults = storage.getShopSettings();
        assertEquals("#7f7f7f", defaults.getLogoBarBackgroundColor());
        assertTrue(defaults.getBanners().isEmpty() && defaults.getWebItem().getHtmlString().isEmpty());
        assertEquals(0, storage.getCartProducts().getProductsQuantity());
    }

    @Test
    public void currencyPlaceholdersAndRounding() {
        // The placeholder is replaced by the formatted amount, and spaces around it are dropped,
        // as "{{ amount_with_comma_separator }} €" gives 1.234,50€. 1.231 gives 1.24, so a
        // fraction of a cent rounds up, yet 3 * 2.20, which as a double is not exactly 6.6, still
        // prints 6,60; no-decimal formats round 1234.6 to 1,235, and a null format falls back to
        // comma decimals with a fixed suffix.
        assertEquals("$1,234.50", CurrencyFormatter.getFormattedString("${{amount}}", 1234.5));
        assertEquals("$19.90", CurrencyFormatter.getFormattedString("${{amount}}", 19.9));
        assertEquals("1.234,50€", CurrencyFormatter.getFormattedString("{{ amount_with_comma_separator }} €", 1234.5));
        assertEquals("6,60€", CurrencyFormatter.getFormattedString("{{amount_with_comma_separator}} €", 3 * 2.20));
        assertEquals("$1.24", CurrencyFormatter.getFormattedString("${{amount}}", 1.231));
        assertEquals("1 234 567,50", CurrencyFormatter.getFormattedString("{{amount_with_space_separator}}", 1234567.5));
        assertEquals("CHF1'234.00", CurrencyFormatter.getFormattedString("CHF {{amount_with_apostrophe_separator}}", 1234));
        assertEquals("1,235kr", CurrencyFormatter.getFormattedString("{{amount_no_decimals}} kr", 1234.6));
        assertEquals("1.234.567", CurrencyFormatter.getFormattedString("{{amount_no_decimals_with_comma_separator}}", 1234567));
        assertEquals("1 234 567", CurrencyFormatter.getFormattedString("{{amount_no_decimals_with_space_separator}}", 1234567));
        assertEquals("1.234,50y.e.", CurrencyFormatter.getFormattedString(null, 1234.5));
    }

    @Test
    public void sectionAdapterMapsPositionsAroundTheHeaders() {
        ArrayList<Collection> collections = new Gson().fromJson("[{\"title\":\"a\"},{\"title\":\"b\"},{\"title\":\"c\"},{\"title\":\"d\"}]",
                new TypeToken<ArrayList<Collection>>() {}.getType());
        CollectionAdapter base = new CollectionAdapter(collections, "#FFFFFF", null);
        SectionAdapter adapter = new SectionAdapter(R.layout.section, base, null, null, null, null);
        // The first Section argument is the base position the header goes before. The headers are
        // sorted by it, so y (0) comes first, then a, b, c, then both headers for position 3, then
        // d.
        adapter.setSections(new Section[]{new Section(3, "x", 1), new Section(0, "y", 1), new Section(3, "z", 2, "#FFFFFF")});
        // Base items plus one row per section: 4 + 3.
        assertEquals(4 + 3, adapter.getItemCount());
        // headers at 0, 4, 5; items a, b, c at 1-3 and d at 6
        boolean[] header = {true, false, false, false, true, true, false};
        int[] item = {-1, 0, 1, 2, -1, -1, 3};
        for (int p = 0; p < header.length; p++) {
            assertEquals(header[p], adapter.isSectionHeaderPosition(p));
            assertEquals(item[p], adapter.sectionedPositionToPosition(p));
            // Headers use view type 0 and items use the base type plus 1, so the two never
            // collide.
            assertEquals(header[p] ? 0 : base.getItemViewType(0) + 1, adapter.getItemViewType(p));
        }

        // a change in the base list reaches the list at the item's row, past the headers before it
        List<Integer> changed = new ArrayList<>();
        // Base notifications are moved to sectioned positions: base item 3 has all three headers
        // before it, 3 + 3 = 6; item 0 has one, 0 + 1 = 1.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { changed.add(start); }
        });
        base.notifyItemChanged(3);
        base.notifyItemChanged(0);
        assertEquals(Arrays.asList(6, 1), changed);

        // a banner row's holder bound again for the HTML section hides the banner, and back
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the same type-0 holder to position 5 hides the banner, and binding it to
        // position 0 shows it again, so a recycled header holder does not keep the previous
        // section's visibility.
        View banner = holder.itemView.findViewById(R.id.bannerImageView_section);
        adapter.onBindViewHolder(holder, 4);
        adapter.onBindViewHolder(holder, 5);
        assertEquals(View.GONE, banner.getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
