/*
 * Shows the shop's configured More entries in a vertical list and opens the one the user taps. A
 * tap stores the entry's handle and title in fields, shows a waiting dialog and starts a request.
 * Pages go through EasyMobileApi with an admin JSON URL, and collections and single products go
 * through GraphClientManager by handle. Entries of type url are handed straight to an outside
 * viewer. The request later calls back into this fragment, which reads the stored fields, closes
 * the dialog and opens a list, product or page screen, or shows a message. Most callbacks post
 * their work to the UI thread and check again that the fragment still has an activity.
 */
package com.weldevio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.adapter.MoreAdapter;
import com.weldevio.custom.CallbackPageListener;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.model.Page;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

import java.util.List;

/**
 * More section
 */
public class MoreFragment extends BaseFragment implements
        MoreAdapter.OnMoreItemClickListener,
        CallbackProductsPaginationListener,
        CallbackPageListener {

    private RecyclerView recyclerView;
    private MoreAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Entries from the stored shop settings. The same list is given to the adapter, so a row
     * position indexes it directly in onMoreClick.
     */
    private List<ShopSettings.More> mores;
    /**
     * Section name in actionBar
     */
    private String selectedTitle;
    /**
     * handle of selected item
     */
    private String lastHandle;

    /**
     * Create MoreFragment
     */
    public static Fragment newInstance() {

        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {

        title.setText(R.string.menu_tab_more);
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.moreFragment_recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        mores = Storage.getInstance().getShopSettings().getMore();
        // The fragment itself is the click listener, so taps on rows arrive in onMoreClick.
        adapter = new MoreAdapter(mores, this);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_more;
    }

    /**
     * Building the admin json url of a product
     * @param link link to the product
     * @return product json url
     */
    private String generateProductUrl(String link) {

        return String.format(getResources().getString(R.string.web_path_root), EasyMobileConfigurator.getConfiguration().getShopDomain())
                + getResources().getString(R.string.web_path_admin)
                + getResources().getString(R.string.web_path_products)
                + link
                + getResources().getString(R.string.web_path_json);
    }

    /**
     * Building the admin json url of a page
     * @param link link to the page
     * @return page json url
     */
    private String generatePageUrl(String link) {

        // Joins, in this order, the shop root (the shop domain formatted into web_path_root), the
        // admin and pages segments, the entry's link and the JSON suffix.
        return String.format(getResources().getString(R.string.web_path_root), EasyMobileConfigurator.getConfiguration().getShopDomain())
                + getResources().getString(R.string.web_path_admin)
                + getResources().getString(R.string.web_path_pages)
                + link
                + getResources().getString(R.string.web_path_json);
    }

    /**
     * Callback from recycler view on item click
     */
    @Override
    public void onMoreClick(int pos, String title) {

        // Handle and title are kept in fields because the asynchronous callbacks below need them.
        // The handle goes to a collection's list screen, and the title goes into the not-found
        // message.
        String type = mores.get(pos).getType();
        lastHandle = mores.get(pos).getHandle();
        selectedTitle = title;
        // Each network branch opens the waiting dialog before its request, and only the callbacks
        // close it. A url entry needs no dialog because it hands the link to whatever app handles
        // it. Any other type does nothing.
        if (type.equals("page")) {
            getBaseActivity().showWaitingDialog(getString(R.string.waiting_notification));
            EasyMobileApi.getInstance().getPage(generatePageUrl(mores.get(pos).getLink()), this);
        } else if (type.equals("collection")) {
            getBaseActivity().showWaitingDialog(getString(R.string.waiting_notification));
            // Collections and products are looked up by handle, not by link. Both answer through
            // notifyProductDataChanged or onProductFailure.
            GraphClientManager.getInstance().getProductsByCollectionHandle(lastHandle, this);
        } else if (type.equals("product")) {
            getBaseActivity().showWaitingDialog(getString(R.string.waiting_notification));
            GraphClientManager.getInstance().getProductByHandle(lastHandle, this);
        } else if (type.equals("url")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mores.get(pos).getLink())));
        }
    }

    /**
     * Callback with received products, shows a list or a single product
     * @param products list of received products
     */
    @Override
    public void notifyProductDataChanged(String title, List<Product> products, boolean hasNextPage) {

        // A null or empty list ends the wait with wrong_search for the tapped item's title.
        if (products != null && products.size() > 0) {
            // More than one product opens a list screen, which is handed lastHandle and
            // hasNextPage. A single product opens its detail screen instead, whether it came from
            // a product entry or from a one-item collection.
            if (products.size() > 1) {
                dismissWaitingDialog();
                showContent(ProductsListFragment.newInstance(products, lastHandle, title, hasNextPage));
            } else {
                final ProductContent productContent = products.get(0).getProduct();
                if (getBaseActivity() != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The fragment may have left its activity since this was posted.
                            if (getBaseActivity() == null) {
                                return;
                            }
                            // A product whose content is missing is treated like a failed search,
                            // and the message names selectedTitle.
                            if (productContent != null) {
                                getBaseActivity().dismissWaitingDialog();
                                showContent(ProductFragment.newInstance(productContent));
                            } else {
                                dismissWaitingDialog();
                                showInformationDialog(String.format(getString(R.string.wrong_search), selectedTitle));
                            }
                        }
                    });
                }
            }
        } else if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getBaseActivity() == null) {
                        return;
                    }
                    dismissWaitingDialog();
                    showInformationDialog(String.format(getString(R.string.wrong_search), selectedTitle));
                }
            });
        }
    }

    /**
     * Callback when something go wrong
     */
    @Override
    public void onProductFailure() {

        // A network failure shows a generic network message instead of naming the entry.
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getBaseActivity() == null) {
                        return;
                    }
                    dismissWaitingDialog();
                    showInformationDialog(getString(R.string.network_problem));
                }
            });
        }
    }

    /**
     * Callback with received page, shows it
     * @param pages received pages
     */
    @Override
    public void notifyPageDataChanged(final List<Page> pages) {

        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getBaseActivity() == null) {
                        return;
                    }
                    // Only the first page of the result is shown. No page, or one without
                    // content, ends the wait with a message.
                    if (pages != null && pages.size() > 0) {

                        Page.PageContent pageContent = pages.get(0).getPage();
                        if (pageContent != null) {
                            getBaseActivity().dismissWaitingDialog();
                            showContent(PageFragment.newInstance(pageContent));
                            return;
                        }
                    }
                    dismissWaitingDialog();
                    showInformationDialog(getString(R.string.something_wrong));
                }
            });
        }
    }

    /**
     * Callback when something go wrong
     */
    @Override
    public void onPageFailure() {

        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getBaseActivity() == null) {
                        return;
                    }
                    dismissWaitingDialog();
                    showInformationDialog(getString(R.string.network_problem));
                }
            });
        }
    }
}
