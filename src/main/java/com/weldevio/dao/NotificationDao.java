/*
 * A lazily created singleton ORMLite DAO for Notification rows, built on the shared DataBaseHelper
 * connection source. Both list methods delegate to getNotifications, which sorts by queuedAt in
 * descending order. When asked for actual notifications only, it keeps just the rows whose
 * isDeleted is false.
 */
package com.weldevio.dao;

import com.weldevio.dao.base.BaseDao;
import com.weldevio.dao.base.DataBaseHelper;
import com.weldevio.model.notificationsresponse.Notification;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationDao extends BaseDao<Notification> {
    private static NotificationDao instance;

    private NotificationDao(ConnectionSource connectionSource, Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * If construction throws SQLException, the error is printed and null is returned; instance
     * stays null, so a later call tries again.
     */
    public static NotificationDao getInstance() {
        if (instance == null) {
            try {
                instance = new NotificationDao(DataBaseHelper.getDataBaseHelper().getConnectionSource(), Notification.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public List<Notification> getAllNotifications() {
        return getNotifications(false);
    }

    public List<Notification> getActualNotifications() {
        return getNotifications(true);
    }

    public List<Notification> getNotifications(boolean isActualOnly) {
        List<Notification> notifications;
        QueryBuilder<Notification, Long> queryBuilder = queryBuilder();
        PreparedQuery<Notification> preparedQuery;

        try {
            if (isActualOnly) {
                // The filter is added only for actual notifications; otherwise rows marked deleted
                // are returned as well.
                Where<Notification, Long> where = queryBuilder.where();
                where.eq("isDeleted", false);
            }
            queryBuilder.orderBy("queuedAt", false);
            preparedQuery = queryBuilder.prepare();
            notifications = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query gives an empty list rather than null, so callers can iterate over the
            // result without a null check.
            notifications = new ArrayList<>();
        }
        return notifications;
    }

    @Override
    public void createOrUpdate(List<Notification> data) {
        super.createOrUpdate(data);
    }

}
