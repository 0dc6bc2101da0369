/*
 * Shows the item's downloaded PDF in the PDF library's layout view. onCreate initialises the
 * library's global state. onViewCreated opens a Document from the course directory and
 * mItem.downloadFile, attaches it to the view with this fragment as listener, and restores the
 * reading position after recreation. onSaveInstanceState stores that position, and onDestroyView
 * closes the view and then the document. Among the listener callbacks only OnPDFOpenURI does
 * anything.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.VPage;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;

public class PdfViewFragment extends ContentViewFragment implements PDFLayoutView.PDFLayoutListener {
    /**
     * Created in onViewCreated and closed in onDestroyView, so it is only usable while the view
     * exists.
     */
    private PDFLayoutView mPdfView;
    /**
     * Opened in onViewCreated for every new view and closed after mPdfView in onDestroyView.
     */
    private Document mDocument;

    public static PdfViewFragment newInstance(long itemId) {
        PdfViewFragment fragment = new PdfViewFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public PdfViewFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every fragment creation, before any Document is opened in onViewCreated.
        Global.Init(getActivity(), 0, "Example Publisher", "licensee@publisher.example",
                "YOUR_RADAEE_LICENSE_KEY");
        Global.debug_mode = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_reader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPdfView = (PDFLayoutView) view.findViewById(R.id.pdf_view);

        mDocument = new Document();
        File coursesDir = FileHelper.getCourseDirectory(getActivity(), mItem.courseId);
        // The same course-directory path that the EPUB fragment serves its content from.
        File pdfFile = new File(coursesDir, mItem.downloadFile);
        mDocument.Open(pdfFile.getPath(), null);

        mPdfView.PDFOpen(mDocument, this);
        // The position can only be restored after PDFOpen has attached the document; it was
        // written by BundleSavePos in onSaveInstanceState.
        if (savedInstanceState != null) {
            mPdfView.BundleRestorePos(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mPdfView.BundleSavePos(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is closed before the document it renders from.
        mPdfView.PDFClose();
        mDocument.Close();
    }

    /**
     * Same "open with" handling as the EPUB fragment; other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == R.id.action_open_with) {
            ContentUtil.openInExternal(getActivity(), mItem);
            mAnalytics.trackContentOpenIn();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Page edits, taps, selections, zoom and embedded media callbacks are left empty, so those
     * events are ignored.
     */
    @Override
    public void OnPDFPageModified(int i) { }

    @Override
    public void OnPDFPageChanged(int i) { }

    @Override
    public void OnPDFAnnotTapped(VPage vPage, Page.Annotation annotation) { }

    @Override
    public void OnPDFBlankTapped() { }

    @Override
    public void OnPDFSelectEnd(String s) { }

    @Override
    public void OnPDFOpenURI(String s) {
        // Links tapped inside the PDF open in whichever app handles ACTION_VIEW for that URI. With
        // no such app the tap does nothing.
        Uri uri = Uri.parse(s);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void OnPDFOpenJS(String s) { }

    @Override
    public void OnPDFOpenMovie(String s) { }

    @Override
    public void OnPDFOpenSound(int[] ints, String s) { }

    @Override
    public void OnPDFOpenAttachment(String s) { }

    @Override
    public void OnPDFOpen3D(String s) { }

    @Override
    public void OnPDFZoomStart() { }

    @Override
    public void OnPDFZoomEnd() { }
}
