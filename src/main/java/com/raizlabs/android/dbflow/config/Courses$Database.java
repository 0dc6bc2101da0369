/*
 * Describes the "Courses" database to DBFlow. The constructor does three things. It registers this
 * definition with the holder for each of the two model classes. It stores a migration under
 * version 2. It fills the inherited model list, table-name map and adapter map, which are looked
 * up by class or by name. The overridden getters set the schema version to 2, name the database,
 * and turn off foreign keys, backups and consistency checks.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;

import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.Course$Adapter;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.api.model.LineItem$Adapter;
import edu.harvard.hbsp.coursepack.persistence.migrations.Migration2;

import java.util.ArrayList;
import java.util.List;

/**
 * This is generated code. Please do not modify.
 * <p/>
 * This is used by DBFlow to generate tables, update classes, moving between versions,
 * and database wrappers.
 */
public final class Courses$Database extends BaseDatabaseDefinition{

    public Courses$Database(DatabaseHolder holder) {
        Class<?> table = null;
        table = Course.class;
        // Maps each model class to this definition so that a lookup by class finds the database
        // that owns its table.
        holder.putDatabaseForTable(table, this);
        table = LineItem.class;
        holder.putDatabaseForTable(table, this);


        List<Migration> migrations = new ArrayList<>();
        // The list goes into the map before it is filled. The map holds the same list object, so
        // the add on the next line still takes effect.
        migrationMap.put(2, migrations);
        migrations.add(new Migration2());

        models.add(Course.class);

        // Keyed by table name so that a class can be found from a name.
        modelTableNames.put("Course", Course.class);

        modelAdapters.put(Course.class, new Course$Adapter());
        models.add(LineItem.class);

        modelTableNames.put("LineItem", LineItem.class);

        modelAdapters.put(LineItem.class, new LineItem$Adapter());

    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final int getDatabaseVersion() {
        // Equals the key under which Migration2 is registered in the constructor.
        return 2;
    }

    @Override
    public final String getDatabaseName() {
        return "Courses";
    }
}
