/*
 * Builds a SQL where clause with one "?" per condition, keeping the values in a matching argument
 * list in the same order. DbUtils.findAll passes toSql() and getArgs() to SQLiteDatabase.query, so
 * the values never enter the SQL text.
 */
package com.elvano.android.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND; each value is kept as a parameter (a boolean as 1 or 0).
 */
public class WhereBuilder {

    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public WhereBuilder and(String column, String op, Object value) {
        // A separator is added only after the first condition, so a clause never starts with AND.
        if (mSql.length() > 0) mSql.append(" AND ");
        // For example, and("u_id", "=", "7").and("up", "=", false) gives "u_id = ? AND up = ?"
        // with the arguments ["7", "0"].
        mSql.append(column).append(' ').append(op).append(" ?");
        // Booleans become "1" or "0" to match how DbUtils stores them; a null value becomes the
        // text "null", not SQL NULL.
        mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public String toSql() {
        return mSql.toString();
    }

    public String[] getArgs() {
        return mArgs.toArray(new String[0]);
    }
}
