// Stands in for the DBFlow 2 library class Select: SELECT of the given columns, or all.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private final String[] mColumns;

    public Select(String... columns) {
        mColumns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(mColumns, table);
    }
}
