/*
 * Describes one bottom tab by its TabTag, taking colors from the stored shop settings on each call
 * and icon and label resources from a switch on the tag.
 */
package com.weldevio.model;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.weldevio.R;
import com.weldevio.model.enums.TabTag;
import com.weldevio.util.Storage;

public class TabInfo {
    private TabTag tabTag;

    public TabInfo(TabTag tabTag) {
        this.tabTag = tabTag;
    }

    public int getBackgroundColor() {
        // Settings are read again on every call, so a change to the shop settings shows on the
        // next call without rebuilding the tab.
        String color = Storage.getInstance().getShopSettings().getTabbarBackgroundColor();
        // A null setting falls back to white here and to black for the text and active colors,
        // while a non-null malformed string makes Color.parseColor throw.
        return color != null ? Color.parseColor(color) : Color.WHITE;
    }

    public int getTextColor() {
        String color = Storage.getInstance().getShopSettings().getTabbarTextColor();
        return color != null ? Color.parseColor(color) : Color.BLACK;
    }

    public int getActiveColor() {
        String color = Storage.getInstance().getShopSettings().getTabbarActiveColor();
        return color != null ? Color.parseColor(color) : Color.BLACK;
    }

    @DrawableRes
    public int getDrawableId() {
        // TBD has no case, so it keeps -1, which is not a valid resource id, and the same holds in
        // getTextId.
        int drawableId = -1;
        // A null tabTag makes this switch throw NullPointerException.
        switch (tabTag) {
            case CATEGORY:
                drawableId = R.drawable.ic_tab_category;
                break;
            case CART:
                drawableId = R.drawable.ic_tab_cart;
                break;
            case NOTIFICATIONS:
                drawableId = R.drawable.ic_tab_notifications;
                break;
            case MORE:
                drawableId = R.drawable.ic_tab_more;
                break;
        }

        return drawableId;
    }

    @StringRes
    public int getTextId() {
        int textId = -1;
        switch (tabTag) {
            case CATEGORY:
                textId = R.string.menu_tab_category;
                break;
            case CART:
                textId = R.string.menu_tab_cart;
                break;
            case NOTIFICATIONS:
                textId = R.string.menu_tab_notifications;
                break;
            case MORE:
                textId = R.string.menu_tab_more;
                break;
        }

        return textId;
    }


}
