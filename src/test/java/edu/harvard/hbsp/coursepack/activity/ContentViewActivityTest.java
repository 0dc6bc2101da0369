/*
 * Robolectric tests for the content viewer. Every test first syncs the courses with the local test
 * server answering paid, and downloads items where their files are needed. It then opens
 * ContentViewActivity, either by launch or from the tapped row on course 101's detail screen. The
 * tests check which fragment or outside intent each item leads to, how the reader WebView's client
 * serves downloaded files and lets other requests through, and how the tablet drawer lists and
 * switches items.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.fragment.EmbeddedHtmlFragment;
import edu.harvard.hbsp.coursepack.fragment.PdfViewFragment;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ContentViewActivityTest extends AppTestCase {

    /**
     * Goes through launch and takes the intent it started from the shadow application, so the
     * activity runs with launch's own extras rather than a hand-made intent.
     */
    private static ContentViewActivity open(LineItem item) {
        ContentViewActivity.launch(launcher(), item);
        return show(shadowOf(app()).getNextStartedActivity());
    }

    private static ContentViewActivity show(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity's views and
        // fragments exist once it returns.
        return Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
    }

    /** Taps the row with this title on course 101's detail screen; returns what the tap started. */
    private static Intent tap(String title) {
        row(openCourseDetail(), title).performClick();
        // waitFor keeps the main looper running until a start appears; peek leaves the intent
        // queued for the next line to take.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Fires the item through the toolbar's menu, the same path a user's tap takes, with no flags.
     */
    private static void menu(ContentViewActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The tall screen lets the detail list lay out rows further down, since row searches only the
     * RecyclerView's attached children.
     */
    @Config(qualifiers = "h1600dp")
    @Test public void aDownloadedPdfOpensFromItsRowAndGoesToAnotherApp() throws Exception {
        syncCourses(true);
        LineItem pdf = download(1002);
        Intent open = tap(pdf.title);
        assertEquals(ContentViewActivity.class.getName(), open.getComponent().getClassName());
        ContentViewActivity activity = show(open);
        assertTrue(activity.getContentFragment() instanceof PdfViewFragment);
        assertTrue(activity.findViewById(R.id.pdf_view).isShown());

        // No app handles PDFs yet, so the first Open With shows the no-app dialog, which is
        // dismissed before a viewer is registered.
        menu(activity, R.id.action_open_with);
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_app_found),
                ((TextView) none.findViewById(R.id.alertTitle)).getText().toString());
        none.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // This intent must match the one the activity builds: a VIEW of the file URI in the course
        // directory with the PDF MIME type; filterEquals compares action, data, type, class and
        // categories, but not extras.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(FileHelper.getCourseDirectory(app(), 101), pdf.downloadFile)), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.View";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, viewer);
        menu(activity, R.id.action_open_with);
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Config(qualifiers = "h1600dp")
    @Test public void aWebLinkOpensItsRecordsUrlOutside() throws Exception {
        syncCourses(true);
        // A web link row opens its record's URL in a VIEW intent instead of in
        // ContentViewActivity.
        Intent link = tap("Market Map Exercise");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://exercises.example.com/market-map", link.getDataString());
    }

    @Test public void coreReadingLoadsTheReaderAndAnswersContentFromTheFile() throws Exception {
        syncCourses(true);
        LineItem item = download(1003);
        WebView web = (WebView) open(item).findViewById(R.id.webview);
        // The reader page's URL carries the product id and the stored access token as query
        // parameters.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("X-EPB-1", page.getQueryParameter("product_id"));
        assertEquals(dataStore().getAccessToken(), page.getQueryParameter("user"));

        // The content request for item 1003 is answered from the downloaded file, whose bytes must
        // equal the server's sample EPUB, with the item's annotation token in a header.
        WebResourceResponse answer = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, get("https://services.publisher.example/v1/content/1003"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/sample.epub")),
                answer.getData().readAllBytes());
        assertNotNull(item.annotationToken);
        assertEquals(item.annotationToken, answer.getResponseHeaders().get("Annotation-Token"));
        // A null answer means the client does not intercept, so the WebView fetches other URLs
        // such as the reader script itself.
        assertNull(shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, get("https://reader.publisher.example/reader/app.js")));

        // A course file gone from the device is answered as not found.
        assertTrue(new File(FileHelper.getCourseDirectory(app(), 101), item.downloadFile).delete());
        assertEquals(404, shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, get("https://services.publisher.example/v1/content/1003")).getStatusCode());
    }

    /**
     * A dynamic proxy stands in for WebResourceRequest: getUrl returns the parsed URL and every
     * other method returns the string GET, which serves getMethod; only these two methods may be
     * called on it.
     */
    private static WebResourceRequest get(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : "GET");
    }

    @Test public void anEmbeddedPageShowsItsRecordsHtml() throws Exception {
        syncCourses(true);
        // Opened straight from its database record, with no download.
        WebView web = (WebView) open(DbUtil.getLineItem(1004)).findViewById(R.id.content_web_view);
        // As a page, not a data: URL, whose "%" (the video's width="100%") would be read as an escape.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The file's surrounding whitespace is trimmed before comparing.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/content/1004.html"))).trim(),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Runs view animations frame by frame: Robolectric draws no frames by itself. */
    private static void animate(ContentViewActivity activity) {
        // A 1x1 bitmap gives draw a target; 60 steps of 16 ms advance the main looper's clock 960
        // ms in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Tablet landscape qualifiers pick the layout that has the navigation drawer.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test public void theTabletDrawerListsVideosAndDownloadsAndSwitchesItems() throws Exception {
        syncCourses(true);
        ContentViewActivity activity = open(download(1001));
        ListView drawer = (ListView) activity.findViewById(R.id.content_nav_drawer);
        // Of the items, only the downloaded 1001 and 1004 are listed, at positions 1 and 2; 1002
        // and 1003 are absent.
        assertEquals(3, drawer.getCount());
        assertEquals(1001, drawer.getItemIdAtPosition(1));
        assertEquals(1004, drawer.getItemIdAtPosition(2));

        // Frames are pumped after opening the drawer and again after the switch, before the new
        // fragment is checked.
        activity.onDrawerHandleClick(drawer);
        animate(activity);
        drawer.performItemClick(drawer.getChildAt(2), 2, 1004);
        animate(activity);
        assertTrue(activity.getContentFragment() instanceof EmbeddedHtmlFragment);
        WebView web = (WebView) activity.findViewById(R.id.content_web_view);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    }

    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test public void theTabletRecreatedWhileSwitchingItemsShowsTheLaunchedItem() throws Exception {
        syncCourses(true);
        ContentViewActivity.launch(launcher(), download(1002));
        ActivityController<ContentViewActivity> controller = Robolectric.buildActivity(
                ContentViewActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        ListView drawer = (ListView) controller.get().findViewById(R.id.content_nav_drawer);
        // Calling onItemClick directly starts a switch to 1004; after one idle the content
        // fragment is null, so the switch is still in progress when the activity is recreated.
        controller.get().onItemClick(drawer, null, 2, 1004);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getContentFragment());

        // After recreation, the launched PDF is shown rather than the item the interrupted switch
        // was heading to.
        assertTrue(controller.recreate().get().getContentFragment() instanceof PdfViewFragment);
    }
}
