/*
 * Fills the injected field of a CourseEditActivity. create wraps the base-activity injector and
 * the analytics provider. injectMembers runs BaseActivity's injection first, then sets mAnalytics
 * from the provider. A null instance throws NullPointerException, while null constructor arguments
 * are checked only by asserts when assertions are enabled.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class CourseEditActivity_MembersInjector implements MembersInjector<CourseEditActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;

  public CourseEditActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
  }

  @Override
  public void injectMembers(CourseEditActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mAnalytics = mAnalyticsProvider.get();
  }

  public static MembersInjector<CourseEditActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider) {  
      return new CourseEditActivity_MembersInjector(supertypeInjector, mAnalyticsProvider);
  }
}
