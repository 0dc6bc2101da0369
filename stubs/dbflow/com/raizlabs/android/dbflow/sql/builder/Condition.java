// Stands in for the DBFlow 2 library class Condition: a test on one column whose value is bound
// as a parameter, or (CombinedCondition) a bracketed group of conditions.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.List;

public class Condition {

    private final String mColumn;
    private String mOperation;
    private Object mValue;

    Condition(String column) {
        mColumn = column;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    public Condition is(Object value) {
        return operation(" = ?", value);
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public Condition like(String pattern) {
        return operation(" LIKE ?", pattern);
    }

    public Condition isNotNull() {
        return operation(" IS NOT NULL", null);
    }

    /**
     * This stub offers only =, LIKE and IS NOT NULL, whereas DBFlow's own Condition also has
     * comparisons such as greaterThan and lessThan.
     */
    private Condition operation(String operation, Object value) {
        mOperation = operation;
        mValue = value;
        return this;
    }

    void appendTo(StringBuilder sql, List<String> args) {
        sql.append('`').append(mColumn).append('`').append(mOperation);
        if (mOperation.endsWith("?")) {
            args.add(String.valueOf(mValue));
        }
    }

    public static class CombinedCondition extends Condition {

        private final List<Condition> mConditions = new ArrayList<>();
        private final List<String> mJoins = new ArrayList<>();

        private CombinedCondition(Condition first) {
            super(null);
            mConditions.add(first);
        }

        public static CombinedCondition begin(Condition condition) {
            return new CombinedCondition(condition);
        }

        public CombinedCondition or(Condition condition) {
            return join(" OR ", condition);
        }

        public CombinedCondition and(Condition condition) {
            return join(" AND ", condition);
        }

        private CombinedCondition join(String join, Condition condition) {
            mJoins.add(join);
            mConditions.add(condition);
            return this;
        }

        @Override
        void appendTo(StringBuilder sql, List<String> args) {
            sql.append('(');
            mConditions.get(0).appendTo(sql, args);
            for (int i = 0; i < mJoins.size(); i++) {
                sql.append(mJoins.get(i));
                mConditions.get(i + 1).appendTo(sql, args);
            }
            sql.append(')');
        }
    }
}
