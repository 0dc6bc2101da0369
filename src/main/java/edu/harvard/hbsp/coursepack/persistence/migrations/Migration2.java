package edu.harvard.hbsp.coursepack.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.sql.migration.Migration;

/**
 * Version 2 of the Courses database added the LineItem column annotationToken, the Annotation-Token
 * that a core curriculum download returns.
 */
public class Migration2 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE `LineItem` ADD COLUMN `annotationToken` TEXT");
    }
}
