/*
 * Shows notifications in a RecyclerView with a two-step delete. A row is first marked pending,
 * which redraws it as a red strip with delete and undo buttons, and is then either removed or
 * restored. itemsPendingRemoval holds the marked notifications; isPendingRemoval and every bind
 * check it to choose between the pending and the normal look. Deletion flags the notification,
 * drops it from both lists and hands it to the listener, and row taps go to the listener as the
 * clicked view.
 */
package com.weldevio.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.model.notificationsresponse.Notification;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.DateUtils;
import com.weldevio.util.Storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private List<Notification> notifications;
    private OnNotificationsItemClickListener listener;
    private List<Notification> itemsPendingRemoval;
    /**
     * Shop settings are read once in the constructor, so normal rows keep the colors that were set
     * when the adapter was built.
     */
    private ShopSettings settings;

    public NotificationsAdapter(List<Notification> notifications, OnNotificationsItemClickListener listener) {
        this.notifications = notifications;
        this.listener = listener;
        itemsPendingRemoval = new ArrayList<>();
        settings = Storage.getInstance().getShopSettings();
    }

    public void updateList(List<Notification> notifications) {
        // Swaps in the new list by reference. Marks in itemsPendingRemoval are kept, so a
        // notification still counts as pending if it matches one already marked.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    /**
     * Marks the notification at the position only once; a second call for an already marked item
     * does nothing and does not redraw.
     */
    public void pendingRemoval(int position) {
        Notification notification = notifications.get(position);
        if (!itemsPendingRemoval.contains(notification)) {
            itemsPendingRemoval.add(notification);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
        }
    }

    public boolean isPendingRemoval(int position) {
        Notification notification = notifications.get(position);
        return itemsPendingRemoval.contains(notification);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_notification;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is the layout resource id, so it is inflated directly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        setRowListener(itemView);
        return new ViewHolder(itemView);

    }

    /**
     * Set once per created view, so the listener survives recycling. It receives the row view, not
     * a position, and the receiver must work out which notification that row shows.
     */
    private void setRowListener(View rowView) {

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (listener != null) {
                    listener.onNotificationClick(view);
                }

            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Notification notification = notifications.get(position);

        // Recycled rows may come from either state, so each branch sets the visibility, background
        // and button listeners again.
        if (itemsPendingRemoval.contains(notification)) {

            holder.itemView.setBackgroundColor(Color.RED);
            holder.itemLayout.setVisibility(View.INVISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler holds this notification object, not its position, so it removes
                    // the right item even if rows have shifted. The whole list is rebound because
                    // later rows move up.
                    notification.setIsDeleted(true);
                    itemsPendingRemoval.remove(notification);
                    notifications.remove(notification);
                    if (listener != null) {
                        listener.onUpdateNotifications(notification);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.undo.setVisibility(View.VISIBLE);
            holder.undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemsPendingRemoval.remove(notification);
                    // this will rebind the row in "normal" state
                    notifyItemChanged(position);
                }
            });

        } else {

            String title = null;
            String message = null;
            String strDate = null;
            if (notification.getContents() != null) {
                title = notification.getContents().getEn();
            }
            if (notification.getData() != null) {
                message = notification.getData().getText();
            }
            // queuedAt is in seconds and Date needs milliseconds, so a value of 90 becomes 90000
            // ms. A zero or negative result leaves strDate null, so the date view is blank.
            long uDate = notification.getQueuedAt() * 1000L;
            if (uDate > 0) {
                Date date = new Date(uDate);
                strDate = DateUtils.getDate(date);
            }

            holder.title.setText(title);
            holder.title.setTextColor(Color.parseColor(settings.getBodyTextColor()));
            holder.date.setText(strDate);
            holder.date.setTextColor(Color.parseColor(settings.getBodyTextSecondaryColor()));
            holder.message.setText(message);
            // The red dot shows only for notifications not yet read.
            holder.redLabel.setVisibility(notification.isIsReaded() ? View.INVISIBLE : View.VISIBLE);
            holder.redLabel.setBackground(getDynamicDrawable(settings.getBodyActiveTextColor()));
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundColor(Color.parseColor(settings.getBodySecondaryColor()));
            // Clearing the button listeners keeps a recycled row from acting on a notification it
            // showed before.
            holder.delete.setVisibility(View.GONE);
            holder.delete.setOnClickListener(null);
            holder.undo.setVisibility(View.GONE);
            holder.undo.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView message;
        public ImageView redLabel;
        public Button delete;
        public Button undo;
        public LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            date = (TextView) itemView.findViewById(R.id.text_date);
            message = (TextView) itemView.findViewById(R.id.text_message);
            redLabel = (ImageView) itemView.findViewById(R.id.image_red_label);
            delete = (Button) itemView.findViewById(R.id.delete_button);
            undo = (Button) itemView.findViewById(R.id.undo_button);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item_layout);
        }
    }

    public interface OnNotificationsItemClickListener {

        void onUpdateNotifications(Notification notification);
        void onNotificationClick(View v);
    }

    /**
     * Builds a new oval filled with the parsed color on each bind; Color.parseColor throws on a
     * string it cannot parse.
     */
    private Drawable getDynamicDrawable(String hexColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setCornerRadius(6);
        drawable.setColor(Color.parseColor(hexColor));
        return drawable;
    }
}
