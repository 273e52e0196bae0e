/*
 * Lists the entries of the shop's More menu, drawing entries of type "heading" as section headers
 * and all others as tappable items. getItemViewType returns the layout resource id itself.
 * onCreateViewHolder inflates that id directly and also uses it to choose the holder class. Colors
 * come from the shop settings in Storage on every bind. Only item rows report clicks, through
 * OnMoreItemClickListener with the row's position and title.
 */
package com.weldevio.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.Storage;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ShopSettings.More> mores;
    private OnMoreItemClickListener listener;

    public MoreAdapter(List<ShopSettings.More> more, OnMoreItemClickListener listener) {
        this.mores = more;
        this.listener = listener;
    }


    public interface OnMoreItemClickListener {
        void onMoreClick(int pos, String title);
    }


    /**
     * Registers itself as the container's click listener once, at creation, so the listener stays
     * in place when the row is recycled.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public FrameLayout item;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_more_title);
            item = (FrameLayout) itemView.findViewById(R.id.item_more_container);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // The position is read from the adapter at click time rather than kept from
                // binding, so it matches the current list.
                int pos = getAdapterPosition();
                listener.onMoreClick(pos, mores.get(pos).getTitle());
            }
        }
    }

    public class ItemHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public FrameLayout item;

        public ItemHeaderHolder(View itemView) {
            super(itemView);
            item = (FrameLayout) itemView.findViewById(R.id.item_more_header_container);
            title = (TextView) itemView.findViewById(R.id.item_more_header_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact, case-sensitive string "heading" makes a header; any other type becomes a
        // normal item.
        if (mores.get(position).getType().equals("heading")) {
            return R.layout.item_more_header;
        }
        return R.layout.item_more;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return viewType == R.layout.item_more_header ? new ItemHeaderHolder(itemView) : new ItemHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopSettings.More more = mores.get(position);

        // Headers use the secondary text color on the body background, and items use the body text
        // color on the secondary background. Each color string goes through Color.parseColor,
        // which throws on a value it cannot parse.
        if (holder instanceof ItemHeaderHolder) {
            ((ItemHeaderHolder) holder).title.setText(more.getTitle());
            ((ItemHeaderHolder) holder).title.setTextColor(Color.parseColor(Storage.getInstance().
                    getShopSettings().getBodyTextSecondaryColor()));
            ((ItemHeaderHolder) holder).item.setBackgroundColor(Color.parseColor(Storage.getInstance().
                    getShopSettings().getBodyBackgroundColor()));
        } else {
            ((ItemHolder) holder).title.setText(more.getTitle());
            ((ItemHolder) holder).title.setTextColor(Color.parseColor(Storage.getInstance().
                    getShopSettings().getBodyTextColor()));
            ((ItemHolder) holder).item.setBackgroundColor(Color.parseColor(Storage.getInstance().
                    getShopSettings().getBodySecondaryColor()));
        }

    }

    public ShopSettings.More getItem(int pos) {
        return mores.get(pos);
    }


    @Override
    public int getItemCount() {
        return mores.size();
    }
}
