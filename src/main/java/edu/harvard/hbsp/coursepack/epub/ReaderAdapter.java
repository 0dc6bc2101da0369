/*
 * ViewPager adapter that shows a sliding window of up to two pages on each side of the current
 * page, taken from the current chunk and, when they are linked, the previous and next chunks.
 * Neighbouring chunks arrive asynchronously. setCurrentChunk records the still-needed chunk files
 * in missingChunkIds, getMissingChunks reports them, and addChunkIfMissing stores a chunk when it
 * arrives. Both setCurrentChunk and addChunkIfMissing rebuild the window through fillMissingPages.
 * That method keeps the web views of pages still in the window, recycles the rest into a bounded
 * scrap queue, and notifies only when the page list really changed.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ReaderAdapter extends PagerAdapter {
    /**
     * At most 7 blanked web views wait for reuse. Further scrapped views are simply let go.
     */
    private static final int SCRAP_LIMIT = 7;

    private List<PagedEpubChunk> pages;
    private PagedEpubChunk prevChunk, currentChunk, nextChunk;
    /**
     * Fixed slots: 0 is the previous chunk's file, 1 is the current chunk's, 2 is the next
     * chunk's. Null means nothing is pending.
     */
    private String[] missingChunkIds;
    /**
     * Keys hash by file name and page marker, so each page in the window maps to at most one
     * loaded view.
     */
    private HashMap<PagedEpubChunk, ReaderWebView> views;
    private Queue<ReaderWebView> scrapViews;
    private Context context;
    private File opfParentDir;
    private ReaderWebView.OnReaderClickListener clickListener;
    private OnReaderDataSetChangedListener dataSetChangedListener;

    public ReaderAdapter(Context context, File opfParentDir) {
        this.context = context;
        this.opfParentDir = opfParentDir;
        this.pages = new ArrayList<PagedEpubChunk>();
        this.missingChunkIds = new String[3];
        this.views = new HashMap<PagedEpubChunk, ReaderWebView>();
        this.scrapViews = new LinkedList<ReaderWebView>();
    }

    public void setDataSetChangedListener(OnReaderDataSetChangedListener dataSetChangedListener) {
        this.dataSetChangedListener = dataSetChangedListener;
    }

    public void setOnReaderClickListener(ReaderWebView.OnReaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object element) {
        // The view is only detached here. It stays in the views cache until fillMissingPages keeps
        // it or scraps it.
        container.removeView((View) element);
    }

    @Override
    public boolean isViewFromObject(View v, Object element) {
        // Relies on instantiateItem having set the page as the tag. Pages match on file name and
        // marker, ignoring the HTML.
        PagedEpubChunk pagedChunk1 = (PagedEpubChunk) v.getTag();
        PagedEpubChunk pagedChunk2 = (PagedEpubChunk) ((View) element).getTag();
        return pagedChunk1.getChunkFile().equals(pagedChunk2.getChunkFile()) &&
                pagedChunk1.getPageMarker() == pagedChunk2.getPageMarker();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every item on each notify. The
        // views cache lets instantiateItem reattach the already-loaded web views instead of
        // reloading them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final ReaderWebView wv;
        if (views.containsKey(pages.get(position))) {
            wv = views.get(pages.get(position));
            // A cached view may still sit in its old parent, and addView throws
            // IllegalStateException for a child that already has a parent.
            if (wv.getParent() != null) {
                ((ViewGroup) wv.getParent()).removeView(wv);
            }
        } else {
            // A scrapped view is reused before a new WebView is created.
            if (scrapViews.peek() != null) {
                wv = scrapViews.poll();
            } else {
                wv = new ReaderWebView(context);
            }
            wv.setTag(pages.get(position));
            wv.loadPagedChunk(opfParentDir, pages.get(position));
            views.put(pages.get(position), wv);
        }

        container.addView(wv);
        wv.setOnReaderClickListener(clickListener);
        return wv;
    }

    public void addChunkIfMissing(PagedEpubChunk pagedChunk) {
        // Replaces those chunks that were found missing
        for (int i = 0; i < missingChunkIds.length; i++) {
            // The arriving chunk fills every slot that names its file, at page 0, and the window
            // is rebuilt even if no slot matched.
            if (missingChunkIds[i] != null && missingChunkIds[i].equals(pagedChunk.getChunkFile())) {
                switch (i) {
                    case 0:
                        prevChunk = new PagedEpubChunk(pagedChunk, 0);
                        missingChunkIds[0] = null;
                        break;
                    case 1:
                        currentChunk = new PagedEpubChunk(pagedChunk, 0);
                        missingChunkIds[1] = null;
                        break;
                    case 2:
                        nextChunk = new PagedEpubChunk(pagedChunk, 0);
                        missingChunkIds[2] = null;
                        break;
                    default:
                        // Should never be here
                        break;
                }
            }
        }
        fillMissingPages();
    }

    private void fillMissingPages() {

        // Saving a copy of the old pages array to compare
        List<PagedEpubChunk> oldPages = new ArrayList<PagedEpubChunk>();
        oldPages.addAll(pages);

        // Rebuilding the pages array around the current chunk
        pages.clear();
        // Requires a non-null currentChunk. After clearContent, setCurrentChunk must run before
        // addChunkIfMissing, or the next step throws.
        pages.add(currentChunk);

        // Trying to add two pages at the beginning of the array
        int pendingPrevPages = 2;
        while (pendingPrevPages > 0) {
            // Steps back within the same chunk first. At page 0 it crosses into prevChunk's last
            // page, but only when this page's previous file names prevChunk. For example, marker 1
            // of the current chunk and a 3-page previous chunk give [prev#2, cur#0, cur#1].
            if (!pages.get(0).isFirstPage()) {
                pages.add(0, new PagedEpubChunk(pages.get(0), pages.get(0).getPageMarker() - 1));
                pendingPrevPages--;
            } else if (prevChunk != null && pages.get(0).getPreviousChunkFile() != null &&
                    pages.get(0).getPreviousChunkFile().equals(prevChunk.getChunkFile())) {
                pages.add(0, new PagedEpubChunk(prevChunk, prevChunk.getNumberOfPages() - 1));
                pendingPrevPages--;
            } else {
                break;
            }
        }

        // Trying to add two pages at the end of the array
        int pendingNextPages = 2;
        while (pendingNextPages > 0) {
            // Mirrors the backward walk. For example, marker 3 of a 5-page chunk gives [...,
            // cur#3, cur#4, next#0].
            if (!pages.get(pages.size() - 1).isLastPage()) {
                pages.add(new PagedEpubChunk(pages.get(pages.size() - 1), pages.get(pages.size() - 1).getPageMarker() + 1));
                pendingNextPages--;
            } else if (nextChunk != null && pages.get(pages.size() - 1).getNextChunkFile() != null &&
                    pages.get(pages.size() - 1).getNextChunkFile().equals(nextChunk.getChunkFile())) {
                pages.add(new PagedEpubChunk(nextChunk, 0));
                pendingNextPages--;
            } else {
                break;
            }
        }

        HashMap<PagedEpubChunk, ReaderWebView> viewsToKeep = new HashMap<PagedEpubChunk, ReaderWebView>();
        for (PagedEpubChunk pagedChunk : views.keySet()) {
            // Matching uses the hash alone, which covers file name and marker, so a cached view is
            // kept even if that page's HTML differs.
            int pagedHashCode = pagedChunk.hashCode();
            boolean keep = false;
            for (PagedEpubChunk tmpChunk : pages) {
                if (tmpChunk.hashCode() == pagedHashCode) {
                    keep = true;
                }
            }
            if (keep) {
                viewsToKeep.put(pagedChunk, views.get(pagedChunk));
            } else {
                tryScrapView(views.get(pagedChunk));
            }
        }
        // From here on the cache holds only views for pages inside the new window.
        views.clear();

        for (PagedEpubChunk pagedBookChunk : viewsToKeep.keySet()) {
            views.put(pagedBookChunk, viewsToKeep.get(pagedBookChunk));
        }

        // Checking if we need to notify a change of data set.
        // This needs to happen only if the array contains different objects or has different size
        boolean pagesChanged = false;
        if (pages.size() != oldPages.size()) {
            // The array isn't the same
            pagesChanged = true;
        } else {
            // Let's verify each page individually
            for (int i = 0; i < pages.size(); i++) {
                // equals also compares the HTML hash, so a reloaded chunk with different HTML
                // counts as a change.
                if (!pages.get(i).equals(oldPages.get(i))) {
                    // The pages are not the same
                    pagesChanged = true;
                }
            }
        }

        if (pagesChanged) {
            // The adapter is notified first, so the listener observes the rebuilt page list.
            notifyDataSetChanged();
            if (dataSetChangedListener != null) {
                dataSetChangedListener.onDataSetChanged();
            }
        }
    }

    private void tryScrapView(ReaderWebView v) {
        if (scrapViews.size() < SCRAP_LIMIT) {
            // The old chunk is unloaded before queuing. instantiateItem loads the new page into
            // the view when it is reused.
            v.loadUrl("about:blank");
            scrapViews.add(v);
        }
    }

    /**
     * Resets the adapter to an empty state. Views go to the scrap queue up to its limit, and only
     * ViewPager is notified, not dataSetChangedListener.
     */
    public void clearContent() {
        prevChunk = null;
        currentChunk = null;
        nextChunk = null;
        for (int i = 0; i < missingChunkIds.length; i++) {
            missingChunkIds[i] = null;
        }
        for (PagedEpubChunk pagedChunk : views.keySet()) {
            tryScrapView(views.get(pagedChunk));
        }
        views.clear();
        pages.clear();
        notifyDataSetChanged();
    }

    public void setCurrentChunk(PagedEpubChunk pagedChunk, boolean jumpingToChunk) {
        // When jumping, both the previous chunk and the next chunk are registered as missing
        if (jumpingToChunk) {

            if (pagedChunk.hasNext()) {
                missingChunkIds[2] = pagedChunk.getNextChunkFile();
            }
            if (pagedChunk.hasPrevious()) {
                missingChunkIds[0] = pagedChunk.getPreviousChunkFile();
            }

        } else if (prevChunk != null && pagedChunk.sameChunk(prevChunk)) {
            // Moving back one chunk: the old current chunk becomes the next one, and the new
            // previous chunk's predecessor becomes the one still needed.
            missingChunkIds[0] = prevChunk.hasPrevious() ? prevChunk.getPreviousChunkFile() : null;
            // The old current chunk is the new next one, so its own pending next is no longer due.
            missingChunkIds[2] = null;
            prevChunk = null;
            nextChunk = currentChunk;

        } else if (nextChunk != null && pagedChunk.sameChunk(nextChunk)) {
            // Moving forward one chunk: the old current chunk becomes the previous one, and the
            // chunk after the new current one is requested.
            missingChunkIds[2] = nextChunk.hasNext() ? nextChunk.getNextChunkFile() : null;
            missingChunkIds[0] = null;
            nextChunk = null;
            prevChunk = currentChunk;
        }

        // When no branch matched, prevChunk, nextChunk and the pending slots keep their earlier
        // values.
        currentChunk = pagedChunk;
        fillMissingPages();
    }

    public List<String> getMissingChunks() {
        List<String> chunks = new ArrayList<String>();
        // The result lists previous, then current, then next, skipping empty slots.
        for (String chunksId : missingChunkIds) {
            if (chunksId != null) {
                chunks.add(chunksId);
            }
        }
        return chunks;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public PagedEpubChunk getPageAtIndex(int i) {
        return pages.get(i);
    }

    public int getIndexOf(PagedEpubChunk pagedEpubChunk) {
        int index = -1;
        for (int i = 0; i < pages.size(); i++) {
            // Returns the first page with the same file name and marker, ignoring the HTML, or -1
            // if none matches.
            if (pages.get(i).getChunkFile().equals(pagedEpubChunk.getChunkFile()) &&
                    pages.get(i).getPageMarker() == pagedEpubChunk.getPageMarker()) {
                index = i;
                break;
            }
        }

        return index;
    }
}
