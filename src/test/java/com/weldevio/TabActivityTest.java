package com.weldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.weldevio.activity.TabActivity;
import com.weldevio.model.enums.TabTag;

import org.junit.Test;

public class TabActivityTest extends AppCase {

    @Test
    public void startShowsFourTabsAndTheShopFromTheStorefront() {
        TabActivity activity = startApp();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(activity.getString(R.string.menu_tab_cart),
                ((TextView) tabs.getChildTabViewAt(TabTag.CART.getIndex()).findViewById(R.id.textViewIcon_HomeMenu)).getText().toString());
        assertEquals("Weldev Demo", EasyMobileConfigurator.getConfiguration().getShopName());
        assertTrue(activity.getCurrentFragment() != null);
    }
}
