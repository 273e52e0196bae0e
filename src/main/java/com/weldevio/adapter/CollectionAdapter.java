/*
 * Shows shop collections in a RecyclerView as either list rows or grid cards, and passes a tap on
 * a collection to a listener. The isSwitchView flag picks one view type for every row.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder styles the row, loads its
 * image with Picasso and attaches the click. On a tap, handleClick asks the listener either to
 * open nested collections or to list the collection's products by handle.
 */
package com.weldevio.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.model.shopSettings.Collection;
import com.weldevio.util.Storage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    private static final int LIST = 0;
    private static final int GRID = 1;
    /**
     * Holds the list given to the constructor, not a copy, so updateCollections also changes the
     * caller's list.
     */
    private ArrayList<Collection> itemList = new ArrayList<>();
    /**
     * True selects the list layout and false the grid layout; the adapter starts in list mode.
     */
    private boolean isSwitchView = true;
    private final int bodySecondaryColor;
    private CollectionClickListener listener;

    public CollectionAdapter(ArrayList<Collection> itemList, String color, CollectionClickListener listener) {
        this.itemList = itemList;
        this.bodySecondaryColor = Color.parseColor(color);
        this.listener = listener;
    }

    /**
     * Only stores the flag; rows already on screen keep their layout until the adapter is told to
     * refresh, for example by notifyDataSetChanged.
     */
    public void setSwitchView(boolean switchView) {
        isSwitchView = switchView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == LIST) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collection_list, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collection_grid, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Grid rows take the tap on the card, color it from the constructor's color and use the
        // shop's body text color for the title; list rows take the tap on the frame layout and use
        // white title text.
        if (!isSwitchView) {
            holder.collectionGridCardView.setBackgroundColor(bodySecondaryColor);
            // The lambda keeps the position from this bind, so a click reports the index the row
            // had when it was last bound.
            holder.collectionGridCardView.setOnClickListener(view -> handleClick(position));
            holder.collectionTitleTextView.setTextColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()));
        } else {
            holder.collectionFrameLayout.setOnClickListener(view -> handleClick(position));
            holder.collectionTitleTextView.setTextColor(Color.WHITE);
        }

        // With an image, its src URL is loaded and the offline drawable is shown on error; without
        // one, the no-image drawable is shown.
        if (itemList.get(position).getImage() != null) {
            Picasso.with(holder.collectionPhotoImageView.getContext())
                    .load(itemList.get(position).getImage().getSrc())
                    .error(R.drawable.product_offline_cell)
                    .into(holder.collectionPhotoImageView);
        } else {
            Picasso.with(holder.collectionPhotoImageView.getContext())
                    .load(R.drawable.no_product_image)
                    .into(holder.collectionPhotoImageView);
        }
        holder.collectionTitleTextView.setText(itemList.get(position).getTitle());

    }

    /**
     * Does nothing without a listener. A non-empty nested list is handed on with the title and
     * index; a null or empty one means the listener gets the handle to fetch products.
     */
    private void handleClick(int position) {
        if (listener != null) {
            if (itemList.get(position).getCollections() != null &&
                    !itemList.get(position).getCollections().isEmpty()) {
                listener.getInnerCollection(itemList.get(position).getCollections(),
                        itemList.get(position).getTitle(),position);
            } else {
                listener.getProductsList(itemList.get(position).getHandle(),
                        itemList.get(position).getTitle());
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        return isSwitchView ? LIST : GRID;

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * A null or empty input leaves the current items untouched; otherwise the contents are
     * replaced in place and all rows are rebound.
     */
    public void updateCollections(List<Collection> datas) {
        if (datas == null || datas.size() == 0)
            return;
        if (itemList != null) {
            itemList.clear();
            itemList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView collectionPhotoImageView;
        private final TextView collectionTitleTextView;
        private final CardView collectionGridCardView;
        private final FrameLayout collectionFrameLayout;

        public ViewHolder(View v) {
            super(v);
            collectionPhotoImageView = (ImageView) v.findViewById(R.id.collection_photo);
            collectionTitleTextView = (TextView) v.findViewById(R.id.collection_title);
            collectionGridCardView = (CardView) v.findViewById(R.id.card_view);
            collectionFrameLayout = (FrameLayout)v.findViewById(R.id.frame_layout);
        }

    }

    public interface CollectionClickListener {
        void getProductsList(String handle, String title);

        void getInnerCollection(List<Collection> collection, String title, int position);
    }
}
