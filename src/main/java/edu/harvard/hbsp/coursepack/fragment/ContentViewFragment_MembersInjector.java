/*
 * Sets the injected fields of a ContentViewFragment: the Fragment-level injector runs first, then
 * mAnalytics and mGson are each fetched from their Provider on every call. Obtained through
 * create, which keeps the three collaborators for later injectMembers calls.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

public final class ContentViewFragment_MembersInjector implements MembersInjector<ContentViewFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<AnalyticsHelper> mAnalyticsProvider;
  private final Provider<Gson> mGsonProvider;

  public ContentViewFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<Gson> mGsonProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null collaborator
    // fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAnalyticsProvider != null;
    this.mAnalyticsProvider = mAnalyticsProvider;
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public void injectMembers(ContentViewFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each injection asks the Provider again, so whether instances are shared depends on how the
    // Provider is bound.
    instance.mAnalytics = mAnalyticsProvider.get();
    instance.mGson = mGsonProvider.get();
  }

  public static MembersInjector<ContentViewFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<AnalyticsHelper> mAnalyticsProvider, Provider<Gson> mGsonProvider) {  
      return new ContentViewFragment_MembersInjector(supertypeInjector, mAnalyticsProvider, mGsonProvider);
  }
}
