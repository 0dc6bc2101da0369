package edu.harvard.hbsp.coursepack.api;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills a ResetPasswordApiFragment's injected field: it first runs the injector for the Fragment
 * supertype, then sets mApi from its provider. The asserts in the constructor only take effect
 * when Java assertions are enabled, while a null instance passed to injectMembers always throws
 * NullPointerException.
 */
public final class ResetPasswordApiFragment_MembersInjector implements MembersInjector<ResetPasswordApiFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<HbpApi> mApiProvider;

  public ResetPasswordApiFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<HbpApi> mApiProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiProvider != null;
    this.mApiProvider = mApiProvider;
  }

  @Override
  public void injectMembers(ResetPasswordApiFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider anew, so whether the fragment receives a shared or a new HbpApi
    // depends on how that provider is bound.
    instance.mApi = mApiProvider.get();
  }

  public static MembersInjector<ResetPasswordApiFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<HbpApi> mApiProvider) {  
      return new ResetPasswordApiFragment_MembersInjector(supertypeInjector, mApiProvider);
  }
}
