/*
 * Stand-in for the LitePal ORM (not served by any registry here): the members the app calls, over
 * Android's own SQLite. A model class is a LitePalSupport subclass; its table is named after the
 * class and has one column a field (numbers, booleans and strings), with "id" as the key.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;

    public static synchronized void initialize(Context ctx) {
        if (db != null) {
            db.close();
            db = null;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The database of the app, opened on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (db == null || !db.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return db;
    }

    /** conditions: a WHERE clause with ? marks, then its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        Table table = Table.of(modelClass);
        String clause = conditions.length > 0 ? conditions[0] : null;
        return getDatabase().delete(table.name, clause, Table.args(conditions));
    }
}
