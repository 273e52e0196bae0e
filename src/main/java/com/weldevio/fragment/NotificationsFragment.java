/*
 * Lists the notifications the DAO reports as current, with an empty-state text when there are
 * none. It opens a detail screen for a tapped row or for a pending push. Swiping a row only marks
 * it pending removal in the adapter. onUpdateNotifications then flags the matching stored rows
 * deleted, rewrites the table, tells the host activity and rechecks the empty state. Between
 * onStart and onStop the fragment is registered with EasyMobileApi, and
 * notifyNotificationsContentChanged reloads the list from the DAO. onStart also hands the fragment
 * to TabActivity as its push handler.
 */
package com.weldevio.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.activity.TabActivity;
import com.weldevio.adapter.NotificationsAdapter;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.CallbackOpenedFromPush;
import com.weldevio.dao.NotificationDao;
import com.weldevio.dao.base.DataBaseHelper;
import com.weldevio.model.notificationsresponse.Notification;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.network.EasyMobileApi;
import com.weldevio.util.Storage;

import java.util.List;

/**
 * Notifications section
 */
public class NotificationsFragment extends BaseFragment implements
        NotificationsAdapter.OnNotificationsItemClickListener, CallbackListener, CallbackOpenedFromPush {

    private ShopSettings settings;
    private RecyclerView recyclerView;
    private TextView emptyNotifications;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationsAdapter adapter;
    /**
     * Indexed by adapter positions in onNotificationClick, so it must match the rows the adapter
     * shows. notifyNotificationsContentChanged refreshes both together.
     */
    private List<Notification> notifications;
    private CallbackListener callbackListener;

    /**
     * Create fragment
     */
    public static Fragment newInstance() {

        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView textView) {

        textView.setText(R.string.menu_tab_notifications);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_notifications;
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {

        settings = Storage.getInstance().getShopSettings();
        emptyNotifications = view.findViewById(R.id.empty_NotificationsFragment);
        recyclerView = view.findViewById(R.id.recyclerView_NotificationsFragment);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {

        emptyNotifications.setTextColor(Color.parseColor(settings.getBodyTextColor()));
        notifications = NotificationDao.getInstance().getActualNotifications();
        adapter = new NotificationsAdapter(notifications, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        checkForEmptyNotifications();
    }

    /**
     * Switches between the list and the empty text by the adapter's count, so it must run only
     * after the adapter exists.
     */
    public void checkForEmptyNotifications() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyNotifications.setVisibility(View.GONE);
            // Push handling runs only when rows are listed. It runs again after every reload or
            // update that leaves rows.
            openedFromPush();
        }
    }

    @Override
    public void openedFromPush() {
        if (getContext() instanceof TabActivity) {
            String pushId = ((TabActivity) getContext()).getPushId();
            if (pushId != null) {
                showContent(NotificationDetailFragment.newInstance(pushId));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallbackListener) {
            callbackListener = (CallbackListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNotificationClick(View v) {

        // Rows pending removal, or without a position while the list changes, are not opened.
        int position = recyclerView.getChildAdapterPosition(v);

        if (position != RecyclerView.NO_POSITION && !adapter.isPendingRemoval(position)) {
            String notificationId = notifications.get(position).getId();
            showContent(NotificationDetailFragment.newInstance(notificationId));
        }
    }

    /**
     * Open last received notification
     */
    public void openLastNotification() {

        // Opens the first entry of the current list, so the list must not be empty.
        showContent(NotificationDetailFragment.newInstance(notifications.get(0).getId()));
    }

    @Override
    public void onUpdateNotifications(Notification notification) {
        // The full table is loaded because it is cleared and rewritten below. Matching uses
        // Notification.equals, so every equal row is flagged.
        List<Notification> allNotifications = NotificationDao.getInstance().getAllNotifications();

        for (Notification current : allNotifications) {
            if (current.equals(notification)) {
                current.setIsDeleted(true);
            }
        }

        DataBaseHelper.getDataBaseHelper().clearTable(Notification.class);
        NotificationDao.getInstance().createOrUpdate(allNotifications);

        if (callbackListener != null) {
            callbackListener.notifyNotificationsContentChanged();
        }

        checkForEmptyNotifications();

    }

    /**
     * Drag flags are 0, so rows cannot be moved; they can be swiped left or right.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        Drawable backgroundRight;
        Drawable backgroundLeft;
        Drawable xMark;
        int xMarkMargin;
        // The drawables are built on the first draw, when getActivity can supply resources, and
        // are reused after that.
        boolean initiated;

        private void init() {
            backgroundRight = new ColorDrawable(Color.RED);
            backgroundLeft = new ColorDrawable(Color.RED);
            xMark = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_24dp);
            xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            xMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            initiated = true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // A row already pending removal cannot be swiped again.
            if (adapter.isPendingRemoval(position)) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

            int swipedPosition = viewHolder.getAdapterPosition();
            // The swipe only marks the row pending in the adapter; stored notifications change in
            // onUpdateNotifications, not here.
            adapter.pendingRemoval(swipedPosition);

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            View itemView = viewHolder.itemView;

            // Rows with no adapter position, such as rows being removed, get no background.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            if (!initiated) {
                init();
            }

            // dX is negative on a left swipe, so this rectangle spans the strip uncovered at the
            // right. For a row from 0 to 1000 and a dX of −200, it covers 800 to 1000. On a right
            // swipe its left edge lies past its right edge and nothing shows.
            backgroundRight.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            backgroundRight.draw(c);

            // This is the mirror case: a right swipe with a dX of 150 fills 0 to 150, while a left
            // swipe gives an empty rectangle.
            backgroundLeft.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
            backgroundLeft.draw(c);

            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = xMark.getIntrinsicWidth();
            int intrinsicHeight = xMark.getIntrinsicHeight();

            // The cross sits xMarkMargin in from the right edge and is centred vertically,
            // whichever way the row moves. A 120 px row with a 48 px icon gets a top offset of 36.
            int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
            int xMarkRight = itemView.getRight() - xMarkMargin;
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
            xMark.draw(c);

            // The default call then shifts the row by dX. ItemTouchHelper draws before the rows,
            // so the row covers these shapes except where it has moved away.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so API callbacks reach this fragment only between onStart
        // and onStop.
        EasyMobileApi.getInstance().addCallbackListener(this);
        if (getActivity() instanceof TabActivity) {
            ((TabActivity) getActivity()).setCallbackOpenedFromPush(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyMobileApi.getInstance().removeCallbackListener(this);
    }

    @Override
    public void notifyNotificationsContentChanged() {
        // Reloads from the DAO instead of reusing the adapter's data, then rechecks the empty
        // state.
        notifications = NotificationDao.getInstance().getActualNotifications();
        adapter.updateList(notifications);
        checkForEmptyNotifications();
    }

    @Override
    public void successNotifyDataChanged() {
    }

    @Override
    public void errorNotifyDataChanged() {
    }
}
