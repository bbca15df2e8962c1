/*
 * Stand-in for LitePal's model base class (see org.litepal.LitePal): save, saveOrUpdate, update
 * and delete of one row, keyed by the model's id field.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.Table;

import java.util.Arrays;

public class LitePalSupport {

    /** Inserts the row, or updates it when it is stored already; the model's id is set. */
    public boolean save() {
        Table table = Table.of(getClass());
        long id = table.getId(this);
        if (id > 0 && update(id) > 0) {
            return true;
        }
        long newId = LitePal.getDatabase().insert(table.name, null, table.values(this));
        if (newId < 0) {
            return false;
        }
        table.setId(this, newId);
        return true;
    }

    /** Updates the rows that match the conditions (a clause with ? marks, then its values), else inserts. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        Table table = Table.of(getClass());
        SQLiteDatabase db = LitePal.getDatabase();
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        try (Cursor c = db.query(table.name, new String[]{"id"}, conditions[0], args, null, null, "id", "1")) {
            if (c.moveToFirst()) {
                ContentValues values = table.values(this);
                db.update(table.name, values, conditions[0], args);
                table.setId(this, c.getLong(0));
                return true;
            }
        }
        long newId = db.insert(table.name, null, table.values(this));
        table.setId(this, newId);
        return newId >= 0;
    }

    /** Writes this model's values to the row with that id; the count of rows changed. */
    public int update(long id) {
        Table table = Table.of(getClass());
        return LitePal.getDatabase().update(table.name, table.values(this), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes this model's row; the count of rows deleted. */
    public int delete() {
        Table table = Table.of(getClass());
        long id = table.getId(this);
        if (id <= 0) {
            return 0;
        }
        int n = LitePal.getDatabase().delete(table.name, "id = ?", new String[]{String.valueOf(id)});
        table.setId(this, 0);
        return n;
    }

    private static String tableName(Table table) {
        return table.name;
    }
}
