/*
 * Fills the injectable field of an HbpApp. injectMembers first hands inherited members to the
 * injector for Application, then sets mAnalytics from its provider. create is a static factory
 * that does the same as the constructor.
 */
package edu.harvard.hbsp.coursepack;

import android.app.Application;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class HbpApp_MembersInjector implements MembersInjector<HbpApp> {
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;

  public HbpApp_MembersInjector(
      MembersInjector<Application> supertypeInjector,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  
    // These checks run only when assertions are enabled. Without them a null argument is stored
    // and fails later inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
  }

  @Override
  public void injectMembers(HbpApp instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);  
    // Calls the provider on each injection; whether the result is shared depends on how the
    // provider is scoped.
    instance.mAnalytics = mAnalyticsProvider.get();
  }

  public static MembersInjector<HbpApp> create(
      MembersInjector<Application> supertypeInjector,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  return new HbpApp_MembersInjector(supertypeInjector, mAnalyticsProvider);
  }
}
