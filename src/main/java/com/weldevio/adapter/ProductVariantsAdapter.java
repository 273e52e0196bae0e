package com.weldevio.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.util.Storage;

import java.util.ArrayList;

/**
 * The <b>ProductVariantsAdapter</b> is a adapter for RecyclerView
 */
public class ProductVariantsAdapter extends RecyclerView.Adapter<ProductVariantsAdapter.Holder> {
    private ArrayList<String> options;
    /**
     * When this is false the next arrow is hidden on every row, so the flag applies to the whole
     * adapter.
     */
    private boolean isNextEnable;
    private String currentVariant;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The class <b>Holder</b> is a ViewHolder with class View
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View line;
        public LinearLayout item;
        public TextView variant;
        public ImageView isSelected;
        public ImageView nextArrow;

        /**
         * here we find and initialize some views for ViewHolder
         *
         * @param view is variable for view which use this Holder class
         */
        public Holder(View view) {
            super(view);
            line = view.findViewById(R.id.line_itemProductVariant);
            item = (LinearLayout) view.findViewById(R.id.item_itemProductVariant);
            variant = (TextView) view.findViewById(R.id.variant_itemProductVariant);
            isSelected = (ImageView) view.findViewById(R.id.isSelected_itemProductVariant);
            nextArrow = (ImageView) view.findViewById(R.id.nextArrow_itemProductVariant);
            item.setOnClickListener(this);
        }

        /**
         * this method override onClick method
         *
         * @param view is variable for view which use this Holder class
         */
        @Override
        public void onClick(View view) {
            // Clicks are ignored when no listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while a change is pending, and the listener receives
            // that value unchanged.
            if (listener != null) {
                int pos = getAdapterPosition();
                listener.onItemClick(pos);
            }
        }
    }

    /**
     * The constructor <b>ProductVariantsAdapter</b> creates an object of class ProductVariantsAdapter
     * which contain list of options, current variant, listener for click item and boolean for showing the next arrow
     * @param options list of options
     * @param currentVariant current variant
     * @param listener is onItemClickListener for click item
     * @param isNextEnable whether the next arrow is shown
     */
    public ProductVariantsAdapter(ArrayList<String> options, String currentVariant, OnItemClickListener listener, boolean isNextEnable) {
        this.options = options;
        this.listener = listener;
        this.currentVariant = currentVariant;
        this.isNextEnable = isNextEnable;
    }

    /**
     * onCreateViewHolder is override method which created item view
     * @param parent is parent ViewGroup
     * @param viewType is integer viewType
     * @return new Holder viewHolder
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_variant, parent, false);
        return new Holder(v);
    }

    /**
     * onBindViewHolder is override method which something created on already created item
     * here in this method we outputting the data, setting display values or colors or some another
     *
     * @param holder is viewHolder of item
     * @param position is int value of position
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String option = options.get(position);

        // The arrow is only ever hidden here and never shown again, which is consistent because
        // isNextEnable is fixed at construction.
        if (!isNextEnable) {
            holder.nextArrow.setVisibility(View.GONE);
        }

        holder.variant.setText(option);

        // currentVariant must not be null. The match is exact string equality, and INVISIBLE keeps
        // the icon's space so the rows stay aligned.
        if (currentVariant.equals(option)) {
            holder.isSelected.setVisibility(View.VISIBLE);
        } else {
            holder.isSelected.setVisibility(View.INVISIBLE);
        }

        // The color is read from Storage on every bind. Color.parseColor throws if the stored
        // string is not a valid color.
        holder.variant.setTextColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()));
        holder.isSelected.setColorFilter(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()));
    }

    /**
     * getItem method is get value by position in item list
     * @param pos is int position of value which will return
     * @return value at the given position
     */
    public String getItem(int pos) {
        // This throws IndexOutOfBoundsException for a position outside the options list.
        return options.get(pos);
    }

    /**
     * The <b>getItemCount</b> method returns the number of items in list
     *
     * @return number of items in list
     */
    @Override
    public int getItemCount() {
        return options.size();
    }
}
