/*
 * Builds a four-tab bar on a FragmentTabHost, each tab hosting a ContentFragment that is told its
 * tab index through its arguments. It keeps each indicator's colours and count badge in step with
 * the current tab, the stored cart and the unread notifications. initTabHost must be called first,
 * since it supplies the FragmentManager used when a tab is reset. The tab-change listener and a
 * touch on the already open tab both reset a tab to its first screen by popping its child back
 * stack.
 */
package com.weldevio.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.dao.NotificationDao;
import com.weldevio.fragment.ContentFragment;
import com.weldevio.model.TabInfo;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.notificationsresponse.Notification;

/**
 * Class for managing tabs
 */
public class TabManager {

    /**
     * Bundle key under which each ContentFragment receives its tab's index.
     */
    public static final String TAB_INDEX_KEY = "TAB_INDEX_KEY";

    private FragmentTabHost tabHost;
    private FragmentManager fragmentManager;
    private Context context;

    public TabManager(Context context, FragmentTabHost tabHost) {
        this.context = context;
        this.tabHost = tabHost;
    }

    public void initTabHost(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Tabs are added in TabTag index order; updateTabs and the touch loop below rely on that
        // order when turning widget positions into tags.
        tabHost.setup(context, fragmentManager, android.R.id.tabcontent);
        tabHost.addTab(createTab(TabTag.CATEGORY), ContentFragment.class, getFragmentArgs(TabTag.CATEGORY.getIndex()));
        tabHost.addTab(createTab(TabTag.CART), ContentFragment.class, getFragmentArgs(TabTag.CART.getIndex()));
        tabHost.addTab(createTab(TabTag.NOTIFICATIONS), ContentFragment.class, getFragmentArgs(TabTag.NOTIFICATIONS.getIndex()));
        tabHost.addTab(createTab(TabTag.MORE), ContentFragment.class, getFragmentArgs(TabTag.MORE.getIndex()));
        tabHost.getTabWidget().setDividerDrawable(null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                if (tag.equals(TabTag.CATEGORY.toString())) {
                    startFirstFragment(TabTag.CATEGORY.getIndex());
                    updateTabs();
                }
                if (tag.equals(TabTag.CART.toString())) {
                    startFirstFragment(TabTag.CART.getIndex());
                    updateTabs();
                }
                if (tag.equals(TabTag.NOTIFICATIONS.toString())) {
                    startFirstFragment(TabTag.NOTIFICATIONS.getIndex());
                    updateTabs();
                }
                if (tag.equals(TabTag.MORE.toString())) {
                    startFirstFragment(TabTag.MORE.getIndex());
                    updateTabs();
                }
            }
        });

        // The bound of 4 matches the four tabs added above. Returning true on ACTION_DOWN for the
        // tab already open consumes the touch after resetting it. Any other touch returns false,
        // so the tab host switches tabs as usual.
        for (int i = 0; i < 4; i++) {
            final int finalI = i;
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isResetFragmentBack = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (tabHost.getCurrentTab() == finalI) {
                            startFirstFragment(finalI);
                            isResetFragmentBack = true;
                        }
                    }
                    return isResetFragmentBack;
                }
            });
        }
    }

    private void startFirstFragment(int index) {
        try {
            // Runs the tab host's pending attach first, so a tab being switched to is started
            // before its back stack is popped.
            fragmentManager.executePendingTransactions();
            // FragmentTabHost adds each tab's fragment under the tab's tag, so the fragment is
            // looked up by tag.
            Fragment fragment = fragmentManager.findFragmentByTag(TabTag.getTabByIndex(index).toString());
            if (fragment instanceof ContentFragment) {
                // popBackStack only queues a pop, so the entry count stays fixed while the loop
                // runs and one pop is queued per entry, clearing the whole child stack.
                for (int i = 0; i < fragment.getChildFragmentManager().getBackStackEntryCount(); i++) {
                    fragment.getChildFragmentManager().popBackStack();
                }
                ((ContentFragment) fragment).showChildFragment(false);
            }
        } catch (Exception e) {
            // Failures are only logged, so a reset problem never stops the tab change.
            e.printStackTrace();
        }
    }


    private TabHost.TabSpec createTab(TabTag tabTag) {
        // The tag is the enum constant's name; FragmentTabHost also adds the tab's fragment under
        // this tag.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag.name());
        tabSpec.setIndicator(getTabIndicator(tabTag));
        return tabSpec;
    }

    private Bundle getFragmentArgs(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_INDEX_KEY, i);
        return bundle;
    }

    private View getTabIndicator(TabTag tabTag) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh indicator view is inflated for each tab and then filled by initView, the same
        // routine updateTabs reuses.
        View view = inflater.inflate(R.layout.tabhost_home_menu, null);
        initView(view, tabTag);
        return view;
    }

    public void updateTabs() {
        // Repaints every indicator, so only the current tab shows its active colour and both
        // badges reflect current data.
        for (int tabIndex = 0; tabIndex < tabHost.getTabWidget().getChildCount(); tabIndex++) {
            View view = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
            initView(view, TabTag.getTabByIndex(tabIndex));
        }
    }

    public void openTab(TabTag tabTag) {
        tabHost.setCurrentTab(tabTag.getIndex());
    }

    private void initView(View view, TabTag tabTag) {
        TabInfo tabInfo = new TabInfo(tabTag);
        LinearLayout linearLayoutBackground = view.findViewById(R.id.layout_HomeMenu);
        linearLayoutBackground.setBackgroundColor(tabInfo.getBackgroundColor());
        ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon_HomeMenu);
        imageViewIcon.setImageResource(tabInfo.getDrawableId());
        // A tab uses the inactive colour only when another tab is current. While no tab is current
        // (index -1, as when indicators are built during setup), every tab is drawn active.
        // Example: with tab 1 current, tab 0 gets its text colour and tab 1 its active colour. The
        // icon is tinted the same colour as the title.
        int color = tabTag.getIndex() != tabHost.getCurrentTab() &&
                tabHost.getCurrentTab() != -1 ?
                tabInfo.getTextColor() :
                tabInfo.getActiveColor();
        imageViewIcon.setColorFilter(color);
        TextView textViewTitle = view.findViewById(R.id.textViewIcon_HomeMenu);
        textViewTitle.setText(tabInfo.getTextId());
        color = tabTag.getIndex() != tabHost.getCurrentTab() &&
                tabHost.getCurrentTab() != -1 ?
                tabInfo.getTextColor() :
                tabInfo.getActiveColor();
        textViewTitle.setTextColor(color);
        View viewRedLabelIcon = view.findViewById(R.id.viewRedLabel_HomeMenu);
        initRedLabelIcon(viewRedLabelIcon, tabTag);
    }

    private void initRedLabelIcon(View viewRedLabelIcon, TabTag tabTag) {
        int cartCount = 0;
        int notificationsCount = 0;
        if (tabTag == TabTag.CART) {
            cartCount = getCartCount();
        }
        if (tabTag == TabTag.NOTIFICATIONS) {
            notificationsCount = getUnreadCount();
        }
        TextView textView = viewRedLabelIcon.findViewById(R.id.textRedLabel_HomeMenu);
        // Only the cart and notifications tabs can show a number; others get 0, and the badge is
        // hidden whenever the count is not positive.
        int count = tabTag == TabTag.CART ? cartCount : tabTag == TabTag.NOTIFICATIONS ? notificationsCount : 0;
        textView.setText(String.valueOf(count));
        viewRedLabelIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateCartLabelIcon() {
        View view = tabHost.getTabWidget().getChildTabViewAt(TabTag.CART.getIndex());
        View viewRedLabelIcon = view.findViewById(R.id.viewRedLabel_HomeMenu);
        // Refreshes only this tab's badge, and skips the work if the indicator has no badge view.
        if (viewRedLabelIcon != null) {
            initRedLabelIcon(viewRedLabelIcon, TabTag.CART);
        }
    }

    public void updateNotificationsLabelIcon() {
        View view = tabHost.getTabWidget().getChildTabViewAt(TabTag.NOTIFICATIONS.getIndex());
        View viewRedLabelIcon = view.findViewById(R.id.viewRedLabel_HomeMenu);
        if (viewRedLabelIcon != null) {
            initRedLabelIcon(viewRedLabelIcon, TabTag.NOTIFICATIONS);
        }
    }

    private int getCartCount() {
        // Reads and parses the stored cart on each call, so Storage must already be initialised.
        Cart cart = Storage.getInstance().getCartProducts();
        return cart.getProductsQuantity();
    }

    private int getUnreadCount() {
        int unreadCount = 0;
        for (Notification notification : NotificationDao.getInstance().getActualNotifications()) {
            if (!notification.isIsReaded()) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    public TabTag getCurrentTabTag() {
        return TabTag.getTabByIndex(tabHost.getCurrentTab());
    }
}
