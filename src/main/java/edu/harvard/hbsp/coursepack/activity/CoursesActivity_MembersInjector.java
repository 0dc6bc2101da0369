/*
 * Fills a CoursesActivity's DataStore and AnalyticsHelper fields from Dagger providers, after the
 * BaseActivity injector has filled the inherited fields. The constructor, reached through create,
 * fixes the three collaborators. injectMembers only reads them, so one injector can serve any
 * number of activity instances.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

/**
 * Fills CoursesActivity's injected fields. BaseActivity's members are injected first.
 */
public final class CoursesActivity_MembersInjector implements MembersInjector<CoursesActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<DataStore> mDataStoreProvider;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;

  public CoursesActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<DataStore> mDataStoreProvider,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  
    // These asserts run only when assertions are enabled, so otherwise a null argument is stored
    // as given and fails at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
  }

  @Override
  public void injectMembers(CoursesActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are set first so they are already in place before this class's own fields.
    // Each provider's get() is called on every injection, so the provider's scope decides whether
    // activities share one instance.
    supertypeInjector.injectMembers(instance);
    instance.mDataStore = mDataStoreProvider.get();
    instance.mAnalytics = mAnalyticsProvider.get();
  }

  public static MembersInjector<CoursesActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<DataStore> mDataStoreProvider,
      Provider<AnalyticsHelper> mAnalyticsProvider) {  
      return new CoursesActivity_MembersInjector(
          supertypeInjector, mDataStoreProvider, mAnalyticsProvider);
  }
}
