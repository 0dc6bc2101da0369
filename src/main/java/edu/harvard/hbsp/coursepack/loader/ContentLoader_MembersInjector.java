/*
 * Fills the injected fields of a ContentLoader. The static create factory builds the injector from
 * a supertype injector and providers for the API client and data store. injectMembers runs the
 * supertype injector on the instance first, then sets mApi and mDataStore from provider lookups.
 */
package edu.harvard.hbsp.coursepack.loader;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.api.model.ContentResponse;
import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

import oak.Result;
import oak.util.OakAsyncLoader;

public final class ContentLoader_MembersInjector implements MembersInjector<ContentLoader> {
  private final MembersInjector<OakAsyncLoader<Result<ContentResponse.Content,Exception>>> supertypeInjector;
  private final Provider<HbpApi> mApiProvider;
  private final Provider<DataStore> mDataStoreProvider;

  public ContentLoader_MembersInjector(
      MembersInjector<OakAsyncLoader<Result<ContentResponse.Content,Exception>>> supertypeInjector,
      Provider<HbpApi> mApiProvider,
      Provider<DataStore> mDataStoreProvider) {
    // These asserts check for null only when Java assertions are enabled; otherwise a null
    // provider is stored and fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiProvider != null;
    this.mApiProvider = mApiProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
  }

  @Override
  public void injectMembers(ContentLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields declared on the loader superclass are filled before this class's own two fields.
    supertypeInjector.injectMembers(instance);
    // Each injectMembers call asks the providers again, so whether loaders share one API client or
    // data store depends on how the providers are scoped.
    instance.mApi = mApiProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static MembersInjector<ContentLoader> create(
      MembersInjector<OakAsyncLoader<Result<ContentResponse.Content,Exception>>> supertypeInjector,
      Provider<HbpApi> mApiProvider,
      Provider<DataStore> mDataStoreProvider) {
    return new ContentLoader_MembersInjector(supertypeInjector, mApiProvider, mDataStoreProvider);
  }
}
