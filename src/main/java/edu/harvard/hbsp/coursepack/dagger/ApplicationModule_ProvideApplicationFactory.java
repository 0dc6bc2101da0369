/*
 * Returns ApplicationModule.provideApplication's result on each get(). A null result throws
 * NullPointerException, so code that depends on the Application never receives null from here.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;

import dagger.internal.Factory;

/**
 * Returns the Application held by the module on every get().
 */
public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {  
    // The module already holds the Application, so this factory takes no other provider.
    Application provided = module.provideApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideApplicationFactory(module);
  }
}
