/*
 * Shows a scrollable list of a collection's products, either handed in at creation or fetched by
 * collection handle, and fetches further pages when the user scrolls to the end. initFragmentViews
 * reads the arguments. If products are present it builds the adapter at once; otherwise it
 * requests the first page, and the answer arrives in notifyProductDataChanged. That callback
 * appends to the shared products list and then builds or refreshes the adapter. The isLoading and
 * isMoreElementsAvailable flags are shared by the scroll listener and the callbacks, and they gate
 * paging so only one page request is pending at a time. Tapping a product fetches it again by
 * handle and opens a product screen with the answer.
 */
package com.weldevio.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.adapter.ProductAdapter;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ProductsListFragment extends BaseFragment implements ProductAdapter.ProductClickListener, CallbackProductsPaginationListener {

    /**
     * Argument key for the starting list. The handle and title keys are written inline in both
     * newInstance and initFragmentViews, so renaming one means editing both places.
     */
    private static final String PRODUCTS_KEY = "com.weldevio.fragment.ProductsListFragment.PRODUCTS_KEY";
    /**
     * Argument key for whether another page exists. notifyProductDataChanged rewrites it, so a
     * rebuilt view reads the latest value.
     */
    private static final String HAS_NEXT_PAGE_KEY = "com.weldevio.fragment.ProductsListFragment.HAS_NEXT_PAGE_KEY";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductAdapter productAdapter;
    private String title;
    private String handle;
    /**
     * Products shown so far, in load order. Each page is appended, and the last item's cursor
     * marks where the next page starts. It outlives view rebuilds, because initFragmentViews only
     * reads the arguments while it is null.
     */
    private ArrayList<Product> products;

    /**
     * Set when a page request is sent and cleared by either callback, so further scrolling sends
     * no second request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Whether the server reported a further page. It starts from the argument and is replaced by
     * each page answer.
     */
    private boolean isMoreElementsAvailable = false;

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

            // Request the next page once the end of the list is reached
            boolean shouldIncreaseProducts = !isLoading && isMoreElementsAvailable &&
                    (visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= GraphClientManager.PAGE_SIZE;

            // Example: 20 items loaded, 5 on screen, first visible at position 15, so 5 + 15 = 20
            // >= 20 and a request goes out if PAGE_SIZE is at most 20. pastVisibleItems >= 0 skips
            // the case where nothing is laid out and the position is -1. The PAGE_SIZE test keeps
            // a first load shorter than one page from asking for more.
            if (shouldIncreaseProducts) {
                // The last loaded product's cursor asks for the items after it. The answer returns
                // to this fragment's notifyProductDataChanged or onProductFailure.
                GraphClientManager.getInstance().getProductsByCollectionHandle(
                        handle, ProductsListFragment.this, products.get(products.size() - 1).getCursor());
                showWaitingDialog(getString(R.string.waiting_notification));
                isLoading = true;
            }
        }
    };

    /**
     * For products already in hand; no collection handle is stored.
     */
    public static ProductsListFragment newInstance(List<Product> products, String title, boolean isMoreElementsAvailable) {
        return newInstance(products, null, title, isMoreElementsAvailable);
    }

    /**
     * For a collection that initFragmentViews fetches by handle, starting with an empty list.
     */
    public static ProductsListFragment newInstance(String handle, String title, boolean isMoreElementsAvailable) {
        return newInstance(null, handle, title, isMoreElementsAvailable);
    }

    /**
     * Everything goes into the arguments bundle so the system can recreate the fragment. Because
     * of the cast, products must be an ArrayList of Parcelable items, or null.
     */
    public static ProductsListFragment newInstance(List<Product> products, String handle, String title, boolean isMoreElementsAvailable) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(PRODUCTS_KEY, (ArrayList<? extends Parcelable>) products);
        args.putString("com.weldevio.fragment.ProductsListFragment.PRODUCTS_KEY_HANDLE", handle);
        args.putString("com.weldevio.fragment.ProductsListFragment.PRODUCTS_KEY_TITLE", title);
        args.putBoolean(HAS_NEXT_PAGE_KEY, isMoreElementsAvailable);

        ProductsListFragment fragment = new ProductsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void styleActionBar(ActionBar ab, TextView actionBarTitle) {
        setHomeButtonEnable(ab);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_products;
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_ProductsListFragment);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Fields that already hold data take priority over the arguments. A view rebuilt from
            // the back stack therefore keeps pages loaded after creation instead of falling back
            // to the first set.
            products = products == null ? arguments.<Product>getParcelableArrayList(PRODUCTS_KEY) : products;
            handle = handle == null ? arguments.getString("com.weldevio.fragment.ProductsListFragment.PRODUCTS_KEY_HANDLE") : handle;
            title = arguments.getString("com.weldevio.fragment.ProductsListFragment.PRODUCTS_KEY_TITLE");
            isMoreElementsAvailable = arguments.getBoolean(HAS_NEXT_PAGE_KEY);
        }

        if (title != null) {
            changeActionBarTitle(title);
        }

        // An empty list counts as no list. With a handle, the first page is requested; with
        // neither, no adapter is set.
        if (products != null && products.size() > 0) {
            setupAdapter(products);
        } else if (handle != null) {
            GraphClientManager.getInstance().getProductsByCollectionHandle(handle, this);
            showWaitingDialog(getString(R.string.waiting_notification));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed view. The productAdapter field keeps its value,
        // and a rebuilt view that has products calls setupAdapter again.
        recyclerView.setAdapter(null);
    }

    /**
     * Colours come from the stored shop settings. The adapter is created before
     * setupLayoutManager, which may call setSwitchView on it.
     */
    private void setupAdapter(ArrayList<Product> products) {
        ShopSettings shopSettings = Storage.getInstance().getShopSettings();

        productAdapter = new ProductAdapter(products, this, shopSettings.getBodySecondaryColor(), shopSettings.getBodyTextColor(), shopSettings.getBodyActiveTextColor());
        layoutManager = setupLayoutManager(Storage.getInstance().getShopSettings().getProductsLayoutIphone());
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        // The scroll listener reads layoutManager, so the field must be set before scrolling can
        // trigger it.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(productAdapter);
    }

    /**
     * Uses two grid columns when the shop layout value is "grid" and one column otherwise;
     * layoutType must not be null. GridLayoutManager extends LinearLayoutManager, so both fit this
     * return type and the scroll listener's position queries.
     */
    private LinearLayoutManager setupLayoutManager(String layoutType) {
        LinearLayoutManager linearLayoutManager;

        if (layoutType.equals("grid")) {
            linearLayoutManager = new GridLayoutManager(getActivity(), 2);
            productAdapter.setSwitchView(false);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
        }

        return linearLayoutManager;
    }

    @Override
    public void productOnClick(ProductContent product) {
        // The product screen is built from a fresh fetch by handle, not from the tapped item. The
        // waiting dialog stays up until one of the callbacks below dismisses it.
        showWaitingDialog(getString(R.string.waiting_notification));

        GraphClientManager.getInstance().getProductByHandle(product.getHandle(), new CallbackProductsPaginationListener() {
            @Override
            public void notifyProductDataChanged(String collectionTitle, List<Product> collectionProducts, boolean isMoreElementsAvailable) {
                // Only the first product of the response is opened. A product the shop no longer
                // has ends the wait with a message.
                final ProductContent productContent = collectionProducts.isEmpty() ? null : collectionProducts.get(0).getProduct();
                // Checked before posting and again inside the post, because the fragment may leave
                // its activity in between.
                if (getBaseActivity() != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getBaseActivity() == null) {
                                return;
                            }
                            dismissWaitingDialog();
                            if (productContent != null) {
                                showContent(ProductFragment.newInstance(productContent));
                            } else {
                                showInformationDialog(getString(R.string.something_wrong));
                            }
                        }
                    });
                }
            }

            @Override
            public void onProductFailure() {
                if (getBaseActivity() != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {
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
        });
    }

    @Override
    public void notifyProductDataChanged(final String collectionTitle, final List<Product> products, final boolean isMoreElementsAvailable) {
        // Network callbacks may run off the main thread, so all UI and state changes are posted to
        // it. A fragment that has left its activity, before or after the post, takes no answer.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                dismissWaitingDialog();
                isLoading = false;
                ProductsListFragment.this.isMoreElementsAvailable = isMoreElementsAvailable;
                // Also written to the arguments, so a view rebuilt later reads the current paging
                // state instead of the value given at creation.
                getArguments().putBoolean(HAS_NEXT_PAGE_KEY, isMoreElementsAvailable);

                // An empty page shows a no-results message with the collection title and leaves
                // the list as it was.
                if (products.size() != 0) {
                    if (ProductsListFragment.this.products == null) {
                        ProductsListFragment.this.products = new ArrayList<>();
                    }
                    // Pages are appended to the list object the adapter already holds, and
                    // updateAdapter then refreshes it. For example, 20 items plus a page of 20
                    // gives 40, and the next request uses the 40th item's cursor.
                    ProductsListFragment.this.products.addAll(products);

                    if (productAdapter != null) {
                        productAdapter.updateAdapter(ProductsListFragment.this.products);
                    } else {
                        // Reached when the first page arrives for a collection fetched by handle,
                        // since no adapter exists yet.
                        setupAdapter(ProductsListFragment.this.products);
                    }
                } else {
                    showInformationDialog(String.format(getString(R.string.wrong_search), collectionTitle));
                }
            }
        });
    }

    @Override
    public void onProductFailure() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                dismissWaitingDialog();
                isLoading = false;
                showInformationDialog(getString(R.string.network_problem));
            }
        });
    }
}
