/*
 * Maps entity classes to SQLite tables through reflection. Each public call first runs table(),
 * which builds a CREATE statement from fields(), and then queries rows or writes values() built
 * from the entity's fields. The id field is the row key, and saveOrUpdate writes the new key back
 * into it after an insert. All database calls are synchronized on the instance, and that lock also
 * guards the cache of tables already made. Selector and WhereBuilder supply the where clause, its
 * arguments, the order and the limit, and every failure is rethrown as DbException.
 */
package com.elvano.android.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain entity objects in SQLite: one table per class, one column per field, and the field
 * "id" as the row key (0 until saved). Tables are made on first use; values go as parameters.
 */
public class DbUtils {

    /**
     * Called from SQLiteOpenHelper.onUpgrade when the stored version is lower than the one passed
     * to create, so it can alter or drop tables itself.
     */
    public interface DbUpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Opened once in create and used by every call; DbUtils never closes it.
     */
    private final SQLiteDatabase mDb;
    /**
     * Entity classes whose CREATE TABLE IF NOT EXISTS has already run on this instance; it is read
     * and written only inside synchronized methods.
     */
    private final Set<Class<?>> mTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Opens the named database at version 1 with no upgrade listener.
     */
    public static DbUtils create(Context context, String name) {
        return create(context, name, 1, null);
    }

    /**
     * The application context keeps the helper from holding an Activity, and getWritableDatabase
     * opens the file at once, running onUpgrade if the stored version is older.
     */
    public static DbUtils create(Context context, String name, int version, final DbUpgradeListener listener) {
        return new DbUtils(new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            // Left empty because tables are made lazily by table() on first use of each class.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase());
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /**
     * limit(1) is set on the Selector passed in, so reusing that Selector keeps the limit of 1.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * Reads every matching row into a new instance, or returns an empty list when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<>();
        try {
            table(type);
            // With no WhereBuilder, both where and args stay null, so every row of the table is
            // read.
            String where = selector.getWhere() == null ? null : selector.getWhere().toSql();
            String[] args = selector.getWhere() == null ? null : selector.getWhere().getArgs();
            Cursor c = mDb.query(name(type), null, where, args, null, null, selector.getOrderBy(),
                    selector.getLimit() > 0 ? String.valueOf(selector.getLimit()) : null);
            try {
                // The entity needs a no-argument constructor, private or not; without one the
                // reflection error comes back as DbException.
                Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                while (c.moveToNext()) {
                    T entity = ctor.newInstance();
                    for (Field f : fields(type)) {
                        int i = c.getColumnIndex(f.getName());
                        Class<?> t = f.getType();
                        // A field with no matching column, or with a NULL value, keeps whatever
                        // the constructor gave it.
                        if (i < 0 || c.isNull(i)) continue;
                        // String, int, long and boolean fields each use their own getter (a
                        // boolean is true for any non-zero integer); any other field type is read
                        // with getDouble.
                        f.set(entity, t == String.class ? c.getString(i) : t == int.class ? c.getInt(i)
                                : t == long.class ? c.getLong(i) : t == boolean.class ? (Object) (c.getInt(i) != 0)
                                : c.getDouble(i));
                    }
                    result.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    /**
     * Creates the table first, so counting a class never saved gives 0 instead of failing on a
     * missing table.
     */
    public synchronized long count(Class<?> entityType) throws DbException {
        try {
            table(entityType);
            return DatabaseUtils.queryNumEntries(mDb, name(entityType));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose id is 0 (and sets its id), else replaces the row of its id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            table(type);
            // The entity must declare a numeric field named id; getDeclaredField does not search
            // superclasses.
            Field id = type.getDeclaredField("id");
            id.setAccessible(true);
            // An id of 0 means the entity was never stored, so the id is left out and
            // AUTOINCREMENT picks the key.
            if (((Number) id.get(entity)).longValue() == 0) {
                long row = mDb.insertOrThrow(name(type), null, values(entity, false));
                // The row id comes back as a long and is narrowed for an int id; for example, a
                // first insert sets id to 1.
                id.set(entity, id.getType() == int.class ? (Object) (int) row : (Object) row);
            } else {
                // INSERT OR REPLACE with the id included overwrites the row with that key, or
                // creates it if it was deleted.
                mDb.replaceOrThrow(name(type), null, values(entity, true));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes every column except id into the row whose id matches; if no row has that id, nothing
     * changes and no error is raised.
     */
    public synchronized void update(Object entity) throws DbException {
        try {
            table(entity.getClass());
            mDb.update(name(entity.getClass()), values(entity, false), "id=?", new String[]{idOf(entity)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Removes the row with the entity's id; an id with no row deletes nothing.
     */
    public synchronized void delete(Object entity) throws DbException {
        try {
            table(entity.getClass());
            mDb.delete(name(entity.getClass()), "id=?", new String[]{idOf(entity)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Gives the id as text for the "id=?" argument, for example "12".
     */
    private static String idOf(Object entity) throws Exception {
        Field id = entity.getClass().getDeclaredField("id");
        id.setAccessible(true);
        return String.valueOf(id.get(entity));
    }

    /**
     * Converts each stored field to a column value: booleans as 1 or 0, floats and doubles as
     * double, other numbers as long, nulls as NULL and anything else as its toString; withId false
     * leaves out id so inserts get a generated key.
     */
    private static ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            Object v = f.get(entity);
            String n = f.getName();
            if (n.equals("id") && !withId) continue;
            if (v == null) cv.putNull(n);
            else if (v instanceof Boolean) cv.put(n, (Boolean) v ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(n, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(n, ((Number) v).longValue());
            else cv.put(n, v.toString());
        }
        return cv;
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS once per class per instance; existing tables are not
     * altered, so columns added to a class later are missing from an older table.
     */
    private void table(Class<?> type) {
        if (mTables.contains(type)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(type)).append(" (");
        for (Field f : fields(type)) {
            Class<?> t = f.getType();
            // The id becomes the auto-incrementing primary key; String maps to TEXT, double and
            // float to REAL, and every other type, including boolean, to INTEGER.
            sql.append(f.getName()).append(f.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                    : t == String.class ? " TEXT" : t == double.class || t == float.class ? " REAL" : " INTEGER").append(',');
        }
        // Turns the trailing comma into the closing parenthesis; a class with no stored fields
        // would leave "(" to be replaced, and execSQL would fail.
        sql.setCharAt(sql.length() - 1, ')');
        mDb.execSQL(sql.toString());
        mTables.add(type);
    }

    /**
     * For example, com.elvano.gserver.entity.GSData gives the table
     * com_elvano_gserver_entity_GSData.
     */
    private static String name(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    /**
     * Stored fields are the declared non-static, non-transient, non-synthetic ones whose names do
     * not start with "__"; they are made accessible here so private fields can be read and set.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().startsWith("__")) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }
}
