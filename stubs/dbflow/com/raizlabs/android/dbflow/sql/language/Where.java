// Stands in for the DBFlow 2 library class Where: runs a Select or Delete with its conditions,
// every value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final From<T> mFrom;
    private final ConditionQueryBuilder<T> mConditions;
    private String mOrderBy;

    Where(From<T> from, ConditionQueryBuilder<T> conditions) {
        mFrom = from;
        mConditions = conditions;
    }

    public Where<T> and(Condition condition) {
        mConditions.and(condition);
        return this;
    }

    public Where<T> orderBy(boolean ascending, String column) {
        return orderBy("`" + column + "`" + (ascending ? " ASC" : " DESC"));
    }

    /** Raw ORDER BY text, e.g. "title COLLATE NOCASE asc". */
    public Where<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Runs the statement: a Select returns its cursor, a Delete deletes and returns null. */
    public Cursor query() {
        SQLiteDatabase db = FlowManager.getDatabaseForTable(mFrom.table);
        String table = FlowManager.getModelAdapter(mFrom.table).getTableName();
        String where = mConditions.getQuery();
        if (mFrom.columns == null) {
            db.delete(table, where, mConditions.getArgs());
            return null;
        }
        String columns = mFrom.columns.length == 0
                ? "*" : "`" + String.join("`, `", mFrom.columns) + "`";
        return db.rawQuery("SELECT " + columns + " FROM `" + table + "`"
                + (where.isEmpty() ? "" : " WHERE " + where)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy), mConditions.getArgs());
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(mFrom.table);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query()) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasData() {
        try (Cursor cursor = query()) {
            return cursor.moveToFirst();
        }
    }
}
