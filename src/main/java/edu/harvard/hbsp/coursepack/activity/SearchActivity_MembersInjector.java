/*
 * Injects a SearchActivity's fields. BaseCourseDetailActivity's members are injected first through
 * the supertype injector, then mAnalytics and mDataStore are each taken from their own provider.
 * Because the superclass goes first, anything injected there is already in place before this
 * class's fields are set.
 */
package edu.harvard.hbsp.coursepack.activity;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final MembersInjector<BaseCourseDetailActivity> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;
  private final Provider<DataStore> mDataStoreProvider;

  /**
   * Each provider is checked only by an assert, so with assertions disabled a null is stored and
   * fails later, on first use in injectMembers.
   */
  public SearchActivity_MembersInjector(MembersInjector<BaseCourseDetailActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<DataStore> mDataStoreProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    // A null target fails fast with this message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass's members are injected before the providers are read, keeping the base-first
    // order.
    supertypeInjector.injectMembers(instance);
    instance.mAnalytics = mAnalyticsProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static MembersInjector<SearchActivity> create(MembersInjector<BaseCourseDetailActivity> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<DataStore> mDataStoreProvider) {  
      return new SearchActivity_MembersInjector(supertypeInjector, mAnalyticsProvider, mDataStoreProvider);
  }
}
