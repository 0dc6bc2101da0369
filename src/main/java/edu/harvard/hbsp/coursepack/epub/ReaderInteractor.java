/*
 * Reads ePub spine files from disk, injects pagination CSS and scripts into their HTML, and runs
 * them one at a time through a single shared WebView using Paginator objects. Requests arrive
 * through jumpToChunk, getChunk or repaginateChunks. Each records the file in pendingChunkIds and
 * then does one of four things: serves a cached paged chunk, waits on a queued Paginator,
 * paginates a cached raw chunk, or reads the file. When a Paginator reports back through
 * onPaginationFinished, the next queued one starts and the result is cached. If the file is
 * pending, the result goes to the presenter and the neighbouring spine files are preloaded.
 * onEpubExtracted and setPaginationWebView must be called before any load, or loadChunk throws an
 * Error.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.LruCache;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.epub.model.EpubManifest;
import edu.harvard.hbsp.coursepack.epub.model.SpineItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReaderInteractor implements PaginationListener {
    private ReaderPresenter presenter;
    private File parentDirectory;
    private EpubManifest manifest;

    private ReaderWebView paginationWebView;
    /**
     * Paginators waiting their turn, in first-in first-out order. They share one WebView, so only
     * currentPaginator runs and the next starts when it finishes.
     */
    private List<Paginator> paginationQueue;
    private Paginator currentPaginator;

    /**
     * LruCache's default sizeOf counts each entry as 1, so each cache holds at most seven chunks
     * and evicts the least recently used one.
     */
    private static final int CHUNKS_IN_MEMORY = 7;
    private LruCache<String, EpubChunk> chunkCache;
    private LruCache<String, PagedEpubChunk> pagedChunkCache;
    /**
     * Files whose paginated result must be handed to the presenter. Neighbours paginated for
     * preloading are cached but not delivered unless they appear here.
     */
    private Set<String> pendingChunkIds;
    private boolean jumpingToSection;
    /**
     * Text scale given to every new Paginator. A change through updateReaderSettings only affects
     * paginations started afterwards.
     */
    private float textSize = 1f;

    private Gson gson;

    public ReaderInteractor(Gson gson) {
        this.gson = gson;
        chunkCache = new LruCache<>(CHUNKS_IN_MEMORY);
        pagedChunkCache = new LruCache<>(CHUNKS_IN_MEMORY);
        pendingChunkIds = new HashSet<>();
        paginationQueue = new ArrayList<>();
    }

    public void onEpubExtracted(File opfParentDirectory, EpubManifest manifest) {
        this.parentDirectory = opfParentDirectory;
        this.manifest = manifest;
    }

    public void setPresenter(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Unlike getChunk, this always rereads the file from disk and paginates it, even if a cached
     * copy exists.
     */
    public void jumpToChunk(String chunkId) {
        pendingChunkIds.add(chunkId);
        loadChunk(chunkId);
    }

    /**
     * Assumes the chunk is still in chunkCache. The get also marks it as most recently used.
     */
    private void paginateExistingChunk(String chunkFile) {
        Paginator paginator = new Paginator(paginationWebView, textSize, gson, chunkCache.get(chunkFile), this);
        addToPaginationQueue(paginator);
    }

    /**
     * Page breaks depend on text size, so running and queued work and every paginated result are
     * dropped. Raw chunks stay in chunkCache, so the current chunk is repaginated without a disk
     * read.
     */
    public void repaginateChunks(String currentChunkId) {

        if (currentPaginator != null) {
            currentPaginator.cancel();
            currentPaginator = null;
        }

        paginationQueue.clear();

        pagedChunkCache.evictAll();
        // Replaces the page left by the cancelled paginator before the new one loads its chunk.
        paginationWebView.loadUrl("about:blank");

        pendingChunkIds.add(currentChunkId);

        paginateExistingChunk(currentChunkId);
    }

    public void updateReaderSettings(float textSize) {
        this.textSize = textSize;
    }

    public void saveCachedChunks(Bundle savedState, String key) {
        ArrayList<EpubChunk> cachedChunks = new ArrayList<>();

        // Keys are taken from a snapshot copy because each get reorders the live cache. Only raw
        // chunks are saved; paginated ones are rebuilt later.
        for(String chunkId: chunkCache.snapshot().keySet()) {
            cachedChunks.add(chunkCache.get(chunkId));
        }

        savedState.putParcelableArrayList(key, cachedChunks);
    }

    public void restoreCachedChunks(List<EpubChunk> chunks) {
        for(EpubChunk chunk: chunks) {
            // Keyed by chunk file, like loadChunk results, so getChunk finds these and only needs
            // to paginate them.
            chunkCache.put(chunk.getChunkFile(), chunk);
        }
    }

    /**
     * Checks run from cheapest to most expensive. Every branch except the first marks the file
     * pending, so onPaginationFinished delivers it once its Paginator finishes.
     */
    public void getChunk(String chunkFile) {

        // if already paged & parsed, return result
        if (pagedChunkCache.get(chunkFile) != null) {
            presenter.handleChunkRetrieved(pagedChunkCache.get(chunkFile));

            loadSurroundingChunks(pagedChunkCache.get(chunkFile));

            return;
        }
        // else if already in pagination queue
        else if (isInPaginationQueue(chunkFile)) {
            // Only marked pending, so the file is not queued a second time.
            pendingChunkIds.add(chunkFile);
            // it will be automatically parsed when done
        }
        // else if already loaded for loading, but still needs pagination
        else if (chunkCache.get(chunkFile) != null) {
            pendingChunkIds.add(chunkFile);
            paginateExistingChunk(chunkFile);
        }
        else {// else set up for loading
            pendingChunkIds.add(chunkFile);
            loadChunk(chunkFile);
        }
    }

    public void setPaginationWebView(ReaderWebView paginationWebView) {
        this.paginationWebView = paginationWebView;
    }

    /**
     * Each failure is raised as an Error, not an exception: a missing manifest, a missing WebView,
     * or an unreadable file.
     */
    private void loadChunk(String chunkFile) {
        if (manifest == null) {
            throw new Error("Manifest for ePub has not been set.");
        }

        if (paginationWebView == null) {
            throw new Error("Webview must be provided to run JavaScript pagination");
        }

        String html;
        try {
            html = getStringFromFile(new File(parentDirectory, chunkFile).getPath());
        } catch (Exception e) {
            throw new Error("Failed to read from epub chunk " + chunkFile, e);
        }

        int spineIndex = manifest.getSpineIndexForFile(chunkFile);

        // find next & previous chunks by linear spine, if they exist
        String prevChunkFile = null;
        String nextChunkFile = null;

        List<SpineItem> spine = manifest.getSpine();

        // Neighbours are set only when both this item and the neighbour are linear. Example: for
        // spine [a linear, b non-linear, c linear], loading c gives no previous file, and no next
        // file if c is last. A file not in the spine (index -1) gets neither.
        if (spineIndex != -1 && spine.get(spineIndex).linear) {
            if (spineIndex > 0 && spine.get(spineIndex - 1).linear) {
                prevChunkFile = spine.get(spineIndex - 1).fileRef.href;
            }
            if (spineIndex + 1 < spine.size() && spine.get(spineIndex + 1).linear) {
                nextChunkFile = spine.get(spineIndex + 1).fileRef.href;
            }
        }

        // prep styles, scripts, & other items
        StringBuilder styleScripts = new StringBuilder();

        Resources res = paginationWebView.getResources();
        // Dividing measured pixels by density gives density-independent units. For example, 1080
        // px at density 3.0 gives 360.
        float rawScreenWidth = paginationWebView.getMeasuredWidth() / res.getDisplayMetrics().density;
        float rawScreenHeight = paginationWebView.getMeasuredHeight() / res.getDisplayMetrics().density;
        // subtract height due to padding
        int paginationColumnHeight = Math.round(rawScreenHeight) - res.getDimensionPixelSize(R.dimen.reader_wv_css_top_padding) - res.getDimensionPixelSize(R.dimen.reader_wv_css_bottom_padding);

        // Each CSS column is as wide as the view, so one column is one page.
        int paginationColumnWidth = Math.round(rawScreenWidth);
        int pageHorizMargin = res.getDimensionPixelSize(R.dimen.reader_wv_horz_margin);

        styleScripts.append("<style>");
        // The left offset and font size are written as EpubChunk tokens and filled in per load;
        // for example, ReaderWebView calls getFormattedHtml(textSize, 0).
        styleScripts.append("body {")
                .append("position: relative;")
                .append("top: 0px;")
                .append("left: " + EpubChunk.SCROLL_OFFSET_REPLACE_TOKEN + "px;")
                .append("right: 0px;")
                .append("bottom: 0px;")
                .append("font-size: " + EpubChunk.FONT_SIZE_REPLACE_TOKEN + "em;")
                .append("margin-left: " + pageHorizMargin + "px;")
                .append("margin-right: " + pageHorizMargin + "px;")
                .append("height: " + paginationColumnHeight + "px;")
                .append("-webkit-column-count: auto;")
                .append("-webkit-column-width: " + paginationColumnWidth + "px;")
                .append("-webkit-column-gap: " + res.getDimensionPixelSize(R.dimen.reader_wv_page_gap) + "px;")
                .append("padding-top: " + res.getDimensionPixelSize(R.dimen.reader_wv_css_top_padding) + "px;")
                .append("padding-bottom: " + res.getDimensionPixelSize(R.dimen.reader_wv_css_bottom_padding) + "px;")
                .append("}");
        styleScripts.append("</style>");

        styleScripts.append("<script src=\"javascript/jquery-2.1.4.min.js \"></script>");
        styleScripts.append("<script src=\"javascript/paginate.js \"></script>");
        styleScripts.append("<script src=\"javascript/handleLinks.js \"></script>");

        // The closing head tag is appended back because the replace below consumes the original. A
        // file without </head> is left unchanged, so it gets no styles or scripts.
        styleScripts.append("</head>");

        html = html.replace("</head>", styleScripts.toString());

        EpubChunk chunk = new EpubChunk(parentDirectory.getAbsolutePath(), chunkFile, nextChunkFile, prevChunkFile, html);

        Paginator paginator = new Paginator(paginationWebView, textSize, gson, chunk, this);
        addToPaginationQueue(paginator);
    }

    /**
     * Synchronized with isInPaginationQueue and onPaginationFinished so the queue and
     * currentPaginator change together. A paginator starts at once only when none is running.
     */
    private synchronized void addToPaginationQueue(Paginator paginator) {
        paginationQueue.add(paginator);

        if (currentPaginator == null) {
            currentPaginator = paginationQueue.remove(0);
            currentPaginator.execute();
        }
    }

    private synchronized boolean isInPaginationQueue(String chunkFile) {
        // Matches by chunk file name, checking the running paginator first and then the queued
        // ones.
        boolean isInQueue = currentPaginator != null && chunkFile.equals(currentPaginator.getChunk().getChunkFile());

        if (!isInQueue) {
            for (Paginator paginator : paginationQueue) {
                if (chunkFile.equals(paginator.getChunk().getChunkFile())) {
                    return true;
                }
            }
        }

        return isInQueue;
    }

    /**
     * Preloads the spine neighbours. It skips any already queued, reads from disk when there is no
     * raw copy, paginates the raw copy when there is no paged copy, and does nothing when both are
     * cached. The files are not added to pendingChunkIds, so results are only cached.
     */
    private void loadSurroundingChunks(PagedEpubChunk pagedChunk) {
        if (pagedChunk.hasNext() && !isInPaginationQueue(pagedChunk.getNextChunkFile())) {
            if (chunkCache.get(pagedChunk.getNextChunkFile()) == null) {
                loadChunk(pagedChunk.getNextChunkFile());
            }
            else if (pagedChunkCache.get(pagedChunk.getNextChunkFile()) == null) {
                paginateExistingChunk(pagedChunk.getNextChunkFile());
            }
        }

        if (pagedChunk.hasPrevious() && !isInPaginationQueue(pagedChunk.getPreviousChunkFile())) {
            if (chunkCache.get(pagedChunk.getPreviousChunkFile()) == null) {
                loadChunk(pagedChunk.getPreviousChunkFile());
            }
            else if (pagedChunkCache.get(pagedChunk.getPreviousChunkFile()) == null) {
                paginateExistingChunk(pagedChunk.getPreviousChunkFile());
            }
        }
    }

    private static String convertStreamToString(java.io.InputStream is) throws Exception {
        // InputStreamReader without a charset decodes with the platform default.
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        // readLine strips line terminators, so each line gets a newline back.
        for (String line = null; (line = reader.readLine()) != null; ) {
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }

    private static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * The next queued paginator starts before the result is cached, so the WebView is not left
     * idle. Results are cached even when nobody is waiting for them.
     */
    @Override
    public synchronized void onPaginationFinished(PagedEpubChunk pagedChunk) {
        currentPaginator = null;

        if (!paginationQueue.isEmpty()) {
            currentPaginator = paginationQueue.remove(0);
            currentPaginator.execute();
        }

        pagedChunkCache.put(pagedChunk.getChunkFile(), pagedChunk);
        chunkCache.put(pagedChunk.getChunkFile(), pagedChunk.getChunk()); // when font size changes, cache will still exist

        // After removal, a later getChunk for this file is served from pagedChunkCache.
        if (pendingChunkIds.contains(pagedChunk.getChunkFile()) || jumpingToSection) {
            pendingChunkIds.remove(pagedChunk.getChunkFile());
            jumpingToSection = false;

            presenter.handleChunkRetrieved(pagedChunk);

            loadSurroundingChunks(pagedChunk);
        }
    }
}
