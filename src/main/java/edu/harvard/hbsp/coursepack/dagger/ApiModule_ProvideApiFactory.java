/*
 * Builds an HbpApi on each get() by taking a RestAdapter from adapterProvider and passing it to
 * ApiModule.provideApi. A null result throws NullPointerException.
 */
package edu.harvard.hbsp.coursepack.dagger;

import dagger.internal.Factory;

import edu.harvard.hbsp.coursepack.api.HbpApi;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Calls provideApi on every get(). The single shared HbpApi comes from the ScopedProvider in
 * DaggerGraph.
 */
public final class ApiModule_ProvideApiFactory implements Factory<HbpApi> {
  private final ApiModule module;
  private final Provider<RestAdapter> adapterProvider;

  public ApiModule_ProvideApiFactory(
      ApiModule module,
      Provider<RestAdapter> adapterProvider) {
    assert module != null;
    this.module = module;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public HbpApi get() {  
    // The adapter is asked for on every call, so whether one RestAdapter is shared depends on the
    // provider given here.
    HbpApi provided = module.provideApi(adapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HbpApi> create(
      ApiModule module, Provider<RestAdapter> adapterProvider) {  
    return new ApiModule_ProvideApiFactory(module, adapterProvider);
  }
}
