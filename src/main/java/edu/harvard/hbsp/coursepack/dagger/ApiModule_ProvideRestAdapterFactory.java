/*
 * Factory that builds the RestAdapter by calling ApiModule.provideRestAdapter with the
 * OkHttpClient, Gson and Endpoint, resolving all three at the moment get() runs.
 */
package edu.harvard.hbsp.coursepack.dagger;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.Endpoint;
import retrofit.RestAdapter;

public final class ApiModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  private final Provider<OkHttpClient> httpClientProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<Endpoint> endpointProvider;

  public ApiModule_ProvideRestAdapterFactory(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<Endpoint> endpointProvider) {
    // The asserts only check when assertions are enabled; a null provider otherwise fails inside
    // get().
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public RestAdapter get() {  
    // Each get() asks every provider again, and the Gson provider is unscoped, so uncached calls
    // would build a new Gson and a new adapter each time; DaggerGraph caches this factory behind a
    // ScopedProvider.
    RestAdapter provided = module.provideRestAdapter(httpClientProvider.get(), gsonProvider.get(), endpointProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<Endpoint> endpointProvider) {  
    return new ApiModule_ProvideRestAdapterFactory(module, httpClientProvider, gsonProvider, endpointProvider);
  }
}
