/*
 * Represents one page of a chunk: an EpubChunk, its PagePositionMap, the text size used to lay it
 * out, and a page index (pageMarker). The copy constructor shares the chunk and the map and
 * changes only the marker, which is how ReaderAdapter steps through neighbouring pages. equals
 * compares file name, marker and HTML hash, while hashCode uses only file name and marker, so
 * equal objects always hash alike.
 */
package edu.harvard.hbsp.coursepack.epub;

import java.util.List;

public class PagedEpubChunk implements Comparable<PagedEpubChunk> {
    private EpubChunk epubChunk;
    private PagePositionMap pagePositionMap;
    private int pageMarker;
    private float textSize;

    public PagedEpubChunk(EpubChunk epubChunk, float textSize, PagePositionMap pagePositionMap, int pageMarker) {
        this.epubChunk = epubChunk;
        this.pagePositionMap = pagePositionMap;
        this.pageMarker = pageMarker;
        this.textSize = textSize;
    }

    public PagedEpubChunk(PagedEpubChunk pagedEpubChunk, int pageMarker) {
        this.epubChunk = pagedEpubChunk.getChunk();
        this.pagePositionMap = pagedEpubChunk.getPagePositionMap();
        this.pageMarker = pageMarker;
        this.textSize = pagedEpubChunk.textSize;
    }

    public int getNumberOfPages() {
        final int numPages;

        // A chunk that has not been paginated counts as having zero pages.
        if (pagePositionMap == null) {
            numPages = 0;

        } else {
            numPages = pagePositionMap.size();
        }

        return numPages;
    }

    public PagePositionMap getPagePositionMap() {
        return pagePositionMap;
    }

    public int getPageScrollPosition(int pageMarker) {
        // No map, or a marker past the last page, yields scroll position 0. With 3 pages, marker 3
        // gives 0. A negative marker would make ArrayList.get throw.
        return pagePositionMap != null && pageMarker <= pagePositionMap.size() - 1?
                pagePositionMap.get(pageMarker) : 0;
    }

    public int getPageMarker() {
        return pageMarker;
    }

    public String getScrolledChunkHtml(int scrollOffset) {
        // The page position is negated before it is substituted. For a page at 800, the offset
        // -800 is written into the HTML.
        return epubChunk.getFormattedHtml(textSize, -scrollOffset);
    }

    public List<String[]> getPagedIds() {
        // Unlike getNumberOfPages, this throws NullPointerException when there is no
        // PagePositionMap.
        return pagePositionMap.getPagedIds();
    }

    public int getPageForId(String id) {
        return pagePositionMap.getPageForId(id);
    }

    public EpubChunk getChunk() {
        return epubChunk;
    }

    public boolean hasNext() {
        return epubChunk.hasNext();
    }

    public boolean hasPrevious() {
        return epubChunk.hasPrevious();
    }

    public String getNextChunkFile() {
        return epubChunk.getNextChunkFile();
    }

    public String getPreviousChunkFile() {
        return epubChunk.getPreviousChunkFile();
    }

    public String getChunkFile() {
        return epubChunk.getChunkFile();
    }

    public boolean isFirstPage() {
        return pageMarker == 0;
    }

    public boolean isLastPage() {
        // With 5 pages, marker 4 is the last page.
        return pageMarker == getNumberOfPages() - 1;
    }

    @Override
    public int compareTo(PagedEpubChunk pagedEpubChunk) {
        // Ordering is lexicographic on the file name only, so two pages of the same chunk compare
        // as 0 even though equals tells them apart.
        return getChunkFile().compareTo(pagedEpubChunk.getChunkFile());
    }

    public boolean sameChunk(PagedEpubChunk pagedEpubChunk) {
        return getChunkFile().equals(pagedEpubChunk.getChunkFile());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PagedEpubChunk) {
            PagedEpubChunk pagedEpubChunk = (PagedEpubChunk) o;
            if (pagedEpubChunk.getChunkFile().equals(getChunkFile()) &&
                    pagedEpubChunk.getPageMarker() == getPageMarker() &&
                    pagedEpubChunk.getChunk().getHtmlHash() == getChunk().getHtmlHash()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The HTML hash is left out, which is allowed because equal objects already share the file
        // name and marker.
        return (getChunkFile() + "$$" + getPageMarker()).hashCode();
    }
}
