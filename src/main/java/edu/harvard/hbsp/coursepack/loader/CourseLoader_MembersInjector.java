/*
 * Fills the injected fields of a CourseLoader. create wraps a supertype injector and providers for
 * the API client and data store. injectMembers rejects null, runs the supertype injector, then
 * sets mApi and mDataStore from the providers.
 */
package edu.harvard.hbsp.coursepack.loader;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

import oak.Result;
import oak.util.OakAsyncLoader;

public final class CourseLoader_MembersInjector implements MembersInjector<CourseLoader> {
  private final MembersInjector<OakAsyncLoader<Result<Boolean,Exception>>> supertypeInjector;
  private final Provider<HbpApi> mApiProvider;
  private final Provider<DataStore> mDataStoreProvider;

  public CourseLoader_MembersInjector(
      MembersInjector<OakAsyncLoader<Result<Boolean,Exception>>> supertypeInjector,
      Provider<HbpApi> mApiProvider,
      Provider<DataStore> mDataStoreProvider) {
    // When Java assertions are disabled, a null argument passes this check and only fails once
    // injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiProvider != null;
    this.mApiProvider = mApiProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
  }

  @Override
  public void injectMembers(CourseLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass's injected fields are set before this class's own, matching the order used
    // for ContentLoader.
    supertypeInjector.injectMembers(instance);
    // The providers are queried again on every injectMembers call rather than once at
    // construction.
    instance.mApi = mApiProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static MembersInjector<CourseLoader> create(
      MembersInjector<OakAsyncLoader<Result<Boolean,Exception>>> supertypeInjector,
      Provider<HbpApi> mApiProvider,
      Provider<DataStore> mDataStoreProvider) {
    return new CourseLoader_MembersInjector(supertypeInjector, mApiProvider, mDataStoreProvider);
  }
}
