package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;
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
        // Mode 0 is Context.MODE_PRIVATE. Changing the file name starts from an empty preferences
        // file.
        return app.getSharedPreferences("edu.harvard.hbsp.coursepack.HbpSharedPrefs", 0);

    }

    @Provides
    @Singleton
    DataStore provideDataStore(final Application app, final SharedPreferences prefs)
    {
        return new DataStore(app, prefs);
    }


}
