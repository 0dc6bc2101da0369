/*
 * Factory that builds the OkHttpClient by passing the current Application and DataStore from their
 * providers to ApiModule.provideHttpClient.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

public final class ApiModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;
  private final Provider<Application> appProvider;
  private final Provider<DataStore> dataStoreProvider;

  public ApiModule_ProvideHttpClientFactory(
      ApiModule module,
      Provider<Application> appProvider,
      Provider<DataStore> dataStoreProvider) {
    // These asserts only run when assertions are enabled; otherwise a null argument shows up later
    // as a NullPointerException from get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OkHttpClient get() {  
    // Calls the module on every get() with no caching of its own; DaggerGraph wraps this factory
    // in a ScopedProvider, so the client is built once per graph.
    OkHttpClient provided = module.provideHttpClient(appProvider.get(), dataStoreProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(
      ApiModule module, Provider<Application> appProvider, Provider<DataStore> dataStoreProvider) {  
    return new ApiModule_ProvideHttpClientFactory(module, appProvider, dataStoreProvider);
  }
}
