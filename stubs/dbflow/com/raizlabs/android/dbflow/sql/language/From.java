// Stands in for the DBFlow 2 library class From: the table part of a Select or Delete.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.List;

public class From<T> {

    /** Null for a Delete; empty for SELECT *. */
    final String[] columns;
    final Class<T> table;

    From(String[] columns, Class<T> table) {
        this.columns = columns;
        this.table = table;
    }

    public Where<T> where(Condition... conditions) {
        return new Where<>(this, new ConditionQueryBuilder<>(table, conditions));
    }

    public Where<T> where(ConditionQueryBuilder<T> conditions) {
        return new Where<>(this, conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }
}
