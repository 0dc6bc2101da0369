/*
 * Declares the injection component: a @Singleton-scoped graph built from ApplicationModule,
 * PersistenceModule and ApiModule, whose inject methods fill the injectable members of an existing
 * object. DaggerGraph implements it, and callers obtain one through DaggerGraph.builder(), which
 * requires an ApplicationModule.
 */
package edu.harvard.hbsp.coursepack.dagger;

import dagger.Component;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity;
import edu.harvard.hbsp.coursepack.activity.CourseDetailActivity;
import edu.harvard.hbsp.coursepack.activity.CourseEditActivity;
import edu.harvard.hbsp.coursepack.activity.CoursesActivity;
import edu.harvard.hbsp.coursepack.activity.ForgotLoginActivity;
import edu.harvard.hbsp.coursepack.activity.SearchActivity;
import edu.harvard.hbsp.coursepack.activity.SettingsActivity;
import edu.harvard.hbsp.coursepack.activity.SignInActivity;
import edu.harvard.hbsp.coursepack.api.DefaultHeaders;
import edu.harvard.hbsp.coursepack.api.ResetPasswordApiFragment;
import edu.harvard.hbsp.coursepack.api.SignInApiFragment;
import edu.harvard.hbsp.coursepack.fragment.ContentViewFragment;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment2;
import edu.harvard.hbsp.coursepack.loader.ContentLoader;
import edu.harvard.hbsp.coursepack.loader.CourseLoader;
import edu.harvard.hbsp.coursepack.service.DownloadService;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class, PersistenceModule.class, ApiModule.class})
public interface Graph {

    // Each inject overload is chosen by the argument's static type, so a subclass passed through a
    // supertype reference only receives the supertype's members.
    void inject(HbpApp target);

    void inject(ContentViewActivity contentViewActivity);

    void inject(ForgotLoginActivity forgotLoginActivity);

    void inject(SettingsActivity settingsActivity);

    void inject(CoursesActivity coursesActivity);

    void inject(CourseDetailActivity courseDetailActivity);

    void inject(SignInActivity signInActivity);

    void inject(SearchActivity searchActivity);

    void inject(CourseEditActivity courseEditActivity);

    void inject(CourseLoader target);

    void inject(ContentLoader target);

    void inject(SignInApiFragment target);

    void inject(ResetPasswordApiFragment target);

    // In DaggerGraph this call sets nothing; DefaultHeaders gets its Application and DataStore as
    // constructor arguments in ApiModule.provideHttpClient.
    void inject(DefaultHeaders target);

    void inject(ContentViewFragment contentViewFragment);

    // Also fills the members ContentViewFragment declares, since its injector builds on that one.
    void inject(EpubViewFragment2 epubViewFragment2);

    void inject(DownloadService service);
}
