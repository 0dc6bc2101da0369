/*
 * Injects a ForgotLoginActivity's fields. BaseActivity's members are injected first through the
 * supertype injector, then mAnalytics is taken from its provider, so the base class is always
 * filled before this class.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class ForgotLoginActivity_MembersInjector implements MembersInjector<ForgotLoginActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;

  public ForgotLoginActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null argument is stored and
    // fails later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
  }

  @Override
  public void injectMembers(ForgotLoginActivity instance) {
    // A null target fails fast with this message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mAnalytics = mAnalyticsProvider.get();
  }

  public static MembersInjector<ForgotLoginActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider) {  
      return new ForgotLoginActivity_MembersInjector(supertypeInjector, mAnalyticsProvider);
  }
}
