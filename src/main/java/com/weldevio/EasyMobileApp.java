/*
 * Abstract Application base that boots the app's shared services when the process starts. onCreate
 * keeps the application context in a static field and attempts TLS 1.2 / security-provider setup.
 * It then installs the configuration supplied by the concrete subclass and starts OneSignal with
 * the received and opened handlers. After that it initializes Storage and GraphClientManager in
 * that order, creates the authenticated API client and requests shop info. MultiDex is installed
 * earlier, in attachBaseContext.
 */
package com.weldevio;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.weldevio.custom.NotificationOpenedHandler;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.EasyMobileNotificationReceivedHandler;
import com.weldevio.util.Storage;
import com.google.android.gms.security.ProviderInstaller;
import com.onesignal.OneSignal;

import javax.net.ssl.SSLContext;

public abstract class EasyMobileApp extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null if called before the Application is
     * created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initializeSSLContext(context);
        // Set before Storage and the network clients are initialized below, so it is in place when
        // they start.
        EasyMobileConfigurator.setConfiguration(getEasyMobileConfiguration());

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new EasyMobileNotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();

        Storage.initStorage(context);
        GraphClientManager.initGraphClientManager(context);
        EasyMobileApi.createAuthenticatedClient();

        // Runs only after initGraphClientManager above, which getInstance follows.
        GraphClientManager.getInstance().getShopInfo(null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before any
        // startup code touches their classes.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * If getInstance throws, installIfNeeded is skipped; every exception is printed and swallowed,
     * so startup continues either way.
     */
    public static void initializeSSLContext(Context mContext) {
        try {
            SSLContext.getInstance("TLSv1.2");
            ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate; the returned object becomes the process-wide configuration.
     */
    public abstract EasyMobileConfigurator.EasyMobileConfiguration getEasyMobileConfiguration();

}
