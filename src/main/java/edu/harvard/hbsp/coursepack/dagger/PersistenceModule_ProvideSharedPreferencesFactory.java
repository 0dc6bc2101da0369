/*
 * Builds SharedPreferences on each get() by taking the Application from appProvider and passing it
 * to PersistenceModule.provideSharedPreferences. A null result throws NullPointerException.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls provideSharedPreferences on every get(). The single shared instance comes from the
 * ScopedProvider in DaggerGraph.
 */
public final class PersistenceModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final PersistenceModule module;
  private final Provider<Application> appProvider;

  public PersistenceModule_ProvideSharedPreferencesFactory(
      PersistenceModule module,
      Provider<Application> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {  
    // The Application is fetched from its provider on every call. Which preferences file results
    // is decided by the module.
    SharedPreferences provided = module.provideSharedPreferences(appProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(
      PersistenceModule module, Provider<Application> appProvider) {  
    return new PersistenceModule_ProvideSharedPreferencesFactory(module, appProvider);
  }
}
