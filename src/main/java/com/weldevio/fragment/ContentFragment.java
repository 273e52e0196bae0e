/*
 * Hosts one tab's screen stack. onCreate reads the tab index from the arguments, maps it through
 * TabTag to that tab's root fragment, and places it into frameLayout_ContentFragment with the
 * child fragment manager. Back presses pop child screens until only the root entry is left and
 * then ask the activity to exit. The fragment is retained, so the root is not recreated on
 * configuration changes.
 */
package com.weldevio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.model.enums.TabTag;
import com.weldevio.util.TabManager;

import java.util.List;

public class ContentFragment extends BaseFragment {

    @Override
    protected int getContentView() {
        return R.layout.fragment_content;
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per retained instance, so the root fragment is added only on first creation.
        showChildFragment(true);
        setRetainInstance(true);
    }

    public void showChildFragment(boolean addToBackStack) {
        // Bundle.getInt returns 0 when the key is missing; a tag not matched by the switch shows
        // nothing.
        int tabIndex = getArguments().getInt(TabManager.TAB_INDEX_KEY);
        final TabTag tabTag = TabTag.getTabByIndex(tabIndex);
        switch (tabTag) {
            case CATEGORY:
                showCategoryFragment();
                break;
            case CART:
                showCartFragment();
                break;
            case NOTIFICATIONS:
                showNotificationsFragment();
                break;
            case MORE:
                showMoreFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Each root goes through showFragment(fragment), which always adds it to the back stack.
     */
    private void showCategoryFragment() {
        showFragment(CategoryFragment.newInstance());
    }

    private void showCartFragment() {
        showFragment(CartFragment.newInstance());
    }

    private void showNotificationsFragment() {
        showFragment(NotificationsFragment.newInstance());
    }

    private void showMoreFragment() {
        showFragment(MoreFragment.newInstance());
    }

    private void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        // Nothing is committed while the fragment has no BaseActivity.
        if (getBaseActivity() != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            int content = R.id.frameLayout_ContentFragment;
            fragmentTransaction.replace(content, fragment);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the transaction commit even after state has been saved,
            // at the cost of losing it on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() >= 1 && fragmentList.get(0) != null) {
            fireBackAction();
        }
    }

    private void fireBackAction() {
        try {
            // The root itself is a back-stack entry: root plus a products list gives 2 and pops,
            // while root alone gives 1 and exits.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                getChildFragmentManager().popBackStack();
            } else {
                getBaseActivity().forceExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
