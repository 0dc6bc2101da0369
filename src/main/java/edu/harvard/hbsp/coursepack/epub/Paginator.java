/*
 * Measures one chunk's pages inside a ReaderWebView. execute registers this object as the
 * JavaScript interface and loads the chunk, on the main thread. Page script then calls
 * onJSPaginationFinished with JSON, which is parsed into a PagePositionMap and delivered on the
 * main thread as a PagedEpubChunk at page 0. cancel clears the listener, so a result that arrives
 * later is discarded.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.util.ThreadUtils;

public class Paginator {

    private EpubChunk chunk;
    private float textSize;
    private Gson gson;
    private PaginationListener listener;
    private ReaderWebView webView;

    public Paginator(ReaderWebView webView, float textSize, Gson gson, EpubChunk chunk, PaginationListener listener) {
        this.gson = gson;
        this.chunk = chunk;
        this.textSize = textSize;
        this.webView = webView;
        this.listener = listener;
    }

    public EpubChunk getChunk() {
        return chunk;
    }

    @JavascriptInterface
    public void onJSPaginationFinished(final String pagePositionMapJSON) {
        ThreadUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPaginationFinished(new PagedEpubChunk(chunk, textSize, gson.fromJson(pagePositionMapJSON, PagePositionMap.class), 0));
                }
            }
        });
    }

    public void execute() {
        ThreadUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.addJSPaginationInterface(Paginator.this);
                webView.loadChunkForPagination(chunk, textSize);
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}
