/*
 * Fills the injected fields of a CourseDetailActivity. create builds the injector from the
 * base-class injector and two providers. injectMembers runs the base-class injection first, then
 * assigns mAnalytics and mDataStore from their providers. A null instance throws
 * NullPointerException, while null constructor arguments are caught only by asserts, which run
 * only when assertions are enabled.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class CourseDetailActivity_MembersInjector implements MembersInjector<CourseDetailActivity> {
  private final MembersInjector<BaseCourseDetailActivity> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;
  private final Provider<DataStore> mDataStoreProvider;

  public CourseDetailActivity_MembersInjector(MembersInjector<BaseCourseDetailActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<DataStore> mDataStoreProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
  }

  @Override
  public void injectMembers(CourseDetailActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's two fields, so the base activity is never
    // left half-filled.
    supertypeInjector.injectMembers(instance);
    instance.mAnalytics = mAnalyticsProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static MembersInjector<CourseDetailActivity> create(MembersInjector<BaseCourseDetailActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<DataStore> mDataStoreProvider) {  
      return new CourseDetailActivity_MembersInjector(supertypeInjector, mAnalyticsProvider, mDataStoreProvider);
  }
}
