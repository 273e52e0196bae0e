/*
 * Shows one stored notification's text and queue date in shop colours, and lets the user delete
 * it. newInstance loads every stored notification and keeps the chosen one as an element of that
 * list; styleActionBar may swap both for the one named by a pending push id. Marking it read on
 * display, or deleted from the activity's delete action, changes that element in place. The whole
 * notification table is then rewritten from the list, so the list must hold every stored row.
 * onAttach registers this fragment as the activity's delete listener and onDetach removes it.
 */
package com.weldevio.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.activity.BaseActivity;
import com.weldevio.activity.TabActivity;
import com.weldevio.custom.CallbackListener;
import com.weldevio.dao.NotificationDao;
import com.weldevio.dao.base.DataBaseHelper;
import com.weldevio.model.notificationsresponse.Notification;
import com.weldevio.model.shopSettings.ShopSettings;
import com.weldevio.util.DateUtils;
import com.weldevio.util.Storage;

import java.util.Date;
import java.util.List;

/**
 * Selected notification section
 */
public class NotificationDetailFragment extends BaseFragment implements BaseActivity.OnDeleteNotificationClickListener {

    private TextView message;
    private TextView date;
    private ShopSettings settings;
    private Notification notification;
    private CallbackListener callbackListener;

    private List<Notification> notifications;

    /**
     * Create fragment
     * @param notificationId selected notification
     */
    public static Fragment newInstance(String notificationId) {

        NotificationDetailFragment fragment = new NotificationDetailFragment();

        fragment.notifications = NotificationDao.getInstance().getAllNotifications();
        fragment.notification = findNotification(fragment.notifications, notificationId);

        return fragment;
    }

    /**
     * Returns the last entry whose id equals notificationId and skips entries with a null id. With
     * no match it falls back to the first entry, so the list must not be empty, or get(0) throws
     * IndexOutOfBoundsException.
     */
    private static Notification findNotification(List<Notification> notifications, String notificationId) {

        Notification current = null;
        for (Notification notification : notifications) {

            if (notification.getId() != null && notification.getId().equals(notificationId)) {
                current = notification;
            }
        }

        if (current == null) {
            current = notifications.get(0);
        }

        return current;
    }

    @Override
    protected void styleActionBar(ActionBar actionBar, TextView textView) {

        // When a push id is pending in TabActivity, it overrides the id given to newInstance. The
        // list and the notification are reloaded together so that later writes still cover every
        // row.
        if (getContext() instanceof TabActivity) {
            String pushId = ((TabActivity) getContext()).getPushId();
            if (pushId != null) {
                notifications = NotificationDao.getInstance().getAllNotifications();
                notification = findNotification(notifications, pushId);
            }
        }

        setHomeButtonEnable(actionBar);
        String title = "";
        // The title comes from the English contents and stays empty when there are no contents.
        if (notification.getContents() != null)
            title = notification.getContents().getEn();
        textView.setText(title);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_notification_detail;
    }

    @Override
    protected void attachFragmentViews(@NonNull View view, @Nullable Bundle savedInstanceState) {

        date = view.findViewById(R.id.text_date);
        message = view.findViewById(R.id.text_message);
    }

    @Override
    protected void initFragmentViews(@Nullable Bundle savedInstanceState) {

        settings = Storage.getInstance().getShopSettings();
        // Showing the notification marks it read and saves at once, so the host's callback hears
        // of the change straight away.
        notification.setIsReaded(true);
        updateNotifications();

        String messageText = null;
        String dateText = null;

        if (notification.getData() != null) {
            messageText = notification.getData().getText();
        }

        // getQueuedAt is taken as seconds, so 1,600 gives 1,600,000 ms. Zero or less leaves
        // dateText null and the date view blank.
        long millis = notification.getQueuedAt() * 1000;

        if (millis > 0) {
            Date notificationDate = new Date(millis);
            dateText = DateUtils.getDate(notificationDate);
        }

        date.setText(dateText);
        date.setTextColor(Color.parseColor(settings.getBodyTextSecondaryColor()));
        message.setText(messageText);
        message.setTextColor(Color.parseColor(settings.getBodyTextColor()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            BaseActivity activity = ((BaseActivity) context);
            activity.setListener(this);
        }

        if (context instanceof CallbackListener) {
            // If the host activity implements CallbackListener, it is told after every save.
            callbackListener = (CallbackListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getBaseActivity() != null) {
            getBaseActivity().setListener(null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_delete);
        // The delete action is made visible while this screen is shown.
        item.setVisible(true);

    }

    @Override
    public void onDeleteNotification() {
        // Deletion only sets a flag and saves, so the row stays in the table; the screen then
        // closes.
        notification.setIsDeleted(true);
        updateNotifications();
        onBackPressed();
    }

    private void updateNotifications() {
        // Clearing first and then writing the list leaves the table holding exactly this list. A
        // partial list here would drop the missing rows.
        DataBaseHelper.getDataBaseHelper().clearTable(Notification.class);
        NotificationDao.getInstance().createOrUpdate(notifications);
        if (callbackListener != null) {
            callbackListener.notifyNotificationsContentChanged();
        }
    }
}
