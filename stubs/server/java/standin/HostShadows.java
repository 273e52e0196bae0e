// Stand-in host set-up: Robolectric's TabHost shadow adds no tab indicator views; these empty
// shadows let the real TabHost run, so the tab strip is built and drawn.
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

    /**
     * No shadowed methods here, so TabHost's own code runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
