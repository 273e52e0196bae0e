/*
 * Renders one product for purchase and adds the chosen variant to the stored cart. The selected
 * variant index and the quantity feed every price, option and button label. The index changes when
 * the user picks a variant in the dialog or swipes to a photo tied to a variant. The details
 * action flips the photo pager over to a web view that shows the product's HTML body, and the two
 * must never be visible together. Lifecycle order matters: views are bound in attachFragmentViews,
 * then initFragmentViews styles them, loads the first variant and queues the HTML load.
 */
package com.weldevio.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.activity.BaseActivity;
import com.weldevio.activity.TabActivity;
import com.weldevio.adapter.ProductCarouselAdapter;
import com.weldevio.custom.OnCartButtonListener;
import com.weldevio.custom.OnVariantSelected;
import com.weldevio.custom.ProductPhotosViewPager;
import com.weldevio.custom.ShopifyWebView;
import com.weldevio.dialog.ProductVariantDialog;
import com.weldevio.model.cart.Cart;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.enums.TabTag;
import com.weldevio.model.product.Image;
import com.weldevio.model.product.Option;
import com.weldevio.model.product.ProductContent;
import com.weldevio.model.product.Variant;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.CurrencyFormatter;
import com.weldevio.util.Storage;
import com.shopify.graphql.support.ID;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Shows one product: a photo carousel that flips to an HTML details page, the selected variant's
 * options and prices, a quantity stepper and an add-to-cart button. variantNumber and
 * quantity drive everything shown.
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener, OnVariantSelected, BaseActivity.OnDetailsClickListener {

    private Button toCart;
    private ProductPhotosViewPager viewPager;
    private ProductCarouselAdapter viewPagerAdapter;
    private CirclePageIndicator circlePageIndicator;
    private ProductContent product;
    private ImageView plusProduct, minusProduct;
    private TextView price, compareAtPrice, countProduct, option1Value, option1Title, option2Value,
            option2Title,
            option3Value,
            option3Title;

    private ShopifyWebView productDetails;

    /**
     * Kept on the fragment instance rather than in the view, so a rebuilt view reopens on
     * whichever face was last shown.
     */
    private boolean isDetailsShow = false;
    /**
     * True while a flip is running; onDetailsClick ignores new requests until the delayed swap
     * clears it.
     */
    private boolean isAnimationGo = false;
    private boolean isToCartClicked = false;

    private boolean isVariantDialogOpened = false;
    /**
     * Starts as an unshown instance, so the isVisible check in onClick has an object to call
     * before any dialog has been opened.
     */
    private ProductVariantDialog dialog = new ProductVariantDialog();

    private LinearLayout option1, option2, option3, currentVariantBlock, priceQuantityBlock;

    private ShopSettings settings;
    private OnCartButtonListener cartListener;

    /**
     * Starts at 1 and the minus button never lowers it below 1; there is no upper limit.
     */
    private int quantity = 1;
    /**
     * Index into product.getVariants(). Every price, option and cart read uses
     * get(variantNumber), so it must stay within the list.
     */
    private int variantNumber = 0;

    /**
     * The charset appears here and again as the separate encoding argument to loadDataWithBaseURL.
     */
    private static final String MIME_TYPE = "text/html; charset=utf-8;";
    private static final String ENCODING = "utf-8";
    /**
     * Bundle keys carry the class name as a prefix so they cannot clash with keys written by the
     * base classes.
     */
    private static final String PRODUCT_KEY = "com.weldevio.fragment.ProductFragment.PRODUCT_KEY";
    private static final String VARIANT_NUMBER_KEY = "com.weldevio.fragment.ProductFragment.VARIANT_NUMBER_KEY";

    public static Fragment newInstance(ProductContent product) {
        ProductFragment productFragment = new ProductFragment();
        // The product is set on the field, not in fragment arguments, so after the system
        // recreates the fragment only onSaveInstanceState brings it back; variantNumber stays 0,
        // so the product needs at least one variant.
        productFragment.product = product;
        return productFragment;
    }

    /**
     * The variant index is stored as given, with no range check; an index past the variant list
     * fails on the first get(variantNumber).
     */
    public static Fragment newInstance(ProductContent product, int variant) {
        ProductFragment productFragment = new ProductFragment();
        productFragment.product = product;
        productFragment.variantNumber = variant;
        return productFragment;
    }

    /**
     * A fragment that the system recreates gets its product and variant back from the saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable(PRODUCT_KEY);
            variantNumber = savedInstanceState.getInt(VARIANT_NUMBER_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PRODUCT_KEY, product);
        outState.putInt(VARIANT_NUMBER_KEY, variantNumber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for the activity's details action and keeps the host as the cart listener only
        // when it implements each interface; onDetach removes the details registration again.
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.setDetailsClicklistener(this);
        }
        if (context instanceof OnCartButtonListener) {
            cartListener = (OnCartButtonListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getBaseActivity() != null) {
            getBaseActivity().setDetailsClicklistener(null);
        }
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView title) {
        setHomeButtonEnable(actionBar);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the details action only while this fragment is in front; it assumes the menu for
        // this screen contains action_details.
        menu.findItem(R.id.action_details).setVisible(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_product;
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.attachFragmentViews(view, savedInstanceState);
        viewPager = (ProductPhotosViewPager) view.findViewById(R.id.viewPager_productFragment);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator_productFragment);
        toCart = (Button) view.findViewById(R.id.toCart_productFragment);
        plusProduct = (ImageView) view.findViewById(R.id.plusProduct_productFragment);
        minusProduct = (ImageView) view.findViewById(R.id.minusProduct_productFragment);
        price = (TextView) view.findViewById(R.id.price_productFragment);
        compareAtPrice = (TextView) view.findViewById(R.id.compareAtPrice_productFragment);
        countProduct = (TextView) view.findViewById(R.id.productCount_productFragment);
        productDetails = (ShopifyWebView) view.findViewById(R.id.webView_productFragment);
        option1 = (LinearLayout) view.findViewById(R.id.option1_productFragment);
        option2 = (LinearLayout) view.findViewById(R.id.option2_productFragment);
        option3 = (LinearLayout) view.findViewById(R.id.option3_productFragment);
        option1Value = (TextView) view.findViewById(R.id.option1Value_productFragment);
        option1Title = (TextView) view.findViewById(R.id.option1Title_productFragment);
        option2Value = (TextView) view.findViewById(R.id.option2Value_productFragment);
        option2Title = (TextView) view.findViewById(R.id.option2Title_productFragment);
        option3Value = (TextView) view.findViewById(R.id.option3Value_productFragment);
        option3Title = (TextView) view.findViewById(R.id.option3Title_productFragment);
        currentVariantBlock = (LinearLayout) view.findViewById(R.id.currentSize_productFragment);
        priceQuantityBlock = (LinearLayout) view.findViewById(R.id.priceQuantity_productFragment);

        // Colors are read once here, and setUISettings and initFragmentViews use them later, so
        // they must be loaded before those run.
        settings = Storage.getInstance().getShopSettings();
        // Registers again on every view creation, so a rebuilt view still gets the details action
        // even if another screen took the registration in the meantime.
        setOnDetailsClickListener();
    }

    private void setOnDetailsClickListener() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.setDetailsClicklistener(this);
        }
    }

    public void setViewPager() {
        // One page per product image, in list order, so a pager position is also an index into
        // product.getImages().
        viewPagerAdapter = new ProductCarouselAdapter(product.getImages());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        circlePageIndicator.setViewPager(viewPager);
    }

    /**
     * Swiping to an image selects the first variant whose imageId equals that image's ID. Images
     * without an ID, with no matching variant, or already the selected variant's image (the pager
     * moved to it for that variant) leave the selection unchanged.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page positions match image indices because the adapter is built from the same list.
            ID imageID = product.getImages().get(position).imageID;
            if (imageID != null && !imageID.equals(product.getVariants().get(variantNumber).imageId)) {
                for (int i = 0; i < product.getVariants().size(); i++) {
                    ID variantImageID = product.getVariants().get(i).imageId;
                    if (variantImageID != null) {
                        if (imageID.equals(variantImageID)) {
                            // Sets variantNumber to the matching variant, then updates options,
                            // prices and the button without moving the pager, since it is already
                            // on that image.
                            variantNumber = product.getVariants().indexOf(product.getVariants().get(i));
                            changeContentVariant();
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Order matters here. Colors are applied before content, and setViewPager runs before
     * changeViewPagerVariantImage so setCurrentItem has an adapter. The page listener is already
     * attached, so moving to the variant's image also runs onPageSelected, which keeps the variant.
     */
    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {
        super.initFragmentViews(savedInstanceState);
        setUISettings();
        // Shows the current quantity, 1 on first display, before any stepper tap.
        countProduct.setText(quantity + "");
        toCart.setOnClickListener(this);
        plusProduct.setColorFilter(Color.parseColor(settings.getBodyTextSecondaryColor()));
        plusProduct.setOnClickListener(this);
        minusProduct.setColorFilter(Color.parseColor(settings.getBodyTextSecondaryColor()));
        minusProduct.setOnClickListener(this);
        currentVariantBlock.setOnClickListener(this);

        // With zero or one variant there is nothing to choose, so the picker block is removed.
        if (product.getVariants().size() <= 1) {
            currentVariantBlock.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the indicator's space in the layout when only one image
        // exists.
        if (product.getImages().size() <= 1) {
            circlePageIndicator.setVisibility(View.INVISIBLE);
        }

        // A view rebuilt while details were showing opens straight on the web view, with no flip.
        if (isDetailsShow) {
            viewPager.setVisibility(View.GONE);
            circlePageIndicator.setVisibility(View.GONE);
            productDetails.setVisibility(View.VISIBLE);
        } else {
            productDetails.setVisibility(View.GONE);
        }

        changeActionBarTitle(product.getTitle());

        setViewPager();

        changeContentVariant();

        changeViewPagerVariantImage();

        productDetails.setShopifyListener(this);
        productDetails.setWebChromeClient(new WebChromeClient());
        productDetails.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-Shopify web views return false, which lets the WebView load the URL itself;
                // otherwise ShopifyWebView decides.
                boolean isShouldOverrideUrlLoading = false;
                if (view instanceof ShopifyWebView) {
                    isShouldOverrideUrlLoading = ((ShopifyWebView) view)
                            .shouldOverrideUrlLoading(url);
                }

                return isShouldOverrideUrlLoading;
            }
        });

        WebSettings webSettings = productDetails.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Deferred with post, so the HTML loads after the rest of this setup has finished; the
        // shop's style string is placed before the body so its styles apply to it, and relative
        // links resolve against the configured base URL.
        productDetails.post(new Runnable() {
            @Override
            public void run() {
                productDetails.loadDataWithBaseURL(
                        EasyMobileConfigurator.getConfiguration().getBASE_URL_WEBVIEW(),
                        Storage.getInstance().getShopSettings().getWebviewStyle() + product.getBodyHtml(),
                        MIME_TYPE, ENCODING, "");
            }
        });

        // Clears a cart-tap flag that may be left from an earlier view, so the button works again.
        isToCartClicked = false;
    }

    private void setOptions() {
        List<Option> options = product.getOptions();
        // Each product option is routed by its position field (1, 2 or 3) to the matching row, and
        // it reads option1/2/3 of the selected variant; any other position is skipped. Rows are
        // only made visible here and never hidden.
        for (int i = 0; i < options.size(); i++) {
            switch (options.get(i).getPosition()) {
                case 1:
                    option1.setVisibility(View.VISIBLE);
                    option1Title.setText(options.get(i).getName());
                    option1Value.setText(product.getVariants().get(variantNumber).getOption1());
                    break;
                case 2:
                    option2.setVisibility(View.VISIBLE);
                    option2Title.setText(options.get(i).getName());
                    option2Value.setText(product.getVariants().get(variantNumber).getOption2());
                    break;
                case 3:
                    option3.setVisibility(View.VISIBLE);
                    option3Title.setText(options.get(i).getName());
                    option3Value.setText(product.getVariants().get(variantNumber).getOption3());
                    break;
            }
        }
    }

    public void setUISettings() {
        // Every value passed to Color.parseColor must be a color string it accepts, for example
        // "#FF0000", or it throws IllegalArgumentException.
        toCart.setBackground(getDynamicDrawable(settings.getButtonBackgroundColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStateListAnimator exists only from API 21; passing null removes the pressed-state
            // elevation animation so the custom background looks flat.
            toCart.setStateListAnimator(null);
        }
        toCart.setTextColor(Color.parseColor(settings.getButtonTextColor()));
        productDetails.setBackgroundColor(Color.parseColor(settings.getBodySecondaryColor()));
        countProduct.setTextColor(Color.parseColor(settings.getBodyTextColor()));
        price.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
        compareAtPrice.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
        circlePageIndicator.setFillColor(Color.parseColor(settings.getButtonBackgroundColor()));
        option1Value.setTextColor(Color.parseColor(settings.getBodyTextColor()));
        option2Value.setTextColor(Color.parseColor(settings.getBodyTextColor()));
        option3Value.setTextColor(Color.parseColor(settings.getBodyTextColor()));
    }

    public void setCompareAtPriceStrikeTextDecoration(String compare) {
        // The span covers the whole string, from 0 to its length, so the entire old price is
        // struck through.
        SpannableString styledString = new SpannableString(compare);
        styledString.setSpan(new StrikethroughSpan(), 0, compare.length(), 0);
        compareAtPrice.setText(styledString);
    }

    private void changeViewPagerVariantImage() {
        // Moves the pager to the first image whose ID equals the variant's image ID; images with a
        // null or empty ID are skipped. If the page actually changes, onPageSelected runs but
        // takes no action, because the image already belongs to the selected variant.
        ID variantImageID = product.getVariants().get(variantNumber).imageId;
        if (variantImageID != null) {
            for (int i = 0; i < product.getImages().size(); i++) {
                Image image = product.getImages().get(i);
                if (image.imageID != null && !image.imageID.toString().isEmpty()) {
                    if (variantImageID.equals(image.imageID)) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    private void changeContentVariant() {
        setOptions();

        // The compare-at price is shown only when the variant has one and is scaled by quantity
        // like the main price; for example "30.00" with quantity 2 is shown as 60.0 formatted and
        // struck through.
        if (product.getVariants().get(variantNumber).getCompareAtPrice() != null) {
            compareAtPrice.setVisibility(View.VISIBLE);
            setCompareAtPriceStrikeTextDecoration(CurrencyFormatter.getFormattedString(
                    EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                    Double.parseDouble(product.getVariants().get(variantNumber).getCompareAtPrice()) * quantity));
        } else {
            compareAtPrice.setVisibility(View.GONE);
        }

        // Prices arrive as strings and must parse as doubles; for example "19.99" with quantity 3
        // gives 59.97, which CurrencyFormatter formats with the configured money format.
        price.setText(CurrencyFormatter.getFormattedString(
                EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                Double.parseDouble(product.getVariants().get(variantNumber).getPrice()) * quantity));

        // An unavailable variant turns the button into an out-of-stock label and hides price and
        // quantity while keeping their space; onClick then refuses the add.
        if (!product.getVariants().get(variantNumber).isAvailableForSale()) {
            toCart.setText(getResources().getString(R.string.product_fragment_out_of_stock));
            priceQuantityBlock.setVisibility(View.INVISIBLE);
        } else {
            priceQuantityBlock.setVisibility(View.VISIBLE);
            toCart.setText(getResources().getString(R.string.product_fragment_tocart_button));
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toCart_productFragment) {
            // isToCartClicked keeps repeated taps from adding the same item twice. It must be
            // cleared on every exit, including the out-of-stock return.
            if (!isToCartClicked) {
                isToCartClicked = true;
                if (!product.getVariants().get(variantNumber).isAvailableForSale()) {
                    isToCartClicked = false;
                    return;
                }

                // Copies the stored cart entries into a new Cart, adds this variant with the
                // chosen quantity and index, and saves it back, so the stored cart is always
                // written in full.
                Cart cart = new Cart(Storage.getInstance().getCartProducts().getCarts());
                cart.addCart(new CartContent(product, product.getVariants().get(variantNumber), quantity, variantNumber));
                Storage.getInstance().saveCartProducts(cart);

                // The host is cast to TabActivity, so this screen must be hosted by one. The cart
                // badge is updated before the listener is called.
                TabActivity activity = (TabActivity) getActivity();
                if (activity != null) {
                    activity.updateCartLabelIcon();
                    // When the current tab is already the cart, the fragment also goes back after
                    // notifying the listener, so this screen does not stay above the cart.
                    if (activity.getCurrentFragment() != null && activity.getCurrentFragment().getTag() != null
                            && activity.getCurrentFragment().getTag().equals(TabTag.CART.toString())) {
                        cartListener.onCartButtonClicked();
                        onBackPressed();
                    } else {
                        cartListener.onCartButtonClicked();
                    }
                }
                isToCartClicked = false;
            }
        } else if (id == R.id.plusProduct_productFragment) {
            // Pre-increment: quantity is raised before it is shown and used, so going from 1 to 2
            // doubles the price. Availability is not checked here.
            countProduct.setText(String.valueOf(++quantity));
            price.setText(CurrencyFormatter.getFormattedString(
                    EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                    Double.parseDouble(product.getVariants().get(variantNumber).getPrice()) * quantity));
            if (product.getVariants().get(variantNumber).getCompareAtPrice() != null) {
                setCompareAtPriceStrikeTextDecoration(CurrencyFormatter.getFormattedString(
                        EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                        Double.parseDouble(product.getVariants().get(variantNumber).getCompareAtPrice()) * quantity));
            }
        } else if (id == R.id.minusProduct_productFragment) {
            // At quantity 1 the tap does nothing, which keeps the value at 1 or more.
            if (quantity > 1) {
                countProduct.setText(String.valueOf(--quantity));
                price.setText(CurrencyFormatter.getFormattedString(
                        EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                        Double.parseDouble(product.getVariants().get(variantNumber).getPrice()) * quantity));
                if (product.getVariants().get(variantNumber).getCompareAtPrice() != null) {
                    setCompareAtPriceStrikeTextDecoration(CurrencyFormatter.getFormattedString(
                            EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                            Double.parseDouble(product.getVariants().get(variantNumber).getCompareAtPrice()) * quantity));
                }
            }
        } else if (id == R.id.currentSize_productFragment) {
            // Blocks a second dialog only while the first is still visible; a dialog closed
            // without a selection leaves the flag set, but the isVisible check lets a new one
            // open.
            if (isVariantDialogOpened && dialog.isVisible()) {
                return;
            }
            isVariantDialogOpened = true;
            // Each open builds a new dialog with the current variant preselected and this fragment
            // as the callback.
            dialog = ProductVariantDialog.newInstance(product.getVariants(), product.getOptions(), this, product.getVariants().get(variantNumber));
            dialog.show(getFragmentManager(), "Variant Dialog");
        }

    }

    @Override
    public void onVariantSelected(Variant variant, String TAG) {
        isVariantDialogOpened = false;
        // The selection may arrive after this fragment has left its activity, and then
        // getResources and the views must not be touched; the flag is cleared first either way.
        if (isAdded()) {
            // indexOf uses equals, so the returned variant must match an element of this product's
            // variant list.
            variantNumber = product.getVariants().indexOf(variant);
            changeContentVariant();
            // Unlike a swipe, a dialog choice also moves the pager to the new variant's image.
            changeViewPagerVariantImage();
        }
    }

    @Override
    public void onDetailsClick() {
        if (!isAnimationGo) {
            isAnimationGo = true;
            if (!isDetailsShow) {
                // Showing details: the pager and indicator turn from 0 to 180 degrees while the
                // web view turns from -180 to 0, all over 400 ms, so the two faces look like one
                // card flipping.
                ObjectAnimator animation = ObjectAnimator.ofFloat(viewPager, "rotationY", 0.0f, 180f);
                animation.setDuration(400);
                animation.start();

                ObjectAnimator animation2 = ObjectAnimator.ofFloat(productDetails, "rotationY", -180.0f, 0f);
                animation2.setDuration(400);
                animation2.start();

                ObjectAnimator animation3 = ObjectAnimator.ofFloat(circlePageIndicator, "rotationY", 0.0f, 180f);
                animation3.setDuration(400);
                animation3.start();
            } else {
                // Hiding details runs the same rotations in the opposite direction, bringing the
                // pager back from -180 to 0.
                ObjectAnimator animation = ObjectAnimator.ofFloat(viewPager, "rotationY", -180.0f, 0f);
                animation.setDuration(400);
                animation.start();

                ObjectAnimator animation2 = ObjectAnimator.ofFloat(productDetails, "rotationY", 0.0f, 180f);
                animation2.setDuration(400);
                animation2.start();

                ObjectAnimator animation3 = ObjectAnimator.ofFloat(circlePageIndicator, "rotationY", -180.0f, 0f);
                animation3.setDuration(400);
                animation3.start();
            }

            // Swap the visible views halfway through the flip animation
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At 200 ms, half of the 400 ms rotation, the views stand edge-on at 90
                    // degrees, so switching visibility here cannot be seen. The indicator returns
                    // only for more than one image, as in initFragmentViews.
                    if (!isDetailsShow) {
                        viewPager.setVisibility(View.GONE);
                        circlePageIndicator.setVisibility(View.INVISIBLE);
                        productDetails.setVisibility(View.VISIBLE);
                        isDetailsShow = true;
                    } else {
                        viewPager.setVisibility(View.VISIBLE);
                        if (product.getImages().size() > 1) {
                            circlePageIndicator.setVisibility(View.VISIBLE);
                        }
                        productDetails.setVisibility(View.GONE);
                        isDetailsShow = false;
                    }
                    // Cleared only after the swap, so a tap during the flip cannot start a second
                    // animation or toggle isDetailsShow twice.
                    isAnimationGo = false;
                }
            }, 200);
        }
    }
}
