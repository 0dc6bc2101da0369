/*
 * Receives a chunk once its pages have been measured.
 */
package edu.harvard.hbsp.coursepack.epub;

public interface PaginationListener {
    void onPaginationFinished(PagedEpubChunk pagedEpubChunk);
}
