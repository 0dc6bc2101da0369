/*
 * Fills a SignInApiFragment's two injected fields: it runs the Fragment supertype injector first
 * and then sets mApi and mDataStore from their providers. The constructor asserts work only when
 * Java assertions are enabled, and injectMembers always rejects a null instance with
 * NullPointerException. create is a static factory that just calls the constructor.
 */
package edu.harvard.hbsp.coursepack.api;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

public final class SignInApiFragment_MembersInjector implements MembersInjector<SignInApiFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<HbpApi> mApiProvider;
  private final Provider<DataStore> mDataStoreProvider;

  public SignInApiFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<HbpApi> mApiProvider, Provider<DataStore> mDataStoreProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiProvider != null;
    this.mApiProvider = mApiProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
  }

  @Override
  public void injectMembers(SignInApiFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Providers are queried on every injection, so each attach may receive whatever instance the
    // binding supplies at that time.
    instance.mApi = mApiProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static MembersInjector<SignInApiFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<HbpApi> mApiProvider, Provider<DataStore> mDataStoreProvider) {  
      return new SignInApiFragment_MembersInjector(supertypeInjector, mApiProvider, mDataStoreProvider);
  }
}
