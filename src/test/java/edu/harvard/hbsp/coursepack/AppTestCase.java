package edu.harvard.hbsp.coursepack;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.activity.CourseDetailActivity;
import edu.harvard.hbsp.coursepack.api.model.AuthTokenResponse;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.loader.CourseLoader;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Base of the app's tests: a fresh app per test, talking to the backend stand-in on this machine.
 * The stand-in answers unpaid; tests set {@link Server#paid} to get past the purchase checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.TestApp.class)
public abstract class AppTestCase {
    protected static final String USER = "ada.student";
    protected static final String PASSWORD = "reading123";

    private static Server sServer;
    private ServiceController<DownloadService> mDownloads;
    private int mStartId;

    /** The backend stand-in, answering paid only when a test asks for it. */
    public static class Server extends ApiServer {
        public volatile boolean paid;

        public Server(long tokenSeconds) throws IOException {
            super(0, new File("stubs/server/data"), tokenSeconds);
            start();
        }

        public String endpoint() {
            return "http://127.0.0.1:" + getPort() + "/v1";
        }

        @Override protected void markPurchase(String user, Map<String, Object> record, boolean isCourse) {
            super.markPurchase(user, record, isCourse);
            if (paid) {
                record.put(isCourse ? "mobilePurchased" : "purchased", "Y");
            }
        }
    }

    /** The app, with a new object graph pointed at the stand-in server. */
    public static class TestApp extends HbpApp {
        @Override public void onCreate() {
            server().paid = false;
            useServer(server());
            super.onCreate();
        }
    }

    protected static synchronized Server server() {
        try {
            if (sServer == null) sServer = new Server(3600);
            return sServer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's next object graph at the given server. */
    protected static void useServer(Server server) {
        System.setProperty("coursepack.endpoint", server.endpoint());
        ReflectionHelpers.setStaticField(HbpApp.class, "sGraph", null);
    }

    @After public void stopServices() {
        if (mDownloads != null) mDownloads.destroy();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A context outside any screen, for the screens' launch methods, as a launcher starts tasks. */
    protected static Context launcher() {
        return new ContextWrapper(app()) {
            @Override public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    /** The app's own store, on the same preferences its graph uses. */
    protected static DataStore dataStore() {
        SharedPreferences prefs = app().getSharedPreferences("edu.harvard.hbsp.coursepack.HbpSharedPrefs", 0);
        return new DataStore(app(), prefs);
    }

    /** Signs in with the password grant, as SignInActivity stores the result. */
    protected static void signIn(Server server) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.endpoint() + "/auth/token").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", app().getString(R.string.auth_token));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"grant_type\":\"password\",\"username\":\"" + USER + "\",\"password\":\""
                    + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        AuthTokenResponse tokens = new Gson().fromJson(
                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), AuthTokenResponse.class);
        dataStore().persistAccessToken(tokens.accessToken);
        dataStore().persistRefreshToken(tokens.refreshToken);
        dataStore().persistUsername(USER);
    }

    /** Signs in and syncs every course, as the course list does, the stand-in answering paid or not. */
    protected static void syncCourses(boolean paid) throws IOException {
        signIn(server());
        server().paid = paid;
        assertTrue(new CourseLoader(app(), true).loadInBackground().isSuccess());
    }

    /** Saves a line item as downloaded, with its file in the course's directory. */
    protected static File saveDownloaded(long courseId, long itemId, String format) throws IOException {
        LineItem item = new LineItem();
        item.courseId = courseId;
        item.userItemId = itemId;
        item.title = "Item " + itemId;
        item.productType = "Article";
        item.format = format;
        item.downloadFile = itemId + "." + format;
        item.save();
        File file = new File(FileHelper.getCourseDirectory(app(), courseId), item.downloadFile);
        assertTrue(file.createNewFile());
        return file;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens course 101's detail screen as a course tap does; waits for its rows and its own sync. */
    protected static CourseDetailActivity openCourseDetail() {
        CourseDetailActivity.launch(launcher(), 101);
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.course_detail_recycler);
        waitFor(() -> rows.getChildCount() > 1 && !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    /** The detail screen's row showing the item with this title, or null. */
    protected static View row(CourseDetailActivity activity, String title) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.course_detail_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.course_detail_item_title);
            if (text != null && title.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Acts as the OS for DownloadService: binding gets its binder. Call before the activity. */
    protected DownloadService startDownloadService() {
        mDownloads = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), mDownloads.get().onBind(null));
        return mDownloads.get();
    }

    /** Hands the intents started for DownloadService to it, as the OS does. */
    protected void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            mDownloads.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    /** Downloads a synced item through DownloadService; returns its stored row. */
    protected LineItem download(long itemId) {
        if (mDownloads == null) startDownloadService();
        DownloadService.startDownload(app(), DbUtil.getLineItem(itemId));
        deliverStartedServices();
        waitFor(() -> DbUtil.getLineItem(itemId).downloadFile != null);
        return DbUtil.getLineItem(itemId);
    }
}
