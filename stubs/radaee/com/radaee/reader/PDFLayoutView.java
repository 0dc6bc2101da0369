// Stand-in for the licensed native PDF renderer's PDFLayoutView. Without a licence it renders
// nothing, so it draws a plain placeholder and keeps the page position calls working.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {
    private static final String KEY_PAGE = "com.radaee.reader.PDFLayoutView.page";
    private static final String PLACEHOLDER = "PDF preview unavailable (unlicensed renderer)";

    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);
        void OnPDFPageChanged(int pageno);
        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);
        void OnPDFBlankTapped();
        void OnPDFSelectEnd(String text);
        void OnPDFOpenURI(String uri);
        void OnPDFOpenJS(String js);
        void OnPDFOpenMovie(String path);
        void OnPDFOpenSound(int[] paras, String path);
        void OnPDFOpenAttachment(String path);
        void OnPDFOpen3D(String path);
        void OnPDFZoomStart();
        void OnPDFZoomEnd();
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Document mDocument;
    private PDFLayoutListener mListener;
    private int mPageNo;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Only stores the document and listener and resets the page to 0; unlike the licensed
     * RadaeePDF view, it draws no pages and never calls the listener, so page, tap and zoom
     * callbacks never arrive.
     */
    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        mDocument = doc;
        mListener = listener;
        mPageNo = 0;
        invalidate();
    }

    public void PDFClose() {
        mDocument = null;
        mListener = null;
    }

    public void BundleSavePos(Bundle bundle) {
        bundle.putInt(KEY_PAGE, mPageNo);
    }

    public void BundleRestorePos(Bundle bundle) {
        mPageNo = bundle.getInt(KEY_PAGE, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        float y = (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2;
        canvas.drawText(PLACEHOLDER, getWidth() / 2f, y, mTextPaint);
    }
}
