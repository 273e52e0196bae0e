/*
 * Shows the shop's home catalogue: a logo bar, header sections built from banners and an optional
 * HTML web item, followed by the top-level collections, all rebuilt from the stored shop settings.
 * initFragmentViews (and a swipe refresh) asks EasyMobileApi for settings and notifications. Their
 * results come back through the CallbackListener methods, which this fragment receives only
 * between onStart and onStop. successNotifyDataChanged then rebuilds the screen through
 * initOrUpdateUi, setupAdapters, addHeader and getLayoutManager. Banner, collection and search
 * actions either open another fragment through showContent or ask GraphClientManager for products,
 * which return through notifyProductDataChanged or onProductFailure; lastHandle and isRefreshing
 * carry state between a request and its reply.
 */
package com.weldevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.activity.BaseActivity;
import com.weldevio.activity.TabActivity;
import com.weldevio.adapter.CollectionAdapter;
import com.weldevio.adapter.SectionAdapter;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.custom.ItemsTypeCategoryFragment;
import com.weldevio.model.Section;
import com.weldevio.model.product.Product;
import com.weldevio.model.shopSettings.Collection;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.NetworkUtils;
import com.weldevio.util.Storage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements
        SectionAdapter.OnStartLoadingListener,
        SectionAdapter.OnFinishLoadingListener,
        SectionAdapter.OnBannerClickListener,
        CollectionAdapter.CollectionClickListener,
        CallbackListener,
        BaseActivity.OnSearchStartListener,
        SwipeRefreshLayout.OnRefreshListener,
        CallbackProductsPaginationListener {

    private RecyclerView recyclerView;
    private SectionAdapter sectionedAdapter;
    private ImageView logoImage;
    private LinearLayout content;
    private ShopSettings settings;
    private String searchTitle;
    private CollectionAdapter collectionAdapter;
    /**
     * Set on every banner tap and passed to the products screen built from the next non-empty
     * product result; cleared only after that screen is opened.
     */
    private String lastHandle;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from onRefresh until the next successNotifyDataChanged; an error callback leaves it
     * set.
     */
    private boolean isRefreshing;
    private ProgressBar progressBar;
    private View separator;
    /**
     * Header sections in display order; the grid span lookup treats the first sections.size()
     * positions as full-width headers.
     */
    private List<Section> sections;

    public static Fragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {
        title.setText("");
    }

    @Override
    protected void changeActionBarColor(ActionBar actionBar) {
        // Colours arrive as strings and go through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Storage.getInstance().getShopSettings().getLogoBarBackgroundColor())));
    }

    @Override
    protected void changeStatusBarColor(TabActivity tabActivity) {
        tabActivity.changeStatusBarColor(Storage.getInstance().getShopSettings().getLogoBarBackgroundColor());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_category;
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);
        // Cached settings are read here and replaced by initOrUpdateUi after each successful load,
        // so banner taps read the latest copy.
        settings = Storage.getInstance().getShopSettings();
        content = (LinearLayout) view.findViewById(R.id.content_CategoryFragment);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        logoImage = (ImageView) view.findViewById(R.id.logoImage_CategoryFragment);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer_CategoryFragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_CategoryFragment);
        separator = view.findViewById(R.id.separator_CategoryFragment);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);
        // Tapping the empty content area dismisses the soft keyboard opened by the search view.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        // Both requests run only when connected; their replies reach the callback methods below
        // once onStart has registered this fragment.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            EasyMobileApi.getInstance().getShopSetting();
            EasyMobileApi.getInstance().getNotifications();
        } else {
            showInformationDialog(getString(R.string.internet_connection_refresh_problems));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets the activity's search view deliver queries to onSearchStart; onDetach clears the
        // listener again.
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.setSearchStartListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getBaseActivity() != null) {
            getBaseActivity().setSearchStartListener(null);
        }
    }

    /**
     * Recolours the logo bar and separator and rebuilds both adapters from fresh settings, then
     * loads the logo with Picasso, falling back to product_offline_cell on error.
     */
    private void initOrUpdateUi() {
        settings = Storage.getInstance().getShopSettings();
        logoImage.setBackgroundColor(Color.parseColor(settings.getLogoBarBackgroundColor()));
        separator.setBackgroundColor(Color.parseColor(settings.getBodySecondaryColor()));
        setupAdapters(settings);
        Picasso.with(getActivity()).load(settings.getLogo()).error(R.drawable.product_offline_cell).into(logoImage);
        setProgressBarColor(progressBar, settings.getBodySecondaryColor());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so callbacks and refresh gestures are handled only
        // while the fragment is started.
        EasyMobileApi.getInstance().addCallbackListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyMobileApi.getInstance().removeCallbackListener(this);
        swipeRefreshLayout.setOnRefreshListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean isVisibleSearchView() {
        return true;
    }

    private void setupAdapters(ShopSettings settings) {
        // The section adapter wraps the collection adapter and receives this fragment as four of
        // its listeners; the cast requires getCollections to hold an ArrayList at runtime.
        collectionAdapter = new CollectionAdapter((ArrayList<Collection>) settings.getCollections(), settings.getBodySecondaryColor(), this);
        sectionedAdapter = new SectionAdapter(R.layout.section, collectionAdapter, this, this, this, this);
        recyclerView.setBackgroundColor(Color.parseColor(settings.getBodyBackgroundColor()));
        // Sections are set on the adapter before it is attached, and the field is filled before
        // the layout manager's span lookup first reads it.
        addHeader(settings.getBanners(), settings.getWebItem());
        recyclerView.setAdapter(sectionedAdapter);
        // The layout is chosen from the settings' collections layout string: "grid" gives two
        // columns, any other value gives one.
        recyclerView.setLayoutManager(getLayoutManager(settings.getCollectionsLayoutIphone()));
    }

    private RecyclerView.LayoutManager getLayoutManager(String type) {
        RecyclerView.LayoutManager layoutManager;
        if (type.equals("grid")) {
            // getExtraLayoutSpace returns 1000 pixels, so items that far beyond the visible area
            // are laid out in advance.
            layoutManager = new GridLayoutManager(getActivity(), 2) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 1000;
                }
            };
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // With three header sections, positions 0 to 2 return span 2 and fill a row each,
                // while positions 3, 4 and onward return 1 and pair up two per row; with no
                // headers every item takes one column.
                @Override
                public int getSpanSize(int position) {
                    // Header sections span the full width, collections take one column each
                    return position < sections.size() ? 2 : 1;
                }
            });
            // Only grid mode calls setSwitchView(false) on the collection adapter; single-column
            // mode leaves the adapter's default.
            collectionAdapter.setSwitchView(false);
        } else {
            // A one-column GridLayoutManager rather than a LinearLayoutManager, so the grid branch
            // in showOnLoadingProgressBar covers both modes.
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }
        return layoutManager;
    }

    /**
     * Builds banners first, in list order, then the web item if its HTML is non-empty; with
     * neither, the adapter gets an empty array and only collections show.
     */
    private void addHeader(List<ShopSettings.Banner> banners, ShopSettings.WebItem webItem) {
        sections = new ArrayList<>();
        if (!banners.isEmpty()) {
            for (ShopSettings.Banner banner : banners) {
                sections.add(new Section(0, banner.getUrl(), banner.getListItemType()));
            }
        }
        if (!webItem.getHtmlString().isEmpty()) {
            sections.add(new Section(0, webItem.getHtmlString(), webItem.getListItemType(), webItem.getBackgroundColor()));
        }
        sectionedAdapter.setSections(sections.toArray(new Section[sections.size()]));
    }

    @Override
    public void getProductsList(String handle, String title) {
        showContent(ProductsListFragment.newInstance(handle, title, false));
    }

    @Override
    public void getInnerCollection(List<Collection> collections, String title, int pos) {
        showContent(InnerCollectionFragment.newInstance(collections, title));
    }

    /**
     * The progress bar is hidden at once unless this is a refresh whose new sections include a web
     * view; in that case the bar stays up until onFinishLoading hides it. Example: a refresh with
     * only banners hides it here, a refresh with a web item waits, and the first load always hides
     * it here.
     */
    @Override
    public void successNotifyDataChanged() {
        // Rebuilt first, so the check below reads the sections that are about to be shown.
        initOrUpdateUi();
        boolean isWebViewContains = false;
        if (isRefreshing && sections != null && !sections.isEmpty()) {
            for (Section section : sections) {
                if (section.type == ItemsTypeCategoryFragment.TYPE_WEB_VIEW) {
                    isWebViewContains = true;
                }
            }
            if (!isWebViewContains) hideOnLoadingProgressBar();
        } else {
            hideOnLoadingProgressBar();
        }
        if (isRefreshing) {
            // The GraphClientManager cache is cleared only after a user refresh, not after the
            // initial settings load.
            GraphClientManager.getInstance().clearCache();
        }
        // Reset here, so the next plain settings load is not treated as a refresh.
        isRefreshing = false;
    }

    @Override
    public void errorNotifyDataChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                hideOnLoadingProgressBar();
                showInformationDialog(getString(R.string.network_problem));
            }
        });
    }

    @Override
    public void notifyNotificationsContentChanged() {
    }

    @Override
    public void notifyProductDataChanged(final String title, final List<Product> products, final boolean hasNextPage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                if (products.size() != 0) {
                    showContent(ProductsListFragment.newInstance(products, lastHandle, title, hasNextPage));
                    lastHandle = null;
                } else {
                    showInformationDialog(String.format(getString(R.string.wrong_search), title));
                }
            }
        });
    }

    @Override
    public void onBannerClick(int pos) {
        String bannerType = settings.getBanners().get(pos).getType();
        lastHandle = settings.getBanners().get(pos).getHandle();
        if (bannerType.equals("product")) {
            onProductUrl(lastHandle);
        } else if (bannerType.equals("collection")) {
            showWaitingDialog(getString(R.string.waiting_notification));
            GraphClientManager.getInstance().getProductsByCollectionHandle(lastHandle, this);
        } else if (bannerType.equals("page")) {
            onPageUrl(settings.getBanners().get(pos).getLink());
        } else if (bannerType.equals("url")) {
            if (settings.getBanners().get(pos).getLink() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getBanners().get(pos).getLink())));
            }
        }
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

    @Override
    public void onSearchStart(String search) {
        searchTitle = search;
        showWaitingDialog(getString(R.string.waiting_notification));
        GraphClientManager.getInstance().search(search, this);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        showOnLoadingProgressBar();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            EasyMobileApi.getInstance().getShopSetting();
            EasyMobileApi.getInstance().getNotifications();
        } else {
            showInformationDialog(getString(R.string.internet_connection_refresh_problems));
            hideOnLoadingProgressBar();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public void onFinishLoading() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOnLoadingProgressBar();
            }
        }, 250);
    }

    /**
     * Swaps the list for the progress bar only when the list is scrolled to the top (first visible
     * item is 0). Otherwise the list stays visible during the reload. Both layouts built here are
     * GridLayoutManager instances. Before the first settings arrive the list has no layout manager
     * and stays as it is.
     */
    private void showOnLoadingProgressBar() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Idempotent, so the success, error, refresh and delayed-finish paths may each call it for the
     * same load.
     */
    private void hideOnLoadingProgressBar() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

}
