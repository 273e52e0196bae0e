package com.weldevio;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldevio.activity.TabActivity;
import com.weldevio.model.enums.TabTag;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Host.resetSingletons("com.weldevio.util.Storage", "com.weldevio.dao.NotificationDao",
                "com.weldevio.dao.base.DataBaseHelper", "com.weldevio.network.GraphClientManager",
                "com.weldevio.network.EasyMobileApi");
    }

    /**
     * Launches TabActivity (installed an hour before the server start) and waits until the shop
     * info and the shop settings have arrived.
     */
    protected TabActivity startApp() {
        Host.install();
        // The shop info call leaves from ShopApp.onCreate, before the hold: held through a slow
        // activity start it would pass OkHttp's 10 s read time-out and fail.
        Host.waitFor(() -> EasyMobileConfigurator.getConfiguration().getShopName() != null, 20000);
        server.holdAnswers(true);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        server.holdAnswers(false);
        Host.waitFor(() -> EasyMobileConfigurator.getConfiguration().getShopName() != null
                && !com.weldevio.util.Storage.getInstance().isTimeToUpdateSetting(), 20000);
        return activity;
    }

    /** The tab's badge text, or null while the badge is hidden. */
    protected static String badge(TabActivity activity, TabTag tag) {
        View label = ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(tag.getIndex())
                .findViewById(R.id.viewRedLabel_HomeMenu);
        return label.getVisibility() == View.VISIBLE
                ? ((TextView) label.findViewById(R.id.textRedLabel_HomeMenu)).getText().toString() : null;
    }

    protected static List<String> texts(View root) {
        return Host.shownTexts(root);
    }
}
