/*
 * Dagger members injector for EpubViewFragment2. injectMembers first lets the ContentViewFragment
 * injector fill the inherited fields, then sets dataStore from its provider on every call. A null
 * instance throws NullPointerException. The constructor checks its arguments only with assert,
 * which runs only when assertions are enabled. create is the static factory.
 */
package edu.harvard.hbsp.coursepack.fragment;

import dagger.MembersInjector;

import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Provider;

public final class EpubViewFragment2_MembersInjector implements MembersInjector<EpubViewFragment2> {
  private final MembersInjector<ContentViewFragment> supertypeInjector;
  private final Provider<DataStore> dataStoreProvider;

  public EpubViewFragment2_MembersInjector(
      MembersInjector<ContentViewFragment> supertypeInjector,
      Provider<DataStore> dataStoreProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public void injectMembers(EpubViewFragment2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so the inherited fields are filled before the subclass's own field.
    supertypeInjector.injectMembers(instance);
    instance.dataStore = dataStoreProvider.get();
  }

  public static MembersInjector<EpubViewFragment2> create(
      MembersInjector<ContentViewFragment> supertypeInjector,
      Provider<DataStore> dataStoreProvider) {
    return new EpubViewFragment2_MembersInjector(supertypeInjector, dataStoreProvider);
  }
}
