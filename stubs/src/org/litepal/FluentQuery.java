/*
 * Stand-in for LitePal's query builder (see LitePal): where, order, find and findFirst.
 */
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private String[] conditions = new String[0];
    private String order;

    /**
     * Only LitePal.where reaches this method, because it is package-private here, while LitePal's
     * own FluentQuery.where is public.
     */
    FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        Table table = Table.of(modelClass);
        String clause = conditions.length > 0 ? conditions[0] : null;
        List<T> result = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().query(table.name, null, clause, Table.args(conditions),
                null, null, order, limit)) {
            while (c.moveToNext()) {
                result.add(table.read(modelClass, c));
            }
        }
        return result;
    }
}
