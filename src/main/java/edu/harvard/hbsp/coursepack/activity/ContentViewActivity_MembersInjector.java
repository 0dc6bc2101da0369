/*
 * Injects the analytics helper into a ContentViewActivity. injectMembers rejects null and first
 * hands inherited members to the BaseActivity injector. It then assigns mAnalytics from its
 * provider. create builds the same injector as the constructor.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class ContentViewActivity_MembersInjector implements MembersInjector<ContentViewActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;

  public ContentViewActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  
    // These checks run only with assertions enabled. Without them a null argument is stored and
    // fails later when injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
  }

  @Override
  public void injectMembers(ContentViewActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs first, so the subclass field is set last.
    supertypeInjector.injectMembers(instance);  
    // mAnalytics has package access, which lets this class, in the same package, assign it
    // directly.
    instance.mAnalytics = mAnalyticsProvider.get();
  }

  public static MembersInjector<ContentViewActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  return new ContentViewActivity_MembersInjector(supertypeInjector, mAnalyticsProvider);
  }
}
