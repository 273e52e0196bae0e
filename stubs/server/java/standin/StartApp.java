// Stand-in host start: brings up the stand-in server, launches TabActivity from the application
// class under Robolectric, lets it load, writes a screenshot and prints what the screen shows.
// Run through the README's start command (surefire runs it only when named).
package standin;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.activity.TabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        TabActivity activity = Host.startApp();
        Host.idleFor(Long.getLong("start.seconds", 3) * 1000);
        File shot = Host.screenshot(activity.getWindow().getDecorView(),
                new File(System.getProperty("start.screenshot", "target/start-screen.png")));
        System.out.println("Shop: " + EasyMobileConfigurator.getConfiguration().getShopName()
                + ", current tab: " + activity.getCurrentFragment().getTag());
        System.out.println("Screen texts: " + Host.shownTexts(activity.getWindow().getDecorView()));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
