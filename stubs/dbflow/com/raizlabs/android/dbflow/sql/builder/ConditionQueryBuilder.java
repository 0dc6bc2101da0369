// Stands in for the DBFlow 2 library class ConditionQueryBuilder: conditions joined by AND, as
// WHERE text with a ? for each value and the values as bind arguments.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionQueryBuilder<T> {

    private final List<Condition> mConditions = new ArrayList<>();

    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        Collections.addAll(mConditions, conditions);
    }

    public ConditionQueryBuilder<T> and(Condition condition) {
        mConditions.add(condition);
        return this;
    }

    /** The WHERE text without the keyword; empty when there are no conditions. */
    public String getQuery() {
        return build(new ArrayList<String>());
    }

    /** The bind arguments, in the order of the ?s in getQuery. */
    public String[] getArgs() {
        List<String> args = new ArrayList<>();
        build(args);
        return args.toArray(new String[0]);
    }

    private String build(List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (Condition condition : mConditions) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            condition.appendTo(sql, args);
        }
        return sql.toString();
    }
}
