/*
 * Robolectric tests of the EPUB reader screen, using the sample book of line item 1001 downloaded
 * into course 101. The reader paginates chapters on a headless ReaderWebView through its
 * "Paginator" JavaScript interface. The test plays paginate.js by finding that Paginator and
 * calling onJSPaginationFinished with a one-page map. paginate must be called once for each
 * chapter the reader asks for, in the order it asks. Otherwise its wait never sees the expected
 * chapter, and the screen never shows it.
 */
package edu.harvard.hbsp.coursepack.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity;
import edu.harvard.hbsp.coursepack.epub.EpubChunk;
import edu.harvard.hbsp.coursepack.epub.PagePositionMap;
import edu.harvard.hbsp.coursepack.epub.PagedEpubChunk;
import edu.harvard.hbsp.coursepack.epub.Paginator;
import edu.harvard.hbsp.coursepack.epub.ReaderAdapter;
import edu.harvard.hbsp.coursepack.epub.ReaderWebView;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EpubViewFragmentTest extends AppTestCase {
    private ContentViewActivity activity;
    /**
     * The Paginator last answered, so that paginate waits for a new request rather than answering
     * the same one twice. It is reset to null for each new screen.
     */
    private Paginator mAnswered;

    /** Opens the downloaded sample book and paginates its two chapters, one page each. */
    @Before public void openBook() throws Exception {
        dataStore().persistPreferEpub(true);
        syncCourses(true);
        download(1001);
        reopen();
        // The first chapter is answered first, then the second, in the order the reader requests
        // them.
        paginate("chapter1.xhtml");
        paginate("chapter2.xhtml");
    }

    /** Opens the downloaded book in a new screen, whose reader extracts and paginates it anew. */
    private ActivityController<ContentViewActivity> reopen() {
        // launch records its intent on the application, and the next line builds the activity from
        // that recorded intent.
        ContentViewActivity.launch(launcher(), DbUtil.getLineItem(1001));
        ActivityController<ContentViewActivity> screen = Robolectric.buildActivity(ContentViewActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        activity = screen.get();
        // The new screen has its own headless page, so no Paginator of it has been answered yet.
        mAnswered = null;
        return screen;
    }

    /** Answers the headless page's next pagination of this chapter as paginate.js does: one page. */
    private void paginate(String chapter) {
        ReaderWebView headless = (ReaderWebView) activity.findViewById(R.id.reader_headless_page);
        // The check is by identity, so it passes only once the headless page holds a different
        // Paginator from the one already answered, and that Paginator is for this chapter.
        waitFor(() -> paginator(headless) != mAnswered
                && paginator(headless).getChunk().getChunkFile().equals(chapter));
        mAnswered = paginator(headless);
        // One page starting at position 0, with an empty list of ids for that page.
        mAnswered.onJSPaginationFinished("{\"pagePositions\":[0],\"pagedIds\":[[]]}");
        // Runs the work the answer posted to the main looper, so the reader shows the paginated
        // chapter before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replaces text in one file inside the downloaded book. */
    private static void edit(String entry, String from, String to) throws IOException {
        File book = new File(FileHelper.getCourseDirectory(app(), 101), DbUtil.getLineItem(1001).downloadFile);
        // Opens the EPUB zip as a file system so that one entry can be rewritten in place. The
        // archive is written back when it is closed at the end of the try block.
        try (FileSystem zip = FileSystems.newFileSystem(book.toPath())) {
            Path path = zip.getPath(entry);
            Files.writeString(path, Files.readString(path).replace(from, to));
        }
    }

    private static Paginator paginator(ReaderWebView headless) {
        // Returns the object the reader registered on the headless page under the name
        // "Paginator".
        return (Paginator) shadowOf(headless).getJavascriptInterface("Paginator");
    }

    /** The HTML of the page the reader shows. */
    private String shown() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.reader_pager);
        // The chapter of the pager's current item, taken from its adapter.
        String chapter = ((ReaderAdapter) pager.getAdapter()).getPageAtIndex(pager.getCurrentItem()).getChunkFile();
        // Child views are matched by their PagedEpubChunk tag, not by index, and the loop has no
        // bound, so a child showing that chapter must exist.
        for (int i = 0; ; i++) {
            View page = pager.getChildAt(i);
            if (((PagedEpubChunk) page.getTag()).getChunkFile().equals(chapter)) {
                return shadowOf((WebView) page).getLastLoadDataWithBaseURL().data;
            }
        }
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test public void theBookOpensWithItsTitleAtTheFirstChapter() {
        assertEquals("Sample Reading", ((TextView) activity.findViewById(R.id.epub_title)).getText().toString());
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
        // The chapter's lines stay lines, so no words or scripts run together.
        assertTrue(shown().contains("</h1>\n  <p>For twenty years"));
    }

    @Test public void aTableOfContentsChoiceMovesTheReaderAndBackReturns() {
        menu(R.id.action_toc);
        ListView toc = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The sample book has two chapters, so the table of contents has two rows.
        assertEquals(2, toc.getCount());
        toc.performItemClick(toc.getChildAt(1), 1, toc.getItemIdAtPosition(1));
        // The jump makes the reader ask for chapter 2 again, and it is answered like any other
        // pagination.
        paginate("chapter2.xhtml");
        assertTrue(shown().contains("Chapter 2: Two New Markets"));
        View back = activity.findViewById(R.id.reader_back_btn);
        // The back button appears only after a jump, and it hides again once it has been used
        // below.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        paginate("chapter1.xhtml");
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test public void aTableOfContentsChoiceWhileTheNextChapterPaginatesLandsOnTheChoice() {
        // On a fresh screen only chapter 1 is answered, so the pagination of chapter 2 is still
        // pending when the choice is made.
        reopen();
        paginate("chapter1.xhtml");
        menu(R.id.action_toc);
        ListView toc = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        toc.performItemClick(toc.getChildAt(0), 0, toc.getItemIdAtPosition(0));
        // The pending chapter 2 is answered first, then the repagination that the choice of
        // chapter 1 started. The reader must show the choice, not the chapter that finished last.
        paginate("chapter2.xhtml");
        paginate("chapter1.xhtml");
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
    }

    @Test public void goingBackAChapterWhileTheOneAfterIsPendingKeepsTheChapterLeft() {
        // The adapter is built directly, with no book, to test its chunk window alone.
        ReaderAdapter window = new ReaderAdapter(activity, activity.getFilesDir());
        window.setCurrentChunk(chunk("c2", "c1", "c3"), true);
        // c1 is added while c3, the chapter after c2, has not arrived.
        window.addChunkIfMissing(chunk("c1", null, "c2"));
        window.setCurrentChunk(chunk("c1", null, "c2"), false);
        // Once c1 is current, nothing is reported missing, although c3 never arrived.
        assertEquals(List.of(), window.getMissingChunks());
        // c3 arrives late, and c2 must still sit at index 1, right after c1.
        window.addChunkIfMissing(chunk("c3", "c2", null));
        assertEquals("c2", window.getPageAtIndex(1).getChunkFile());
    }

    /** A one-page chunk between the given neighbours. */
    private static PagedEpubChunk chunk(String file, String previous, String next) {
        // The EpubChunk constructor takes the next chunk before the previous one, the reverse of
        // this helper's parameters. The one-page map is the same JSON that paginate sends.
        return new PagedEpubChunk(new EpubChunk("", file, next, previous, "<html></html>"), 1f,
                new Gson().fromJson("{\"pagePositions\":[0],\"pagedIds\":[[]]}", PagePositionMap.class), 0);
    }

    @Test public void theTextSizePopupRepaginatesAtTheNewSize() {
        assertTrue(shown().contains("font-size: 1.0em"));
        menu(R.id.action_text_size);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.text_size_popup_increase).performClick();
        // One press of increase raises the size from 100% to 110%, and the page CSS changes from
        // 1.0em to 1.1em.
        assertEquals("110%", ((TextView) popup.getContentView().findViewById(R.id.text_size_popup_label)).getText().toString());
        // A new text size makes the reader paginate the current chapter again.
        paginate("chapter1.xhtml");
        assertTrue(shown().contains("font-size: 1.1em"));
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
    }

    @Test public void aTapOnThePageHidesAndShowsTheBars() {
        WebView page = (WebView) ((ViewPager) activity.findViewById(R.id.reader_pager)).getChildAt(0);
        ((ReaderWebView) shadowOf(page).getJavascriptInterface("ReaderClickListener")).onReaderClick();
        waitFor(() -> !activity.getSupportActionBar().isShowing());
        ((ReaderWebView) shadowOf(page).getJavascriptInterface("ReaderClickListener")).onReaderClick();
        waitFor(() -> activity.getSupportActionBar().isShowing());
    }

    @Test public void aRotationWhileTheBookIsExtractedOpensItAfterwards() {
        // Holds the tasks' serial queue, so the extraction ends only after the rotation.
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this task blocks every task queued after
        // it until the latch opens.
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            // The screen is recreated while its extraction is still queued behind the held task.
            activity = reopen().recreate().get();
        } finally {
            // Done in finally, so the queue is released even when recreation throws and later
            // tests are not blocked.
            hold.countDown();
        }
        paginate("chapter1.xhtml");
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
    }

    @Test public void aBookWhoseSpineNamesNoTocOpensWithItsContents() throws Exception {
        // Removes the toc attribute from the spine in the package file of the downloaded book.
        edit("OEBPS/content.opf", "<spine toc=\"ncx\">", "<spine>");
        // A new screen extracts the edited book again, so the edit takes effect.
        reopen();
        paginate("chapter1.xhtml");
        assertTrue(shown().contains("Chapter 1: The Lost Customer"));
    }
}
