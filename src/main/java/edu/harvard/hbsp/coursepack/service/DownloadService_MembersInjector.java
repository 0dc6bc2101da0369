/*
 * Sets DownloadService's three injected fields, after first running the injector for its Service
 * supertype. Dagger builds one through create, with the supertype injector and one provider per
 * field, and keeps them in final fields. Each injectMembers call then calls get once on each
 * provider, so whether instances are shared depends on those providers.
 */
package edu.harvard.hbsp.coursepack.service;

import android.app.Service;

import com.google.gson.Gson;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

import retrofit.Endpoint;

/**
 * Fills DownloadService's injected fields. The Service supertype's members are injected first.
 */
public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<Endpoint> mEndpointProvider;
  private final Provider<DataStore> mDataStoreProvider;
  private final Provider<Gson> mGsonProvider;

  public DownloadService_MembersInjector(
      MembersInjector<Service> supertypeInjector,
      Provider<Endpoint> mEndpointProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<Gson> mGsonProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider shows
    // up later as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mEndpointProvider != null;
    this.mEndpointProvider = mEndpointProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public void injectMembers(DownloadService instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mEndpoint = mEndpointProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
    instance.mGson = mGsonProvider.get();
  }

  public static MembersInjector<DownloadService> create(
      MembersInjector<Service> supertypeInjector,
      Provider<Endpoint> mEndpointProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<Gson> mGsonProvider) {  
      return new DownloadService_MembersInjector(
          supertypeInjector, mEndpointProvider, mDataStoreProvider, mGsonProvider);
  }
}
