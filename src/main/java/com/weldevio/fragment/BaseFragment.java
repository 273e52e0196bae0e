package com.weldevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevio.EasyMobileApp;
import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.activity.BaseActivity;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackPageListener;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.custom.OnBackPressedListener;
import com.weldevio.custom.ShopifyWebViewListener;
import com.weldevio.model.Page;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.network.GraphClientManager;
import com.weldevio.util.Storage;

import java.util.List;

/**
 * Base for library fragments. It inflates getContentView(), applies shop colors from Storage,
 * styles the action bar, and turns product, collection and page links from a web view into content
 * fragments shown in the parent fragment.
 */
public abstract class BaseFragment extends Fragment implements OnBackPressedListener, ShopifyWebViewListener {

    /**
     * Return content view resource
     *
     * @return content view
     */
    @LayoutRes
    protected abstract int getContentView();

    /**
     * Style action bar
     *
     * @param actionBar - Action bar
     * @param toolbarTitle - toolbar title view
     */
    protected abstract void styleActionBar(ActionBar actionBar, TextView toolbarTitle);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is enabled here only when a subclass overrides isUseOptionsMenu().
        // prepareActionBarStyle() later turns it on for every fragment whose view inflates.
        setHasOptionsMenu(isUseOptionsMenu());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Resets the action bar to no title, no home icon and no up arrow. Subclasses switch the up
     * arrow back on through setHomeButtonEnable() inside styleActionBar().
     */
    private void prepareActionBarStyle() {
        setHasOptionsMenu(true);
        TextView toolbarTitle = null;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            Drawable upArrow = AppCompatResources.getDrawable(getActivity(), R.drawable.back_white);
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // so the shop settings must hold a valid color.
            PorterDuffColorFilter porterDuffColorFilter =
                    new PorterDuffColorFilter(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()), PorterDuff.Mode.MULTIPLY);
            if (upArrow != null) {
                upArrow.setColorFilter(porterDuffColorFilter);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        Activity activity = getActivity();
        // Only a TabActivity supplies the toolbar title and search view. Under any other host,
        // toolbarTitle stays null when it reaches styleActionBar().
        if (activity instanceof TabActivity) {
            changeStatusBarColor((TabActivity) activity);
            changeActionBarColor(actionBar);
            toolbarTitle = ((TabActivity) activity).getToolbarTitle();
            SearchView searchView = ((TabActivity) activity).getSearchView();
            searchView.setVisibility(isVisibleSearchView() ? View.VISIBLE : View.GONE);
        }
        // Runs last so the subclass styling overrides the defaults set above.
        styleActionBar(actionBar, toolbarTitle);
    }

    protected void changeStatusBarColor(TabActivity activity) {
        activity.changeStatusBarColor(Storage.getInstance().getShopSettings().getBodyBackgroundColor());
    }

    protected void changeActionBarColor(ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Storage.getInstance().getShopSettings().getBodyBackgroundColor())));
    }


    protected void setHomeButtonEnable(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void changeActionBarTitle(String title) {
        Activity activity = getActivity();
        if (activity instanceof TabActivity) {
            TextView toolbarTitle = ((TabActivity) activity).getToolbarTitle();
            toolbarTitle.setText(title);
        }
    }


    /**
     * The search view stays hidden unless a subclass returns true here.
     */
    protected boolean isVisibleSearchView() {
        return false;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides shared items on every menu preparation. The inflated menu must contain
        // action_search, action_details and action_delete, because findItem returns null for a
        // missing id.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_details).setVisible(false);

        final MenuItem toRemove = menu.findItem(R.id.action_delete);
        toRemove.setVisible(false);
        Drawable drawable = toRemove.getIcon();
        if (drawable != null) {
            // mutate() gives this icon its own drawable state, so the tint does not leak to other
            // users of the same resource.
            drawable.mutate();
            drawable.setColorFilter(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()), PorterDuff.Mode.MULTIPLY);
        }

        // Recolors the details title with a span, since a menu item title has no color setter of
        // its own.
        SpannableString spanString = new SpannableString(menu.findItem(R.id.action_details).getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor())), 0, spanString.length(), 0);
        menu.findItem(R.id.action_details).setTitle(spanString);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: inflate, set the background, style the action bar, then
        // attachFragmentViews() and initFragmentViews(). Subclasses read fields in init that were
        // assigned in attach.
        View view = inflateView(inflater, container);
        setBackgroundColor(view);
        if (view != null) {
            prepareActionBarStyle();
            attachFragmentViews(view, savedInstanceState);
            initFragmentViews(savedInstanceState);
        }
        return view;
    }

    @Nullable
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(getContentView(), container, false);
        return view;
    }

    protected void setBackgroundColor(View view) {
        // A missing background color falls back to white instead of parsing null.
        if (Storage.getInstance().getShopSettings().getBodyBackgroundColor() == null) {
            view.setBackgroundColor(Color.WHITE);
        } else {
            view.setBackgroundColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyBackgroundColor()));
        }
    }

    /**
     * Does nothing for a null bar or null color. SRC_IN paints the given color over the drawable's
     * shape and keeps its alpha.
     */
    protected void setProgressBarColor(ProgressBar progressBar, String color) {
        if (progressBar != null && color != null) {
            int bodySecondaryColor = Color.parseColor(color);
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(bodySecondaryColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the fragment leaves the foreground.
        hideKeyboard();
    }


    /**
     * Builds a rounded rectangle with a 5dp corner. For example, density 3.0 gives a radius of
     * 15px. It needs EasyMobileApp's context and a parseable color.
     */
    public static Drawable getDynamicDrawable(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(5 * EasyMobileApp.getAppContext().getResources().getDisplayMetrics().density);
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Method which should attach all layout views to Java object
     * After fragment is successful inflated this method is called automatically
     *
     * @param savedInstanceState - Fragment saved state
     * @param rootView           - The root view of fragment XML
     */
    protected void attachFragmentViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        //Should be Override if needed
    }

    /**
     * Method which should init Java views
     * After attach fragments views, this method is called automatically
     *
     * @param savedInstanceState - Fragment saved state
     */
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        //Should be Override if needed
    }

    /**
     * Should be Override for all fragment which using option menu
     */
    protected boolean isUseOptionsMenu() {
        return false;
    }

    /**
     * Return BaseActivity or its subclass or null if fragment is not attached to an BaseActivity
     *
     * @return BaseActivity
     */
    public BaseActivity getBaseActivity() {
        BaseActivity bActivity = null;
        Activity activity = getActivity();
        // Returns null when detached or when the host is not a BaseActivity.
        if (activity instanceof BaseActivity) {
            bActivity = (BaseActivity) activity;
        }
        return bActivity;
    }

    /**
     * Return Activity ActionBar or null if fragment is not attached to an Activity
     * or  if Activity not have an ActionBar
     *
     * @return ActionBar
     */
    @Nullable
    protected ActionBar getActionBar() {
        ActionBar actionBar = null;
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
        }
        return actionBar;
    }

    /**
     * Hide device keyboard if it's visible
     */
    public void hideKeyboard() {
        BaseActivity bActivity = getBaseActivity();
        if (bActivity != null) {
            bActivity.hideKeyboard();
        }
    }

    protected void showContent(Fragment fragment) {
        int resId = R.id.frameLayout_ContentFragment;
        replace(resId, fragment);
    }

    /**
     * Works only for a nested fragment. The new fragment goes into the parent's child manager and
     * onto its back stack, so Back returns to this screen. Without a parent or a BaseActivity
     * host, nothing happens. A lookup may answer after the host saved its state, so the commit
     * allows state loss.
     */
    protected void replace(int resId, Fragment fragment) {
        if (getBaseActivity() != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
                transaction.replace(resId, fragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Forwards Back only while visible, so hidden fragments in other tabs do not react.
        if (getBaseActivity() != null && isVisible()) {
            getBaseActivity().onBackPressed();
        }
    }

    /**
     * Display an information dialog with specified text resource
     *
     * @param resInfoText - Information text resource
     */
    public void showInformationDialog(int resInfoText) {
        if (getBaseActivity() != null) {
            getBaseActivity().showInformationDialog(resInfoText);
        }
    }

    /**
     * Display an information dialog with specified title and text resources
     *
     * @param resInfoTitle - Information title resource
     * @param resInfoText  - Information text resource
     */
    public void showInformationDialog(int resInfoTitle, int resInfoText) {
        if (getBaseActivity() != null) {
            getBaseActivity().showInformationDialog(resInfoTitle, resInfoText);
        }
    }

    /**
     * Display an information dialog with specified text
     *
     * @param infoText - Information text
     */
    public void showInformationDialog(String infoText) {
        if (getBaseActivity() != null) {
            getBaseActivity().showInformationDialog(infoText);
        }
    }

    /**
     * Display an information dialog with specified title and text
     *
     * @param infoTitle - Information title
     * @param infoText  - Information text
     */
    public void showInformationDialog(String infoTitle, String infoText) {
        if (getBaseActivity() != null) {
            getBaseActivity().showInformationDialog(infoTitle, infoText);
        }
    }

    /**
     * Display a waiting dialog with specified message
     *
     * @param waitingMessage - The message to be displayed when display waiting dialog
     * @param cancelable     - Is dialog cancelable
     */
    public void showWaitingDialog(String waitingMessage, boolean cancelable) {
        BaseActivity bActivity = getBaseActivity();
        if (bActivity != null) {
            bActivity.showWaitingDialog(waitingMessage, cancelable);
        }
    }

    /**
     * Display a waiting dialog with specified message
     *
     * @param waitingMessage - The message to be displayed when display waiting dialog
     */
    public void showWaitingDialog(String waitingMessage) {
        BaseActivity bActivity = getBaseActivity();
        if (bActivity != null) {
            bActivity.showWaitingDialog(waitingMessage);
        }
    }

    /**
     * Display a waiting dialog
     */
    public void showWaitingDialog() {
        BaseActivity bActivity = getBaseActivity();
        if (bActivity != null) {
            bActivity.showWaitingDialog();
        }
    }

    /**
     * Dismiss a displayed waiting dialog
     */
    public void dismissWaitingDialog() {
        BaseActivity bActivity = getBaseActivity();
        if (bActivity != null) {
            bActivity.dismissWaitingDialog();
        }
    }

    /**
     * Collection handle from the most recent onCollectionUrl(). It is passed to
     * ProductsListFragment along with the cursor for paging.
     */
    private String lastHandle;
    /**
     * Shared result handler for product lookups. runOnUiThread runs the handling on the main
     * thread, since the callback may arrive on a network thread.
     */
    public CallbackProductsPaginationListener callbackProductsPaginationListener = new CallbackProductsPaginationListener() {
        @Override
        public void notifyProductDataChanged(final String title, final List<Product> productList, final boolean isHasNextPage) {
            if (getBaseActivity() != null) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity since this was posted.
                        if (getBaseActivity() == null) {
                            return;
                        }

                        if (productList != null && productList.size() > 0) {

                            // Several products open the paged list. Exactly one product opens its
                            // detail screen.
                            if (productList.size() > 1) {
                                getBaseActivity().dismissWaitingDialog();

                                showContent(ProductsListFragment.newInstance(productList, lastHandle, title, isHasNextPage));
                            } else {
                                Product product = productList.get(0);
                                ProductContent productContentData = product.getProduct();
                                // A single product without content ends the wait with a message.
                                if (productContentData != null) {
                                    getBaseActivity().dismissWaitingDialog();

                                    showContent(ProductFragment.newInstance(productContentData));
                                } else {
                                    dismissWaitingDialog();
                                    showInformationDialog(getString(R.string.something_wrong));
                                }
                            }
                        } else {
                            // A product or collection the shop does not have, or an empty one.
                            dismissWaitingDialog();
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
    };

    /**
     * Only the first returned page is shown. No page, or one without content, ends the wait with a
     * message.
     */
    protected CallbackPageListener callbackPageListener = new CallbackPageListener() {
        @Override
        public void notifyPageDataChanged(final List<Page> pageList) {
            if (getBaseActivity() != null) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getBaseActivity() == null) {
                            return;
                        }
                        if (pageList != null && pageList.size() > 0) {
                            Page page = pageList.get(0);
                            Page.PageContent pageContent = page.getPage();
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
    };

    @Override
    public void onProductUrl(String url) {
        showWaitingDialog(getString(R.string.waiting_notification));
        // Product links do not update lastHandle, so it keeps the last collection handle.
        GraphClientManager.getInstance().getProductByHandle(url, callbackProductsPaginationListener);
    }

    @Override
    public void onCollectionUrl(String url) {
        showWaitingDialog(getString(R.string.waiting_notification));
        lastHandle = url;
        GraphClientManager.getInstance().getProductsByCollectionHandle(url, callbackProductsPaginationListener);
    }

    @Override
    public void onPageUrl(String url) {
        showWaitingDialog(getString(R.string.waiting_notification));
        // Strips every non-digit, keeping only the numeric page id. For example, "pages/123"
        // becomes "123".
        EasyMobileApi.getInstance().getPage(generatePageUrl(url.replaceAll("\\D+", "")), callbackPageListener);
    }

    /**
     * Builds the page URL as the formatted root with the shop domain, then the admin path, pages
     * path, page id and JSON suffix, all taken from string resources.
     */
    private String generatePageUrl(String pageId) {
        return String.format(getResources().getString(R.string.web_path_root), EasyMobileConfigurator.getConfiguration().getShopDomain()) +
                    getResources().getString(R.string.web_path_admin) +
                        getResources().getString(R.string.web_path_pages) +
                            pageId +
                                getResources().getString(R.string.web_path_json);
    }
}
