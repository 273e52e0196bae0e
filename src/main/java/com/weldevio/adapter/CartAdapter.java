/*
 * Feeds a RecyclerView with one row per cart line, followed by a footer row holding the order
 * total and the web and Android Pay checkout buttons. The row kind is decided by position, and the
 * layout resource id doubles as the view type, so onCreateViewHolder inflates it directly. Colors
 * come from the ShopSettings read once at construction. Product-row clicks report the adapter
 * position to an OnItemClickListener, and the footer buttons report a SecureType to an
 * OnSecureClickListener. The static CartFragment.isNotify flag, set by notifyItemChange, lets a
 * changed row rebind without reloading its image.
 */
package com.weldevio.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.fragment.BaseFragment;
import com.weldevio.fragment.CartFragment;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.enums.SecureType;
import com.weldevio.model.product.Image;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.CurrencyFormatter;
import com.weldevio.util.Storage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CartContent> carts;

    /**
     * Taken from Storage once in the constructor; every row is colored from this instance.
     */
    private ShopSettings settings;

    private OnItemClickListener itemListener;

    private OnSecureClickListener secureListener;

    /**
     * Decides whether the footer shows the Android Pay button; it changes only through
     * setAndroidReadyToPay.
     */
    private boolean isReadyToPay;

    public CartAdapter(ArrayList<CartContent> carts, OnItemClickListener itemListener, OnSecureClickListener secureListener) {
        this.carts = carts;
        this.itemListener = itemListener;
        this.secureListener = secureListener;
        this.settings = Storage.getInstance().getShopSettings();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. Three cart lines give four items: positions 0 to
        // 2 are products and 3 is the footer, so a product row's position equals its index in
        // carts.
        return getItemCount() - 1 == position ? R.layout.item_cart_footer : R.layout.item_cart_product;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // viewType is the layout id returned by getItemViewType.
        return viewType == R.layout.item_cart_footer ? new FooterHolder(v) : new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            final ItemHolder h = (ItemHolder) holder;
            final CartContent cart = carts.get(position);
            h.title.setText(cart.getProduct().getTitle());

            // A variant titled "Default Title" hides the variant line; any other title is shown.
            if (cart.getVariant().getTitle().equals("Default Title")) {
                h.variant.setVisibility(View.GONE);
            } else {
                h.variant.setVisibility(View.VISIBLE);
                h.variant.setText(cart.getVariant().getTitle());
            }

            String variantImageUrl = cart.getVariant().getImageIdUrl();
            Image productImageUrl = cart.getProduct().getImage();

            // The image comes from the variant image URL if it is non-empty, else from the product
            // image's src, else a placeholder is shown. No branch runs while CartFragment.isNotify
            // is true, so a row rebound after notifyItemChange keeps its current picture.
            if (variantImageUrl != null && !variantImageUrl.isEmpty() && !CartFragment.isNotify) {
                Picasso.with(h.image.getContext()).load(variantImageUrl)
                        .error(R.drawable.product_offline_cell)
                        .into(h.image);
                CartFragment.isNotify = false;
            } else if (productImageUrl != null && !CartFragment.isNotify) {
                Picasso.with(h.image.getContext()).load(productImageUrl.getSrc())
                        .error(R.drawable.product_offline_cell)
                        .into(h.image);
                CartFragment.isNotify = false;
            } else if (!CartFragment.isNotify) {
                // A line without any image shows the placeholder, not a recycled row's picture.
                Picasso.with(h.image.getContext()).load((String) null)
                        .placeholder(R.drawable.product_offline_cell)
                        .into(h.image);
            }

            // The variant's price string is parsed with Double.parseDouble, which throws on
            // non-numeric text, and formatted with the configured money format.
            h.price.setText(
                    CurrencyFormatter.getFormattedString(EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(),
                            Double.parseDouble(cart.getVariant().getPrice())));
            // The int quantity is joined to an empty string to make text; setText with a bare int
            // would treat it as a string resource id.
            h.productCount.setText(cart.getQuantity() + "");

            // Reset after every product bind, so only the next product bind after notifyItemChange
            // skips the image load.
            CartFragment.isNotify = false;

            h.container.setBackground(BaseFragment.getDynamicDrawable(settings.getBodySecondaryColor()));
            h.title.setTextColor(Color.parseColor(settings.getBodyTextColor()));
            h.productCount.setTextColor(Color.parseColor(settings.getBodyTextColor()));
            h.variant.setTextColor(Color.parseColor(settings.getBodyTextSecondaryColor()));
            h.price.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
            h.line.setBackgroundColor(Color.parseColor(settings.getBodyBackgroundColor()));

            // The three control icons are tinted by multiplying the secondary text color over
            // their drawables.
            h.delete.getDrawable()
                    .setColorFilter(Color.parseColor(settings.getBodyTextSecondaryColor()), PorterDuff.Mode.MULTIPLY);
            h.plus.getDrawable()
                    .setColorFilter(Color.parseColor(settings.getBodyTextSecondaryColor()), PorterDuff.Mode.MULTIPLY);
            h.minus.getDrawable()
                    .setColorFilter(Color.parseColor(settings.getBodyTextSecondaryColor()), PorterDuff.Mode.MULTIPLY);
        } else if (holder instanceof FooterHolder) {
            FooterHolder h = (FooterHolder) holder;
            // The total is recomputed on every footer bind, so quantity changes appear once the
            // footer is rebound.
            h.value.setText(countFinalPrice());

            h.totalFrame.setBackground(BaseFragment.getDynamicDrawable(settings.getBodySecondaryColor()));
            h.secure.setBackground(BaseFragment.getDynamicDrawable(settings.getButtonBackgroundColor()));
            // On API 21 and above, clearing the state list animator removes the default
            // press-elevation animation from both footer buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                h.secure.setStateListAnimator(null);
            }
            h.androidPay.setVisibility(isReadyToPay ? View.VISIBLE : View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                h.androidPay.setStateListAnimator(null);
            }
            h.secure.setTextColor(Color.parseColor(settings.getButtonTextColor()));
            h.title.setTextColor(Color.parseColor(settings.getBodyTextColor()));
            h.value.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
        }
    }

    private String countFinalPrice() {
        // Sums unit price times quantity, skipping null entries. Two units at "10.50" plus one at
        // "4.00" give 25.0 before formatting.
        double price = 0;
        for (CartContent cart : carts) {
            if (cart != null) {
                price += Double.parseDouble(cart.getVariant().getPrice()) * cart.getQuantity();
            }
        }
        return CurrencyFormatter.getFormattedString(EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(), price);
    }

    @Override
    public int getItemCount() {
        // An empty cart shows no rows at all, not even the footer; otherwise one extra item is
        // counted for the footer.
        return carts.size() > 0 ? (carts.size() + 1) : 0;
    }

    public void setAndroidReadyToPay(boolean isReadyToPay) {
        this.isReadyToPay = isReadyToPay;

        // A full refresh rebinds the footer so the Android Pay button's visibility follows the new
        // flag.
        notifyDataSetChanged();
    }

    public void notifyItemChange(int index) {
        // The flag is set before notifying so that the rebind of this row skips reloading its
        // image.
        CartFragment.isNotify = true;

        super.notifyItemChanged(index);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout productDetails, container;
        ImageView image, minus, plus;
        TextView title, variant, price, productCount;
        View line;
        ImageView delete;

        public ItemHolder(View v) {
            super(v);
            productDetails = (LinearLayout) v.findViewById(R.id.productDetails_itemProductCart);
            container = (LinearLayout) v.findViewById(R.id.container_itemCartProduct);
            image = (ImageView) v.findViewById(R.id.image_itemProductCart);
            minus = (ImageView) v.findViewById(R.id.minusProduct_itemCartProduct);
            plus = (ImageView) v.findViewById(R.id.plusProduct_itemCartProduct);
            title = (TextView) v.findViewById(R.id.title_itemCartProduct);
            variant = (TextView) v.findViewById(R.id.variant_itemCartProduct);
            price = (TextView) v.findViewById(R.id.price_itemCartProduct);
            line = v.findViewById(R.id.line_itemCartProduct);
            productCount = (TextView) v.findViewById(R.id.productCount_itemCartProduct);
            delete = (ImageView) v.findViewById(R.id.delete_itemCartProduct);
            delete.setOnClickListener(this);
            productDetails.setOnClickListener(this);
            plus.setOnClickListener(this);
            minus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive while the row has no adapter position, such as during removal or
            // before layout, are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            int id = v.getId();
            // Each control reports the row's current position, which indexes carts because the
            // product rows come before the footer.
            if (id == R.id.delete_itemCartProduct) {
                itemListener.onDeleteClick(getAdapterPosition());
            } else if (id == R.id.productDetails_itemProductCart) {
                itemListener.onItemClick(getAdapterPosition());
            } else if (id == R.id.minusProduct_itemCartProduct) {
                itemListener.onMinusClick(getAdapterPosition());
            } else if (id == R.id.plusProduct_itemCartProduct) {
                itemListener.onPlusClick(getAdapterPosition());
            }
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        TextView title, value;

        FrameLayout totalFrame;

        Button secure;

        ImageView androidPay;

        public FooterHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.totalTitle_footerProductCart);
            value = (TextView) v.findViewById(R.id.totalValue_footerProductCart);
            totalFrame = (FrameLayout) v.findViewById(R.id.totalFrame_footerProductCart);
            secure = (Button) v.findViewById(R.id.secure_footerProductCart);
            androidPay = (ImageView) v.findViewById(R.id.android_pay_footerProductCart);

            // One listener serves both footer buttons. The Android Pay image reports ANDROID and
            // the secure button reports WEB; nothing happens when no secure listener was supplied.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SecureType type;
                    if (view.getId() == R.id.android_pay_footerProductCart) {
                        type = SecureType.ANDROID;
                    } else {
                        type = SecureType.WEB;
                    }
                    if (secureListener != null) {
                        secureListener.onSecureClick(type);
                    }
                }
            };
            secure.setOnClickListener(listener);
            androidPay.setOnClickListener(listener);
        }
    }

    /**
     * Receives product-row actions by adapter position. The adapter never edits carts itself, so
     * the listener has to change the list and then notify the adapter for the change to appear.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onPlusClick(int position);

        void onMinusClick(int position);
    }

    public interface OnSecureClickListener {
        void onSecureClick(SecureType type);
    }
}
