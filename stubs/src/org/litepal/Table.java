/*
 * Part of the LitePal stand-in (see LitePal): maps a model class to its SQLite table.
 */
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Table {
    public final String name;
    final List<Field> fields = new ArrayList<>();
    Field idField;

    private Table(Class<?> modelClass) {
        name = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // The stub reads no annotations, so LitePal's @Column(ignore = true) and its other
                // column settings have no effect on which fields become columns.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    idField = f;
                } else {
                    fields.add(f);
                }
            }
        }
    }

    public static Table of(Class<?> modelClass) {
        Table t = new Table(modelClass);
        // The stub builds the table on first use from the class's fields and never alters it
        // afterwards, whereas LitePal builds tables from the mapping in litepal.xml and upgrades
        // them as that version rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : t.fields) {
            sql.append(", ").append(f.getName().toLowerCase(Locale.ROOT)).append(' ').append(sqlType(f.getType()));
        }
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        return t;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == long.class || type == int.class || type == short.class || type == byte.class || type == boolean.class
                || type == Long.class || type == Integer.class || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        // A field of any other type, such as java.util.Date or byte[], gets no column and is never
        // saved here, although LitePal stores both.
        return null;
    }

    static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public ContentValues values(Object model) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields) {
                Object value = f.get(model);
                String col = f.getName().toLowerCase(Locale.ROOT);
                if (value == null) {
                    v.putNull(col);
                } else if (value instanceof Boolean) {
                    v.put(col, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number && (value instanceof Double || value instanceof Float)) {
                    v.put(col, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    v.put(col, ((Number) value).longValue());
                } else {
                    v.put(col, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    public long getId(Object model) {
        try {
            return idField == null ? 0 : ((Number) idField.get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setId(Object model, long id) {
        if (idField == null) {
            return;
        }
        try {
            Class<?> t = idField.getType();
            idField.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    <T> T read(Class<T> modelClass, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            setId(model, c.getLong(c.getColumnIndexOrThrow("id")));
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName().toLowerCase(Locale.ROOT));
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(model, c.getString(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, c.getLong(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, c.getInt(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, c.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) c.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, c.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(model, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, c.getFloat(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
