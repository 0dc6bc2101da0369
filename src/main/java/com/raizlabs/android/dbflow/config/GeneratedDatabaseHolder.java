package com.raizlabs.android.dbflow.config;

/**
 * This is generated code. Please do not modify.
 * <p/>
 * Holds every database of the app, so that FlowManager can find the database of each table.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new Courses$Database(this);
    }
}
