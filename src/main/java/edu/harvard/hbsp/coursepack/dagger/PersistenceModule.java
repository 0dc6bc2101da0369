/*
 * Binds the app's private SharedPreferences file and a DataStore built from the Application plus
 * those preferences; both are @Singleton, so one preferences object and one DataStore serve each
 * graph.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Singleton;

@dagger.Module
public class PersistenceModule {

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(final Application app)
    {
        // Changing the file name starts from an empty preferences file.
        return app.getSharedPreferences("edu.harvard.hbsp.coursepack.HbpSharedPrefs", Context.MODE_PRIVATE);

    }

    @Provides
    @Singleton
    DataStore provideDataStore(final Application app, final SharedPreferences prefs)
    {
        // Receives the graph's cached preferences instance, not a new lookup.
        return new DataStore(app, prefs);
    }


}
