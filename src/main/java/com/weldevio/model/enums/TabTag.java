/*
 * Tab identifiers, each with a fixed index, plus lookups by name or by index that fall back to
 * TBD.
 */
package com.weldevio.model.enums;

public enum TabTag {
    CATEGORY(0),
    CART(1),
    NOTIFICATIONS(2),
    MORE(3),
    TBD(4);

    int index;

    TabTag(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static TabTag getTabByTag(String tag) {
        for (TabTag tab : TabTag.values()) {
            // Matches the exact constant name, case-sensitively, so "CART" gives CART while "cart"
            // or null gives TBD.
            if (tab.name().equals(tag)) {
                return tab;
            }
        }
        return TBD;
    }

    public static TabTag getTabByIndex(int index) {
        for (TabTag tab : TabTag.values()) {
            if (tab.getIndex() == index) {
                return tab;
            }
        }
        return TBD;
    }
}
