// Stand-in for LitePal (org.litepal.guolindev:core, not served): each LitePalSupport class is a
// table of its plain fields in an SQLite database, with an "id" key.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor cursor = db(modelClass).query(table(modelClass), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                ((LitePalSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    if (cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(row, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(row, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(row, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(row, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(row, cursor.getDouble(i));
                    else f.set(row, cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** conditions: a WHERE clause with ? placeholders, then its values. Returns the rows deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? java.util.Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db(modelClass).delete(table(modelClass), where, args);
    }

    /** Inserts the row, or updates it when it was saved or found before. */
    public static boolean save(LitePalSupport row) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(row.getClass())) {
                Object v = f.get(row);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Integer) values.put(f.getName(), (Integer) v);
                else if (v instanceof Long) values.put(f.getName(), (Long) v);
                else if (v instanceof Float) values.put(f.getName(), (Float) v);
                else if (v instanceof Double) values.put(f.getName(), (Double) v);
                else values.put(f.getName(), (String) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = db(row.getClass());
        if (row.baseObjId > 0) {
            return db.update(table(row.getClass()), values, "id = ?", new String[]{String.valueOf(row.baseObjId)}) > 0;
        }
        row.baseObjId = db.insert(table(row.getClass()), null, values);
        return row.baseObjId > 0;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields: the class's own non-static fields of the simple types. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Only strings, the four number types and booleans get a column; fields of any other type,
     * such as java.util.Date, are skipped here, while the library stores dates too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == int.class || t == long.class || t == boolean.class) return "INTEGER";
        if (t == Integer.class || t == Long.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (database == null) {
            // The database file is always named litepal.db and no version is kept, so tables are
            // never upgraded; the library takes the name and version from its litepal.xml
            // configuration and changes the tables when the version rises.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        // A class's table is made with CREATE TABLE IF NOT EXISTS the first time the class is used
        // in the process, so a field added later to a class whose table already exists gets no
        // column and then fails in findAll.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }
}
