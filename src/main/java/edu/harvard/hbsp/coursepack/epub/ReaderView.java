/*
 * Callbacks the presenter uses to move the reader screen through loading, waiting, jumping,
 * repagination and error states.
 */
package edu.harvard.hbsp.coursepack.epub;

public interface ReaderView {
    void showLoading();
    void refreshAdapter();
    void onReaderReady();
    void onAdjacentChunkLoaded(PagedEpubChunk pagedChunk);
    void onShouldJumpToSection(PagedEpubChunk pagedChunk);
    void onNewBookLoaded(String rootPath);
    void onWaitingToJumpToSection();
    void onWaitingForMoreContent();
    void onWaitingForRepagination();
    void onReaderError();
}
