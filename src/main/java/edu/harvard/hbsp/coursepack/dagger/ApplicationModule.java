/*
 * Holds the Application given at construction and hands that same instance to every binding that
 * needs Application.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;

import dagger.Provides;

@dagger.Module
public class ApplicationModule {

    private Application app;

    public ApplicationModule(Application app)
    {
        this.app = app;
    }

    @Provides
    public Application provideApplication()
    {
        return app;
    }


}
