// Stand-in for Jira: the ActiveObjects service, handing on to activeobjects 0.8.2's EntityManager.
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.schema.AbstractFieldNameConverter;

public class ActiveObjects {

    private final EntityManager entityManager;

    /** Columns are named as in Jira: customFieldId is CUSTOM_FIELD_ID. */
    public ActiveObjects(String databaseUri) {
        entityManager = new EntityManager(databaseUri, "sa", "");
        entityManager.setFieldNameConverter(new AbstractFieldNameConverter() {
            @Override
            protected String convertName(String name, boolean entity, boolean polymorphic) {
                return name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
            }
        });
    }

    public void migrate(Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            // SQL errors come back here as IllegalStateException; Jira's ActiveObjects reports
            // them with its own unchecked ActiveObjectsSqlException.
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters) {
        try {
            return entityManager.find(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity with that key, or null when there is no such row. */
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        T[] found = find(type, "ID = ?", key);
        return found.length == 0 ? null : found[0];
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... parameters) {
        try {
            return entityManager.create(type, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
