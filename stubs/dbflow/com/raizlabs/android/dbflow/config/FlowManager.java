// Stands in for the DBFlow 2 library class FlowManager: opens the app's databases and finds a
// table's database and adapter.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashSet;

public class FlowManager {

    private static DatabaseHolder sHolder;

    /**
     * Loads the app's generated holder and opens (creating or upgrading) each database it names.
     */
    public static void init(Context context) {
        try {
            sHolder = (DatabaseHolder) Class.forName(
                    "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedDatabaseHolder not found", e);
        }
        for (BaseDatabaseDefinition database : new HashSet<>(sHolder.databaseForTable.values())) {
            database.open(context);
        }
    }

    public static SQLiteDatabase getDatabaseForTable(Class<?> table) {
        return sHolder.databaseForTable.get(table).getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<?> table) {
        return (ModelAdapter<T>) sHolder.databaseForTable.get(table).modelAdapters.get(table);
    }
}
