/*
 * Holds one query's settings as a fluent builder that findAll reads through its getters. The
 * entity class fixes the table; where, orderBy and limit each replace any earlier value instead of
 * combining with it.
 */
package com.elvano.android.framework.db.sqlite;

/**
 * A query on one entity class: its where clause, order and row limit.
 */
public class Selector {

    private final Class<?> mEntityType;
    private WhereBuilder mWhere;
    private String mOrderBy;
    /**
     * Zero by default, which findAll treats as no limit.
     */
    private int mLimit;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Replaces any earlier clause; to combine conditions, chain and() on a single WhereBuilder.
     */
    public Selector where(WhereBuilder where) {
        mWhere = where;
        return this;
    }

    /**
     * A one-condition clause, for example where("u_id", "=", "7") gives "u_id = ?" with the
     * argument "7".
     */
    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b().and(column, op, value));
    }

    /**
     * The column text goes into ORDER BY as it is; for example, ("m_t", true) gives "m_t DESC",
     * and false gives plain ascending order.
     */
    public Selector orderBy(String column, boolean desc) {
        mOrderBy = column + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    public WhereBuilder getWhere() {
        return mWhere;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public int getLimit() {
        return mLimit;
    }
}
