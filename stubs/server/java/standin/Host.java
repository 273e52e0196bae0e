// Stand-in host: runs the app under Robolectric against the stand-in server (one per JVM) and
// gives the start command and the tests the same start, waiting, reset and screenshot steps.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.activity.TabActivity;
import com.weldevio.util.Storage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {

    private static StandInServer server;

    private Host() {
    }

    /** Starts the stand-in server on the data in stubs/data once, and points this JVM at it. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(new File(System.getProperty("standin.data", "stubs/data")));
            server.applyClientProperties();
        }
        return server;
    }

    /** Counts the app as installed an hour before the (started) server's start (see stubs/data/notifications.json). */
    public static void install() {
        setInstallTime((server.startSeconds() - 3600) * 1000L);
    }

    /**
     * Sets the app's install time (PackageInfo.firstInstallTime, which Robolectric leaves at 0 while
     * a device records it); the app shows no notification queued before it.
     */
    public static void setInstallTime(long millis) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = millis;
    }

    /**
     * Launches TabActivity (installed an hour before the server start) and waits until the shop
     * info and the shop settings have arrived.
     */
    public static TabActivity startApp() {
        return startAppController().get();
    }

    /** As startApp, giving the activity's controller (to recreate it as a rotation does). */
    public static ActivityController<TabActivity> startAppController() {
        install();
        // The shop info call leaves from the application's onCreate, before the hold: held through
        // a slow activity start it would pass OkHttp's 10 s read time-out and fail.
        waitFor(() -> EasyMobileConfigurator.getConfiguration().getShopName() != null, 20000);
        // The settings, sent while the activity starts, are held until it has started, as on a
        // device's slower network.
        server.holdAnswers(true);
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        server.holdAnswers(false);
        waitFor(() -> EasyMobileConfigurator.getConfiguration().getShopName() != null
                && !Storage.getInstance().isTimeToUpdateSetting(), 20000);
        return controller;
    }

    /** Runs the main looper until the condition holds; fails after the time-out. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, so delayed work (image loading, animations) happens. */
    public static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app keeps process-wide singletons; Robolectric builds a new application for every test,
     * so each static field holding an instance of its own class is cleared after a test.
     */
    public static void resetSingletons(String... classNames) throws Exception {
        for (String name : classNames) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the view (with @GraphicsMode(NATIVE)) into a PNG file. */
    public static File screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
