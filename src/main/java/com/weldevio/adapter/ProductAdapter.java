/*
 * Binds a list of products to RecyclerView rows, giving every row either a list or a grid layout
 * depending on one flag. Each row shows the first product image, the title, a formatted current
 * price, a struck-through old price when present, and forwards taps to a listener. Three hex color
 * strings are parsed once in the constructor; the shop settings' active text color is parsed again
 * on every bind. setSwitchView only flips the flag, so rows change layout only after the adapter
 * is notified, for example through updateAdapter.
 */
package com.weldevio.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.R;
import com.weldevio.model.product.Product;
import com.weldevio.model.product.ProductContent;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.CurrencyFormatter;
import com.weldevio.util.Storage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The <b>ProductAdapter</b> class of objects represents a adapter for RecyclerView
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private static final int LIST = 0;
    private static final int GRID = 1;

    /**
     * Fetched once when the adapter is created; onBindViewHolder reads its active text color on
     * each bind.
     */
    private ShopSettings settings = Storage.getInstance().getShopSettings();
    private List<Product> productsList = new ArrayList<>();
    /**
     * True selects the list layout, false the grid layout; starts as list.
     */
    private boolean isSwitchView = true;
    private ProductClickListener listener;

    private final int bodySecondaryColor;
    private final int bodyTextColor;
    private final int bodyHighlightedTextColor;

    public ProductAdapter(
            ArrayList<Product> productsList,
            ProductClickListener listener,
            String bodySecondaryColor,
            String bodyTextColor,
            String bodyHighlightedTextColor) {
        this.productsList = productsList;
        this.listener = listener;
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // color fails construction rather than binding.
        this.bodySecondaryColor = Color.parseColor(bodySecondaryColor);
        this.bodyTextColor = Color.parseColor(bodyTextColor);
        this.bodyHighlightedTextColor = Color.parseColor(bodyHighlightedTextColor);
    }

    /**
     * The <b>setSwitchView</b> method is set true or false detector values
     *
     * @param switchView true or false detector
     */
    public void setSwitchView(boolean switchView) {
        // Does not notify, so call updateAdapter or notifyDataSetChanged afterwards to rebuild
        // visible rows with the new view type.
        isSwitchView = switchView;
    }

    /**
     * Stores the given list itself and redraws every row.
     */
    public void updateAdapter(List<Product> productsList) {
        this.productsList = productsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so a holder inflated under one flag value is never
        // reused for the other type.
        return isSwitchView ? LIST : GRID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == LIST) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products_list, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products_grid, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click lambdas below report this row's product.
        final ProductContent product = productsList.get(position).getProduct();

        /**
         * here we set colors for our view
         */
        if (!isSwitchView) {
            // Grid rows use the card view for background and clicks; list rows use the frame
            // layout and also tint the arrow.
            holder.productGridCardView.setBackgroundColor(bodySecondaryColor);
            holder.productGridCardView.setOnClickListener(view -> listener.productOnClick(product));
        } else {
            holder.productsFrameLayout.setBackgroundColor(bodySecondaryColor);
            // MULTIPLY blends the highlighted color into the arrow drawable.
            holder.productArrow.getDrawable().setColorFilter(bodyHighlightedTextColor, PorterDuff.Mode.MULTIPLY);
            holder.productsFrameLayout.setOnClickListener(view -> listener.productOnClick(product));
        }

        // Only the first image is shown; a null or empty image list loads the bundled placeholder
        // instead. NO_CACHE makes Picasso skip its memory cache on both read and write.
        if (product.getImages() != null && product.getImages().size() > 0) {
            Picasso.with(holder.productPhotoImageView.getContext())
                    .load(product.getImages().get(0).getSrc())
                    .fit()
                    .centerInside()
                    .error(R.drawable.product_offline_cell)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.productPhotoImageView);
        } else {
            Picasso.with(holder.productPhotoImageView.getContext())
                    .load(R.drawable.no_product_image)
                    .fit()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.productPhotoImageView);
        }

        holder.productTitleTextView.setText(product.getTitle());

        // The dollar sign is stripped before parsing, e.g. "$12.50" becomes 12.5 and is then
        // formatted with the configured money format; any other non-numeric text makes parseDouble
        // throw NumberFormatException.
        holder.productPriceTextView.setText(CurrencyFormatter.getFormattedString(EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(), Double.parseDouble(product.getMinPrice().replace("$", ""))));

        if (product.getOldPrice() != null) {
            // Visibility is set in both branches because a recycled holder may still show the
            // previous product's old price.
            holder.productOldPriceTextView.setVisibility(View.VISIBLE);
            SpannableString spanContent = new SpannableString(CurrencyFormatter.getFormattedString(EasyMobileConfigurator.getConfiguration().getMONEY_FORMAT(), Double.parseDouble(product.getOldPrice().replace("$", ""))));
            // The span covers the whole formatted string, so the full old price is struck through.
            spanContent.setSpan(new StrikethroughSpan(), 0, spanContent.length(), 0);
            holder.productOldPriceTextView.setText(spanContent);
        } else {
            holder.productOldPriceTextView.setVisibility(View.GONE);
        }

        // Shown only for products flagged by isFrom, hidden otherwise, again resetting recycled
        // rows.
        if (product.isFrom()) {
            holder.productFromTextView.setVisibility(View.VISIBLE);
        } else {
            holder.productFromTextView.setVisibility(View.GONE);
        }

        // These replace the highlighted color set in the ViewHolder constructor, so in bound rows
        // only the title keeps bodyTextColor.
        holder.productFromTextView.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
        holder.productOldPriceTextView.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
        holder.productPriceTextView.setTextColor(Color.parseColor(settings.getBodyActiveTextColor()));
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    /**
     * Non-static so its constructor can read the adapter's parsed color fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView productPhotoImageView;
        private final TextView productTitleTextView;
        private final TextView productPriceTextView;
        private final TextView productOldPriceTextView;
        private final TextView productFromTextView;
        private final CardView productGridCardView;
        private final FrameLayout productsFrameLayout;
        private final ImageView productArrow;

        public ViewHolder(View itemView) {
            super(itemView);

            productPhotoImageView = (ImageView) itemView.findViewById(R.id.product_photo);
            productTitleTextView = (TextView) itemView.findViewById(R.id.product_title);
            productPriceTextView = (TextView) itemView.findViewById(R.id.product_price);
            productOldPriceTextView = (TextView) itemView.findViewById(R.id.product_old_price);
            productFromTextView = (TextView) itemView.findViewById(R.id.product_from);
            productGridCardView = (CardView) itemView.findViewById(R.id.card_view_product);
            productsFrameLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
            productArrow = (ImageView) itemView.findViewById(R.id.arrow_itemProductsList);

            // Initial colors; onBindViewHolder overrides the first three with the shop's active
            // text color.
            productFromTextView.setTextColor(bodyHighlightedTextColor);
            productOldPriceTextView.setTextColor(bodyHighlightedTextColor);
            productPriceTextView.setTextColor(bodyHighlightedTextColor);
            productTitleTextView.setTextColor(bodyTextColor);
        }
    }

    /**
     * Receives the ProductContent of the tapped row.
     */
    public interface ProductClickListener {
        void productOnClick(ProductContent product);
    }
}
