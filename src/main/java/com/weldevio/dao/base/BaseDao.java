/*
 * Base for ORMLite DAOs of IDbEntity types with Long ids, adding a batch store that continues past
 * failing items.
 */
package com.weldevio.dao.base;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite DAO of an entity keyed by a Long id.
 */
public abstract class BaseDao<T extends IDbEntity> extends BaseDaoImpl<T, Long> {

    protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Stores each item in order; an item that fails is printed and skipped.
     */
    public void createOrUpdate(List<T> data) {
        // Each item is a separate createOrUpdate call with no transaction around the loop, so
        // items stored before a failure stay stored.
        for (T item : data) {
            try {
                createOrUpdate(item);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
