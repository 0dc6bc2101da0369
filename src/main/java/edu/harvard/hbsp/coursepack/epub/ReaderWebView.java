/*
 * WebView for the reader in two roles. As a hidden pagination view, it runs the injected paginate
 * script after each load. As a display view, it shows a paged chunk scrolled to one page. It
 * exposes itself to JavaScript for logging and tap reports and lets a Paginator register as a
 * further interface. Link taps are routed to the hosting EpubViewFragment, an email chooser or the
 * system viewer. setAsPaginationWebView must be called before loading for pagination to run.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment;
import edu.harvard.hbsp.coursepack.util.ThreadUtils;

import java.io.File;

public class ReaderWebView extends WebView {

    /**
     * Only when this is true does onPageFinished call paginate().
     */
    private boolean isPaginationWebView = false;

    public interface OnReaderClickListener {
        void onReaderClick();
    }

    private OnReaderClickListener mClickListener;

    public ReaderWebView(Context context) {
        super(context);
        init();
    }

    public ReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAsPaginationWebView() {
        isPaginationWebView = true;
    }

    /**
     * Returning true for ACTION_MOVE handles drags without calling super, so the page does not
     * scroll under a finger. Taps and other actions reach the WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume move events without passing them to the WebView
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);

        // Used for debugging Js
        addJavascriptInterface(this, "Logger");

        // Used for Click detection in Javascript
        addJavascriptInterface(this, "ReaderClickListener");

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebViewClient(new WebViewClient(){
            // Returns false, letting the WebView load the URL itself, when the host is not a
            // ContentViewActivity or its fragment is not an EpubViewFragment. Otherwise the URL is
            // consumed and handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = getContext();
                if (!(context instanceof ContentViewActivity)) {
                    return false;
                }

                ContentViewActivity host = (ContentViewActivity) context;
                Fragment frag = host.getContentFragment();

                if (frag == null || !(frag instanceof EpubViewFragment)) {
                    return false;
                }
                if (url.startsWith("file:")) { // should probably test to see if the file exists
                    ((EpubViewFragment) frag).handleFileLink(new File(url));
                }
                else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    context.startActivity(Intent.createChooser(intent, "Send email..."));
                }
                else {
                    // allow the system to handle it
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                return true;
            }

            // The width passed to paginate is the view width in density-independent units plus the
            // page division width. Example: 1080 px at density 3.0 gives 360 plus that dimension
            // in pixels.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (isPaginationWebView) {

                    Resources res = getResources();
                    float rawScreenWidth = view.getMeasuredWidth() / res.getDisplayMetrics().density;

                    // paginate to restrictions for webview
                    view.loadUrl("javascript:paginate(" + (getResources().getDimensionPixelSize(R.dimen.reader_wv_page_division_width) + rawScreenWidth) + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void log(String message) {
        Log.d("edu.harvard.hbsp.js", message);
    }

    /**
     * JavaScript calls arrive off the main thread, so the listener is posted to the main thread
     * and checked for null when the task runs.
     */
    @JavascriptInterface
    public void onReaderClick() {
        ThreadUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onReaderClick();
                }
            }
        });
    }

    /**
     * Exposed to page scripts as "Paginator"; the object becomes visible to scripts from the next
     * page load.
     */
    public void addJSPaginationInterface(Paginator paginator) {
        addJavascriptInterface(paginator, "Paginator");
    }

    public void setOnReaderClickListener(OnReaderClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * The base URL is the chunk root so relative paths such as javascript/paginate.js resolve. A
     * scroll offset of 0 paginates from the first page.
     */
    public void loadChunkForPagination(EpubChunk chunk, float textSize) {
        this.stopLoading();
        this.loadDataWithBaseURL(
                "file://" + chunk.getRootPath() + "/",
                chunk.getFormattedHtml(textSize, 0),
                "text/html",
                "utf-8",
                null);
    }

    public void loadPagedChunk(File rootDir, PagedEpubChunk chunk) {
        this.stopLoading();

        // The offset is the target page's scroll position minus the first page's. Example: 1200 -
        // 0 = 1200 for a page 1200 px in.
        int baseScrollPos = chunk.getPageScrollPosition(0); // scroll position of the first page
        int chunkScrollPos = chunk.getPageScrollPosition(chunk.getPageMarker());
        final String html = chunk.getScrolledChunkHtml(chunkScrollPos - baseScrollPos);

        this.loadDataWithBaseURL(
                "file://" + rootDir.getAbsolutePath() + "/",
                html,
                "text/html",
                "utf-8",
                null);
    }
}
