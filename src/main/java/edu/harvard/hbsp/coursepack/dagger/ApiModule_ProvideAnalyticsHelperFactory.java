/*
 * Builds an AnalyticsHelper on each get() by taking the Application from appProvider and passing
 * it to ApiModule.provideAnalyticsHelper. A null from the module becomes a NullPointerException,
 * so injected fields never get null.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;

import dagger.internal.Factory;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

/**
 * Calls provideAnalyticsHelper on every get(). The single shared helper comes from the
 * ScopedProvider in DaggerGraph.
 */
public final class ApiModule_ProvideAnalyticsHelperFactory implements Factory<AnalyticsHelper> {
  private final ApiModule module;
  private final Provider<Application> appProvider;

  public ApiModule_ProvideAnalyticsHelperFactory(
      ApiModule module,
      Provider<Application> appProvider) {
    // These null checks run only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public AnalyticsHelper get() {  
    // The Application is fetched from its provider on every call, not kept by this factory.
    AnalyticsHelper provided = module.provideAnalyticsHelper(appProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AnalyticsHelper> create(
      ApiModule module, Provider<Application> appProvider) {  
    return new ApiModule_ProvideAnalyticsHelperFactory(module, appProvider);
  }
}
