/*
 * Delivers a list of Page objects, or a failure signal that carries no details.
 */
package com.weldevio.custom;

import com.weldevio.model.Page;

import java.util.List;

public interface CallbackPageListener {

    void notifyPageDataChanged(List<Page> pageList);
    void onPageFailure();
}
