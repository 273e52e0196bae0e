/*
 * Checks the home tab's logo, banners, home HTML and collection rows, pull-to-refresh onto new
 * settings, offline starts and refreshes, and what each kind of banner opens. Settings are read
 * from the shop files under standin.data and served for DOMAIN with serveSettings, and every test
 * that changes them sets null again in finally so the next test is not affected. pullToRefresh and
 * finishHtml play the touch and web view events that Robolectric does not carry to their end. Row
 * positions follow the settings: banners first, then the HTML row if any, then collections.
 */
package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldevio.activity.TabActivity;
import com.weldevio.fragment.CartFragment;
import com.weldevio.fragment.CategoryFragment;
import com.weldevio.fragment.PageFragment;
import com.weldevio.fragment.ProductFragment;
import com.weldevio.fragment.ProductsListFragment;
import com.weldevio.model.enums.TabTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.Host;

/** J2 (home tab) and J3 (banner taps), on the demo shop (grid) and the list shop's settings. */
public class HomeTabTest extends AppCase {

    /**
     * The shop whose settings tests replace with serveSettings.
     */
    static final String DOMAIN = "weldev-demo.myshopify.com";

    static String settingsOf(String shop) throws Exception {
        // Reads the shop's settings as UTF-8 text from the standin.data folder, or stubs/data when
        // that property is unset; a missing file throws.
        return new String(Files.readAllBytes(new File(System.getProperty("standin.data", "stubs/data"),
                "shops/" + shop + "/settings.json").toPath()), "UTF-8");
    }

    static RecyclerView home(TabActivity a) {
        // The home list of the screen shown; callers use it on the category screen only.
        return shown(a).getView().findViewById(R.id.recyclerView);
    }

    static void tapBanner(TabActivity a, int pos) {
        // Taps the banner image inside row pos rather than the row itself.
        row(home(a), pos).findViewById(R.id.bannerImageView_section).performClick();
    }

    /**
     * Pull-to-refresh as a finger plays it: a drag down from the top of the home list, sent to the
     * activity. The swipe layout must then be refreshing; Robolectric never plays its spinner's
     * animation to the end, where the layout calls its listener, so that call is made here.
     */
    static void pullToRefresh(TabActivity a) {
        RecyclerView list = home(a);
        // Starts at the top, where a downward drag refreshes instead of scrolling.
        list.scrollToPosition(0);
        Host.idleFor(200);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Halfway across and 20 pixels below the list's top edge.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 pixels, 16 ms apart, drag 600 pixels down; the up event comes at 176 ms,
        // 16 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 600, 0));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeContainer_CategoryFragment);
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) shown(a)).onRefresh();
        Host.idleFor(300);
    }

    /** Plays the web view's page end for the home HTML row, which Robolectric's WebView never reports. */
    static void finishHtml(TabActivity a, int pos) {
        WebView web = row(home(a), pos).findViewById(R.id.htmlWebView_section);
        // Any URL will do; the page's end is what the home screen waits for before showing the
        // list.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        Host.idleFor(500);
    }

    @Test
    public void homeShowsLogoBannersHtmlAndCollectionsAndRefreshReloads() throws Exception {
        TabActivity a = startHome();
        ImageView logo = a.findViewById(R.id.logoImage_CategoryFragment);
        // The logo loads as the clock moves, so each check moves it 50 ms.
        Host.waitFor(() -> { Host.idleFor(50); return logo.getDrawable() != null; }, 20000);
        RecyclerView list = home(a);
        // 4 banners, the home HTML and 4 collections: 9 rows.
        assertEquals(4 + 1 + 4, list.getAdapter().getItemCount()); // banners, home HTML, collections
        WebView html = row(list, 4).findViewById(R.id.htmlWebView_section);
        assertEquals(View.VISIBLE, html.getVisibility());
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h2>Welcome</h2>"));
        // Banners take the full width; collections sit two to a row, so Summer (5) and Shop by
        // category (6) share a top edge.
        View banner = row(list, 3), summer = row(list, 5), category = row(list, 6);
        assertEquals(list.getWidth(), banner.getWidth());
        assertTrue(summer.getWidth() < list.getWidth() / 2 && summer.getTop() == category.getTop()); // two columns
        assertEquals("Shop by category", ((TextView) category.findViewById(R.id.collection_title)).getText().toString());
        // graph-http-cache in the app's cache folder must hold a file after the first load.
        File cache = new File(a.getCacheDir(), "graph-http-cache");
        assertTrue(cache.list().length > 0); // the shop info answer

        // The list shop's settings have 3 banners and one-column collections, so after the refresh
        // there are 3 + 1 + 4 = 8 rows and the HTML row moves to position 3.
        server.serveSettings(DOMAIN, settingsOf("weldev-list.myshopify.com"));
        try {
            pullToRefresh(a);
            Host.waitFor(() -> list.getAdapter().getItemCount() == 3 + 1 + 4, 20000);
            // A refresh leaves the HTTP cache empty.
            assertEquals(0, cache.list().length);
            assertEquals(View.GONE, list.getVisibility()); // the spinner shows until the HTML has loaded
            // Only the HTML row's page end at position 3 shows the list again.
            finishHtml(a, 3);
            assertEquals(View.VISIBLE, list.getVisibility());
            View first = row(list, 4);
            assertEquals("Summer Collection", ((TextView) first.findViewById(R.id.collection_title)).getText().toString());
            assertEquals(list.getWidth(), first.getWidth()); // one column
            // The status bar takes its colour from the new settings.
            assertEquals(Color.parseColor("#2E7D32"), a.getWindow().getStatusBarColor());
        } finally {
            server.serveSettings(DOMAIN, null);
        }

        // With no active network, the refresh shows the connection message.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pullToRefresh(a);
        assertEquals(a.getString(R.string.internet_connection_refresh_problems), dialog(a));
    }

    /** Started offline, the home list has no adapter; the pull its message asks for builds the home screen. */
    @Test
    public void pullAfterAnOfflineStartBuildsTheHomeScreen() {
        Host.install();
        // Waits for the shop configuration before cutting the network, so only the home screen's
        // requests find the app offline.
        Host.waitFor(() -> EasyMobileConfigurator.getConfiguration().getShopName() != null, 20000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The online network info is kept to put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        TabActivity a = Robolectric.buildActivity(TabActivity.class).setup().get();
        Host.idleFor(300);
        assertEquals(a.getString(R.string.internet_connection_refresh_problems), dialog(a));
        // An offline start leaves the list with no adapter; the pull below builds it.
        assertNull(home(a).getAdapter());
        network.setActiveNetworkInfo(online);
        pullToRefresh(a);
        Host.waitFor(() -> home(a).getAdapter() != null, 20000);
        Host.idleFor(300);
        assertEquals(4 + 1 + 4, home(a).getAdapter().getItemCount());
        assertTrue(texts(a.getWindow().getDecorView()).contains("Shop by category"));
    }

    /** A refresh onto settings without the home HTML shows the new list at once: no web view will report its end. */
    @Test
    public void refreshOntoSettingsWithoutHtmlShowsTheNewList() throws Exception {
        JsonObject settings = JsonParser.parseString(settingsOf(DOMAIN)).getAsJsonObject();
        // An empty home_html drops the HTML row: 4 banners + 4 collections = 8 rows, and the list
        // must show without finishHtml.
        settings.addProperty("home_html", "");
        TabActivity a = startHome();
        server.serveSettings(DOMAIN, settings.toString());
        try {
            pullToRefresh(a);
            Host.waitFor(() -> home(a).getAdapter().getItemCount() == 4 + 4, 20000);
            Host.idleFor(300);
            assertEquals(View.VISIBLE, home(a).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.progressBar_CategoryFragment).getVisibility());
        } finally {
            server.serveSettings(DOMAIN, null);
        }
    }

    @Test
    public void bannerTapsOpenProductCollectionPageAndLink() {
        TabActivity a = startHome();
        // Banner 0 opens a product, 1 a collection, 2 a page and 3 a link.
        tapBanner(a, 0);
        Host.waitFor(() -> shown(a) instanceof ProductFragment, 20000);
        Host.idleFor(500);
        assertTrue(texts(a.getWindow().getDecorView()).contains("Classic Tee"));
        back(a);
        tapBanner(a, 1);
        Host.waitFor(() -> shown(a) instanceof ProductsListFragment, 20000);
        Host.idleFor(500);
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(java.util.List.of("Summer Collection", "Canvas Tote")));
        back(a);
        tapBanner(a, 2);
        Host.waitFor(() -> shown(a) instanceof PageFragment, 20000);
        assertEquals("Shipping & returns", a.getToolbarTitle().getText().toString());
        back(a);
        assertTrue(shown(a) instanceof CategoryFragment);
        tapBanner(a, 3);
        // The link banner leaves the app with an ACTION_VIEW intent for its URL.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://weldev-demo.myshopify.com/pages/1003"), view.getData());
    }

    /**
     * A settings answer without any colour (the body background set to null) and a url banner
     * without a link: defaults, no crash, no intent.
     */
    @Test
    public void settingsWithoutColoursAndALinklessUrlBannerAreHandled() throws Exception {
        JsonObject settings = JsonParser.parseString(settingsOf(DOMAIN)).getAsJsonObject();
        // Keys are copied first, since removing from the object while walking its keySet would
        // throw ConcurrentModificationException.
        for (String key : new ArrayList<>(settings.keySet())) if (key.endsWith("_color")) settings.remove(key);
        settings.add("body_background_color", JsonNull.INSTANCE);
        // Banner 3, the link banner, loses its link.
        settings.getAsJsonArray("banners").get(3).getAsJsonObject().remove("link");
        server.serveSettings(DOMAIN, settings.toString());
        try {
            TabActivity a = startHome();
            View cart = ((android.widget.TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(TabTag.CART.getIndex());
            // With no colours in the settings, the tab falls back to a white background and black
            // icon text, and the status bar to #7f7f7f.
            assertEquals(Color.WHITE, ((ColorDrawable) cart.findViewById(R.id.layout_HomeMenu).getBackground()).getColor());
            assertEquals(Color.BLACK, ((TextView) cart.findViewById(R.id.textViewIcon_HomeMenu)).getCurrentTextColor());
            assertEquals(Color.parseColor("#7f7f7f"), a.getWindow().getStatusBarColor());
            // A banner without a link starts no intent and leaves the app on the home screen.
            tapBanner(a, 3);
            Host.idleFor(500);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(shown(a) instanceof CategoryFragment);
            assertFalse(a.isFinishing());
            cart.performClick();
            waitScreen(a, CartFragment.class);
            // The cart screen's toolbar falls back to white as well.
            assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.my_toolbar).getBackground()).getColor());
        } finally {
            server.serveSettings(DOMAIN, null);
        }
    }
}
