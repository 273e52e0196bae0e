/*
 * Shows a nested level of collections passed in through arguments, in a list or two-column grid.
 * newInstance packs the collections and title into a Bundle; initFragmentViews unpacks them,
 * builds a CollectionAdapter with this fragment as click listener and sets the action bar title.
 * Tapping a collection opens its products by handle, and tapping one with children opens another
 * InnerCollectionFragment, so levels stack. The fragment_category layout is reused with swipe
 * refresh disabled and the separator hidden. The product callbacks respond to product requests,
 * which no method here starts.
 */
package com.weldevio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.adapter.CollectionAdapter;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.model.product.Product;
import com.weldevio.model.shopSettings.Collection;
import com.weldevio.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class InnerCollectionFragment extends BaseFragment implements
        CollectionAdapter.CollectionClickListener,
        CallbackProductsPaginationListener {

    /**
     * Only has to match between newInstance and initFragmentViews, as does the literal title key.
     */
    private static final String LIST_KEY = "com.weldevio.fragment.ProductsListFragment.LIST_KEY";

    private RecyclerView recyclerView;
    private CollectionAdapter collectionAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<Collection> collections;

    private String title;


    public static InnerCollectionFragment newInstance(List<Collection> collections, String title) {
        Bundle args = new Bundle();
        // The raw cast requires the passed list to be an ArrayList at runtime.
        args.putParcelableArrayList(LIST_KEY, (ArrayList) collections);
        args.putString("com.weldevio.fragment.ProductsListFragment.LIST_KEY_TITLE", title);
        InnerCollectionFragment fragment = new InnerCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {
        setHomeButtonEnable(actionBar);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_category;
    }

    @Override
    public void getProductsList(String handle, String title) {
        this.title = title;
        showContent(ProductsListFragment.newInstance(handle, title, false));
    }

    @Override
    public void getInnerCollection(List<Collection> collections, String title, int pos) {
        showContent(InnerCollectionFragment.newInstance(collections, title));
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer_CategoryFragment);
        View separator = view.findViewById(R.id.separator_CategoryFragment);
        separator.setVisibility(View.GONE);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);
        // Refresh is disabled because this level only shows the list it was given.
        swipeRefreshLayout.setEnabled(false);
        Bundle bundle = getArguments();
        // Without arguments nothing is set up and the list stays empty.
        if (bundle != null) {
            collections = bundle.getParcelableArrayList(LIST_KEY);
            title = bundle.getString("com.weldevio.fragment.ProductsListFragment.LIST_KEY_TITLE");
            recyclerView.setBackgroundColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyBackgroundColor()));
            setUpAdapter();
            changeActionBarTitle(title);
        }
    }

    private void setUpAdapter() {
        collectionAdapter = new CollectionAdapter(collections, Storage.getInstance().getShopSettings().getBodySecondaryColor(), this);
        recyclerView.setAdapter(collectionAdapter);
        // The layout follows the products layout setting: "grid" gives two columns, any other
        // value gives a LinearLayoutManager.
        recyclerView.setLayoutManager(getLayoutManager(Storage.getInstance().getShopSettings().getProductsLayoutIphone()));

    }

    private RecyclerView.LayoutManager getLayoutManager(String type) {
        RecyclerView.LayoutManager layoutManager;
        if (type.equals("grid")) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            collectionAdapter.setSwitchView(false);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        return layoutManager;
    }

    @Override
    public void notifyProductDataChanged(final String title, final List<Product> products, final boolean hasNextPage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                if (products.size() != 0) {
                    showContent(ProductsListFragment.newInstance(products, title, hasNextPage));
                } else {
                    showInformationDialog(getString(R.string.something_wrong));
                }
            }
        });
    }

    @Override
    public void onProductFailure() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                showInformationDialog(getString(R.string.network_problem));
            }
        });
    }
}
