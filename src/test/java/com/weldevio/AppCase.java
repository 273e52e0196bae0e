/*
 * Base class for Robolectric tests that drive the whole app. A shared server starts once per
 * class, and each test starts TabActivity through Host. The helpers poll with Host.waitFor and
 * Host.idleFor until screens, list rows or dialogs appear. Host.resetSingletons clears named
 * singletons before and after each test so that state does not carry between tests. Subclasses
 * call startHome or startApp, then read views through row, text, texts, dialog and badge.
 */
package com.weldevio;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldevio.activity.TabActivity;
import com.weldevio.fragment.CategoryFragment;
import com.weldevio.model.enums.TabTag;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.Host;
import standin.StandInServer;

/**
 * Runs the app from its start (ShopApp, then TabActivity) against the stand-in server on the data
 * in stubs/data, and clears the app's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppCase {

    /**
     * One server for every test of the class, set in startServer before any test runs.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.server();
    }

    /**
     * A list answer of the previous test's app can still be merged after its reset and recreate the
     * lazy database singletons on that app's context; this test must open its own database.
     */
    @Before
    public void openOwnDatabase() throws Exception {
        Host.resetSingletons("com.weldevio.dao.NotificationDao", "com.weldevio.dao.base.DataBaseHelper");
    }

    @After
    public void resetApp() throws Exception {
        // Clears each named class's singleton so the next test's app creates them again at first
        // use.
        Host.resetSingletons("com.weldevio.util.Storage", "com.weldevio.dao.NotificationDao",
                "com.weldevio.dao.base.DataBaseHelper", "com.weldevio.network.GraphClientManager",
                "com.weldevio.network.EasyMobileApi");
    }

    protected TabActivity startApp() {
        return Host.startApp();
    }

    /** Starts the app and waits until the home list is built from the shop settings. */
    protected TabActivity startHome() {
        TabActivity a = startApp();
        // Polls for up to 20 s until the current tab shows a CategoryFragment whose list has an
        // adapter.
        Host.waitFor(() -> shown(a) instanceof CategoryFragment
                && shown(a).getView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter() != null, 20000);
        // Idles 300 ms more so that work queued after the adapter is set can run before the test
        // reads views.
        Host.idleFor(300);
        return a;
    }

    /** The screen on top of the current tab, or null before the tabs are built. */
    protected static Fragment shown(TabActivity a) {
        Fragment tab = a.getCurrentFragment();
        // The tab fragment hosts its screens in its child fragment manager, in the
        // frameLayout_ContentFragment container.
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.frameLayout_ContentFragment);
    }

    /** Waits until the current tab shows a screen of that type with its views. */
    protected static <T extends Fragment> T waitScreen(TabActivity a, Class<T> type) {
        // Both the type and a created view are required, since a fragment can be attached before
        // its view exists.
        Host.waitFor(() -> type.isInstance(shown(a)) && shown(a).getView() != null, 20000);
        return type.cast(shown(a));
    }

    /** The list's row at pos, scrolled to and bound. */
    protected static View row(RecyclerView rv, int pos) {
        // Scrolls and idles in 100 ms steps until the holder at pos is bound or 20 s pass; a
        // RecyclerView binds only rows near the visible area.
        long end = System.currentTimeMillis() + 20000;
        while (rv.findViewHolderForAdapterPosition(pos) == null && System.currentTimeMillis() < end) {
            rv.scrollToPosition(pos);
            Host.idleFor(100);
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void back(TabActivity a) {
        a.onBackPressed();
        Host.idleFor(500); // back presses closer than 400 ms apart are dropped
    }

    /** Waits for the information dialog and gives its message. */
    protected static String dialog(TabActivity a) {
        // Looks the dialog up by the tag info_dialog, so it must be shown under that tag.
        Host.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("info_dialog") != null, 20000);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("info_dialog");
        // android.R.id.message is the alert dialog's message view.
        return ((TextView) d.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The tab's badge text, or null while the badge is hidden. */
    protected static String badge(TabActivity activity, TabTag tag) {
        // The tab index comes from TabTag.getIndex, and the badge is the viewRedLabel_HomeMenu
        // view inside that tab's indicator.
        View label = ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(tag.getIndex())
                .findViewById(R.id.viewRedLabel_HomeMenu);
        return label.getVisibility() == View.VISIBLE
                ? ((TextView) label.findViewById(R.id.textRedLabel_HomeMenu)).getText().toString() : null;
    }

    protected static List<String> texts(View root) {
        return Host.shownTexts(root);
    }
}
