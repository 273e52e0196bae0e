/*
 * Implementers return one of three integer item types: banner, web view or collection.
 */
package com.weldevio.custom;

public interface ItemsTypeCategoryFragment {

    int TYPE_BANNER = 1;
    int TYPE_WEB_VIEW = 2;
    int TYPE_COLLECTION = 3;

    int getListItemType();
}
