/*
 * Returns ApiModule.provideApiEndpoint's result on each get(). A null result throws
 * NullPointerException, so no Endpoint injected through this factory is null.
 */
package edu.harvard.hbsp.coursepack.dagger;

import dagger.internal.Factory;

import retrofit.Endpoint;

/**
 * Calls provideApiEndpoint on every get(). The single shared endpoint comes from the
 * ScopedProvider in DaggerGraph.
 */
public final class ApiModule_ProvideApiEndpointFactory implements Factory<Endpoint> {
  private final ApiModule module;

  public ApiModule_ProvideApiEndpointFactory(ApiModule module) {
    // This check runs only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Endpoint get() {  
    Endpoint provided = module.provideApiEndpoint();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Endpoint> create(ApiModule module) {  
    return new ApiModule_ProvideApiEndpointFactory(module);
  }
}
