/*
 * Looks up a stored SQL query by key and hands its text and a bean to the subclass's substitution
 * method; subclasses supply both the lookup and the replacement.
 */
package com.tellario.core.model.sql;

public abstract class BaseSQLQueryStore {
    public abstract BaseQuery getQuery(String key);

    public String getQueryWithBeanPropertiesReplaced(Object value) {
        // The key is the simple class name without its package, so a bean of class OrderRow
        // resolves the query stored under "OrderRow".
        String queryKey = value.getClass().getSimpleName();
        return getQueryWithBeanPropertiesReplaced(queryKey, value);
    }

    public String getQueryWithBeanPropertiesReplaced(String key, Object value) {
        BaseQuery baseQuery = getQuery(key);
        String query = baseQuery.getSql();
        return getQueryStringWithBeanPropertiesReplaced(query, value);
    }

    public abstract String getQueryStringWithBeanPropertiesReplaced(String query, Object value);

    public static class BaseQuery{
        private final String sql;

        public BaseQuery(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }

    }
}
