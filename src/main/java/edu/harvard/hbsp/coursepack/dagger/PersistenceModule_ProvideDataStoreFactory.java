/*
 * Factory that builds a DataStore by asking its providers for the Application and
 * SharedPreferences and passing them to PersistenceModule.provideDataStore.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

public final class PersistenceModule_ProvideDataStoreFactory implements Factory<DataStore> {
  private final PersistenceModule module;
  private final Provider<Application> appProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public PersistenceModule_ProvideDataStoreFactory(
      PersistenceModule module,
      Provider<Application> appProvider,
      Provider<SharedPreferences> prefsProvider) {
    // Asserts only fire when assertions are enabled; a null provider otherwise fails later inside
    // get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DataStore get() {  
    // No caching here: each get() builds a new DataStore; DaggerGraph wraps this factory in a
    // ScopedProvider, which keeps the first one for the life of the graph.
    DataStore provided = module.provideDataStore(appProvider.get(), prefsProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DataStore> create(
      PersistenceModule module,
      Provider<Application> appProvider,
      Provider<SharedPreferences> prefsProvider) {  
    return new PersistenceModule_ProvideDataStoreFactory(module, appProvider, prefsProvider);
  }
}
