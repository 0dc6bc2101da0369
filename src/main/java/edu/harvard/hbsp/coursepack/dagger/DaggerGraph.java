/*
 * Implements Graph by building, once per instance, a provider for each binding and a members
 * injector for each injectable type, then routing each inject call to the matching injector.
 * Modules come from the Builder. Inside initialize, Application feeds AnalyticsHelper,
 * SharedPreferences and DataStore; DataStore and Application feed the OkHttpClient; and the
 * client, Gson and Endpoint feed the RestAdapter and then HbpApi. Bindings marked @Singleton in
 * the modules are wrapped in ScopedProvider, so each keeps its first value for the life of this
 * DaggerGraph, while Application and Gson are fetched from their modules on every request.
 */
package edu.harvard.hbsp.coursepack.dagger;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.HbpApp_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.CourseDetailActivity;
import edu.harvard.hbsp.coursepack.activity.CourseDetailActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.CourseEditActivity;
import edu.harvard.hbsp.coursepack.activity.CourseEditActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.CoursesActivity;
import edu.harvard.hbsp.coursepack.activity.CoursesActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.ForgotLoginActivity;
import edu.harvard.hbsp.coursepack.activity.ForgotLoginActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.SearchActivity;
import edu.harvard.hbsp.coursepack.activity.SearchActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.SettingsActivity;
import edu.harvard.hbsp.coursepack.activity.SettingsActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.activity.SignInActivity;
import edu.harvard.hbsp.coursepack.activity.SignInActivity_MembersInjector;
import edu.harvard.hbsp.coursepack.api.DefaultHeaders;
import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.api.ResetPasswordApiFragment;
import edu.harvard.hbsp.coursepack.api.ResetPasswordApiFragment_MembersInjector;
import edu.harvard.hbsp.coursepack.api.SignInApiFragment;
import edu.harvard.hbsp.coursepack.api.SignInApiFragment_MembersInjector;
import edu.harvard.hbsp.coursepack.fragment.ContentViewFragment;
import edu.harvard.hbsp.coursepack.fragment.ContentViewFragment_MembersInjector;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment2;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment2_MembersInjector;
import edu.harvard.hbsp.coursepack.loader.ContentLoader;
import edu.harvard.hbsp.coursepack.loader.ContentLoader_MembersInjector;
import edu.harvard.hbsp.coursepack.loader.CourseLoader;
import edu.harvard.hbsp.coursepack.loader.CourseLoader_MembersInjector;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.service.DownloadService_MembersInjector;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Provider;

import retrofit.Endpoint;
import retrofit.RestAdapter;

public final class DaggerGraph implements Graph {
  /**
   * Unscoped: each get() calls ApplicationModule, which returns the one Application it holds.
   */
  private Provider<Application> provideApplicationProvider;
  private Provider<AnalyticsHelper> provideAnalyticsHelperProvider;
  private MembersInjector<HbpApp> hbpAppMembersInjector;
  private Provider<SharedPreferences> provideSharedPreferencesProvider;
  private Provider<DataStore> provideDataStoreProvider;
  private MembersInjector<SignInActivity> signInActivityMembersInjector;
  private MembersInjector<ForgotLoginActivity> forgotLoginActivityMembersInjector;
  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;
  private MembersInjector<CoursesActivity> coursesActivityMembersInjector;
  private MembersInjector<CourseDetailActivity> courseDetailActivityMembersInjector;
  private MembersInjector<ContentViewActivity> contentViewActivityMembersInjector;
  private MembersInjector<SearchActivity> searchActivityMembersInjector;
  private MembersInjector<CourseEditActivity> courseEditActivityMembersInjector;
  /**
   * The client, Gson, Endpoint, RestAdapter and HbpApi providers form one chain; HbpApi can only
   * be produced after the four before it.
   */
  private Provider<OkHttpClient> provideHttpClientProvider;
  /**
   * Besides Application, the only unscoped binding provider: every get() builds a fresh Gson.
   */
  private Provider<Gson> provideGsonProvider;
  private Provider<Endpoint> provideApiEndpointProvider;
  private Provider<RestAdapter> provideRestAdapterProvider;
  private Provider<HbpApi> provideApiProvider;
  private MembersInjector<CourseLoader> courseLoaderMembersInjector;
  private MembersInjector<ContentLoader> contentLoaderMembersInjector;
  private MembersInjector<SignInApiFragment> signInApiFragmentMembersInjector;
  private MembersInjector<ResetPasswordApiFragment> resetPasswordApiFragmentMembersInjector;
  private MembersInjector<ContentViewFragment> contentViewFragmentMembersInjector;
  private MembersInjector<EpubViewFragment2> epubViewFragment2MembersInjector;
  private MembersInjector<DownloadService> downloadServiceMembersInjector;

  /**
   * Private, so graphs come only from Builder.build(), which has already filled in defaults for
   * the optional modules.
   */
  private DaggerGraph(Builder builder) {  
    assert builder != null;
    // All providers and injectors are created here, before any inject call can run.
    initialize(builder);
  }

  /**
   * Entry point for building a graph; Builder.build decides which modules are required.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each create call reads provider fields assigned earlier, so a line moved above
   * the field it uses would hand a null provider to its factory, which then fails when first used,
   * or at once if assertions are on.
   */
  private void initialize(final Builder builder) {  
    this.provideApplicationProvider = ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);
    // ScopedProvider calls the wrapped factory on its first get() and returns that same
    // AnalyticsHelper afterwards, so every injection target shares one instance.
    this.provideAnalyticsHelperProvider = ScopedProvider.create(ApiModule_ProvideAnalyticsHelperFactory.create(builder.apiModule, provideApplicationProvider));
    // MembersInjectors.noOp() stands in as the supertype injector, so only the AnalyticsHelper
    // binding is applied to HbpApp.
    this.hbpAppMembersInjector = HbpApp_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider);
    this.provideSharedPreferencesProvider = ScopedProvider.create(PersistenceModule_ProvideSharedPreferencesFactory.create(builder.persistenceModule, provideApplicationProvider));
    // DataStore depends on SharedPreferences, so the preferences provider must be assigned first;
    // both are scoped, giving one preferences object and one DataStore per graph.
    this.provideDataStoreProvider = ScopedProvider.create(PersistenceModule_ProvideDataStoreFactory.create(builder.persistenceModule, provideApplicationProvider, provideSharedPreferencesProvider));
    // Activity injectors need only DataStore and AnalyticsHelper, so they can be created before
    // the HTTP chain below.
    this.signInActivityMembersInjector = SignInActivity_MembersInjector.create(MembersInjectors.noOp(), provideDataStoreProvider, provideAnalyticsHelperProvider);
    this.forgotLoginActivityMembersInjector = ForgotLoginActivity_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider);
    this.settingsActivityMembersInjector = SettingsActivity_MembersInjector.create(MembersInjectors.noOp(), provideDataStoreProvider, provideAnalyticsHelperProvider);
    this.coursesActivityMembersInjector = CoursesActivity_MembersInjector.create(MembersInjectors.noOp(), provideDataStoreProvider, provideAnalyticsHelperProvider);
    this.courseDetailActivityMembersInjector = CourseDetailActivity_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider, provideDataStoreProvider);
    this.contentViewActivityMembersInjector = ContentViewActivity_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider);
    this.searchActivityMembersInjector = SearchActivity_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider, provideDataStoreProvider);
    this.courseEditActivityMembersInjector = CourseEditActivity_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider);
    // The client depends on DataStore through DefaultHeaders, so it comes after
    // provideDataStoreProvider; scoping means one OkHttpClient and one interceptor per graph.
    this.provideHttpClientProvider = ScopedProvider.create(ApiModule_ProvideHttpClientFactory.create(builder.apiModule, provideApplicationProvider, provideDataStoreProvider));
    // Left unscoped, matching provideGson, so the RestAdapter, each ContentViewFragment and each
    // DownloadService receive their own Gson.
    this.provideGsonProvider = ApiModule_ProvideGsonFactory.create(builder.apiModule);
    this.provideApiEndpointProvider = ScopedProvider.create(ApiModule_ProvideApiEndpointFactory.create(builder.apiModule));
    // Scoped, so the Gson and client it captures on first get() stay fixed for this graph.
    this.provideRestAdapterProvider = ScopedProvider.create(ApiModule_ProvideRestAdapterFactory.create(builder.apiModule, provideHttpClientProvider, provideGsonProvider, provideApiEndpointProvider));
    // One HbpApi proxy per graph, shared by both loaders and both API fragments.
    this.provideApiProvider = ScopedProvider.create(ApiModule_ProvideApiFactory.create(builder.apiModule, provideRestAdapterProvider));
    this.courseLoaderMembersInjector = CourseLoader_MembersInjector.create(MembersInjectors.noOp(), provideApiProvider, provideDataStoreProvider);
    this.contentLoaderMembersInjector = ContentLoader_MembersInjector.create(MembersInjectors.noOp(), provideApiProvider, provideDataStoreProvider);
    this.signInApiFragmentMembersInjector = SignInApiFragment_MembersInjector.create(MembersInjectors.noOp(), provideApiProvider, provideDataStoreProvider);
    this.resetPasswordApiFragmentMembersInjector = ResetPasswordApiFragment_MembersInjector.create(MembersInjectors.noOp(), provideApiProvider);
    // Must be assigned before epubViewFragment2MembersInjector, which builds on it.
    this.contentViewFragmentMembersInjector = ContentViewFragment_MembersInjector.create(MembersInjectors.noOp(), provideAnalyticsHelperProvider, provideGsonProvider);
    // Uses the ContentViewFragment injector instead of noOp, so an EpubViewFragment2 also gets
    // that class's AnalyticsHelper and Gson, plus its own DataStore.
    this.epubViewFragment2MembersInjector = EpubViewFragment2_MembersInjector.create(contentViewFragmentMembersInjector, provideDataStoreProvider);
    // DownloadService receives the Endpoint rather than HbpApi, together with DataStore and Gson.
    this.downloadServiceMembersInjector = DownloadService_MembersInjector.create(MembersInjectors.noOp(), provideApiEndpointProvider, provideDataStoreProvider, provideGsonProvider);
  }

  @Override
  public void inject(HbpApp hbpApp) {
    // Each inject forwards to the injector built in initialize for that exact type, setting the
    // target's injected members from the current providers.
    hbpAppMembersInjector.injectMembers(hbpApp);
  }



  @Override
  public void inject(SignInActivity signInActivity) {
    signInActivityMembersInjector.injectMembers(signInActivity);
  }



  @Override
  public void inject(ForgotLoginActivity forgotLoginActivity) {
    forgotLoginActivityMembersInjector.injectMembers(forgotLoginActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(CoursesActivity coursesActivity) {
    coursesActivityMembersInjector.injectMembers(coursesActivity);
  }

  @Override
  public void inject(CourseDetailActivity courseDetailActivity) {
    courseDetailActivityMembersInjector.injectMembers(courseDetailActivity);
  }

  @Override
  public void inject(ContentViewActivity contentViewActivity) {
    contentViewActivityMembersInjector.injectMembers(contentViewActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {
    searchActivityMembersInjector.injectMembers(searchActivity);
  }

  @Override
  public void inject(CourseEditActivity courseEditActivity) {
    courseEditActivityMembersInjector.injectMembers(courseEditActivity);
  }




  @Override
  public void inject(CourseLoader courseLoader) {
    courseLoaderMembersInjector.injectMembers(courseLoader);
  }

  @Override
  public void inject(ContentLoader contentLoader) {
    contentLoaderMembersInjector.injectMembers(contentLoader);
  }

  @Override
  public void inject(SignInApiFragment signInApiFragment) {
    signInApiFragmentMembersInjector.injectMembers(signInApiFragment);
  }

  @Override
  public void inject(ResetPasswordApiFragment resetPasswordApiFragment) {
    resetPasswordApiFragmentMembersInjector.injectMembers(resetPasswordApiFragment);
  }

  @Override
  public void inject(ContentViewFragment contentViewFragment) {
    contentViewFragmentMembersInjector.injectMembers(contentViewFragment);
  }

  @Override
  public void inject(EpubViewFragment2 epubViewFragment2) {
    epubViewFragment2MembersInjector.injectMembers(epubViewFragment2);
  }

  @Override
  public void inject(DownloadService downloadService) {
    downloadServiceMembersInjector.injectMembers(downloadService);
  }

  @Override
  public void inject(DefaultHeaders defaultHeaders) {
    // DefaultHeaders has no injector of its own, so this call sets nothing on the object.
    MembersInjectors.<DefaultHeaders>noOp().injectMembers(defaultHeaders);
  }

  /**
   * Collects the three modules; only ApplicationModule must be supplied, since it carries the
   * Application and has no default.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;
    private PersistenceModule persistenceModule;
    private ApiModule apiModule;

    private Builder() {  
    }

    public Graph build() {  
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      // PersistenceModule and ApiModule fall back to new instances when not set, as both have
      // no-argument constructors.
      if (persistenceModule == null) {
        this.persistenceModule = new PersistenceModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerGraph(this);
    }

    /**
     * Setters reject null with a NullPointerException naming the module, and return this for
     * chaining.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {  
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }

    public Builder persistenceModule(PersistenceModule persistenceModule) {  
      if (persistenceModule == null) {
        throw new NullPointerException("persistenceModule");
      }
      this.persistenceModule = persistenceModule;
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {  
      if (apiModule == null) {
        throw new NullPointerException("apiModule");
      }
      this.apiModule = apiModule;
      return this;
    }
  }
}
