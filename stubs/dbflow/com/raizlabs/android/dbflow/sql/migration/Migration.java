// Stands in for the DBFlow 2 library interface Migration: one step of a database upgrade, run
// inside the upgrade's transaction.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    void migrate(SQLiteDatabase database);
}
