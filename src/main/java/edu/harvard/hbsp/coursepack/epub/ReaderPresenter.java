/*
 * Coordinates jump requests and chunk deliveries between the view and the interactor. Each jump
 * method records the target file and, optionally, a row id or page, tells the view it is waiting,
 * and asks the interactor for the file. handleChunkRetrieved then separates the jump's own chunk,
 * which is positioned and shown, from chunks that only extend the surrounding content. It also
 * requests the landed chunk's neighbours. The jump fields persist between calls, so a jump stays
 * pending until its chunk arrives.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.os.Bundle;

import edu.harvard.hbsp.coursepack.epub.model.EpubReaderState;

import java.util.List;

public class ReaderPresenter {
    private ReaderView view;
    private ReaderInteractor interactor;
    /**
     * True from a jump request until its target chunk arrives.
     */
    private boolean jumpingToSection;
    /**
     * The chunk file a jump waits for. Other chunks that arrive meanwhile were asked for before it.
     */
    private String jumpToChunkFile;
    /**
     * Targets within the jump chunk. At most one is applied, and it is cleared once applied.
     */
    private String jumpToTargetRow;
    private Integer jumpToTargetPage;


    public ReaderPresenter(ReaderView view, ReaderInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    public void jumpToRowIdInChunk(String chunkFile, String rowId) {
        jumpingToSection = true;
        jumpToChunkFile = chunkFile;
        jumpToTargetRow = rowId;
        view.onWaitingToJumpToSection();
        interactor.jumpToChunk(chunkFile);
    }

    public void jumpToChunk(String chunkFile) {
        jumpingToSection = true;
        jumpToChunkFile = chunkFile;
        view.onWaitingToJumpToSection();
        interactor.jumpToChunk(chunkFile);
    }

    public void setJSWebView(ReaderWebView webView) {
        webView.setAsPaginationWebView();
        interactor.setPaginationWebView(webView);
    }

    public void jumpToReaderState(EpubReaderState readerState) {
        jumpingToSection = true;
        jumpToChunkFile = readerState.chunkFile;
        // A target id takes priority over a page number.
        if (readerState.targetId != null) {
            jumpToTargetRow = readerState.targetId;
        }
        else {
            jumpToTargetPage = readerState.targetPage;
        }
        view.onWaitingToJumpToSection();
        interactor.jumpToChunk(readerState.chunkFile);
    }

    /**
     * Page boundaries move when text size changes. The current position is therefore captured as
     * an EpubReaderState first and reapplied as a jump when the repaginated chunk arrives.
     */
    public void changeReaderSettings(float textSize, PagedEpubChunk currentChunk) {

        interactor.updateReaderSettings(textSize);

        jumpingToSection = true;
        jumpToChunkFile = currentChunk.getChunkFile();
        EpubReaderState readerState = new EpubReaderState(currentChunk);
        if (readerState.targetId != null) {
            jumpToTargetRow = readerState.targetId;
        }
        else {
            jumpToTargetPage = readerState.targetPage;
        }
        view.onWaitingForRepagination();
        interactor.repaginateChunks(currentChunk.getChunkFile());
    }

    public void saveCachedChunks(Bundle savedInstanceState, String key) {
        interactor.saveCachedChunks(savedInstanceState, key);
    }

    public void restoreCachedChunks(List<EpubChunk> cachedChunks) {
        interactor.restoreCachedChunks(cachedChunks);
    }

    public void checkIfReaderReady(List<String> missingFiles) {
        // An empty list means ready. Otherwise each missing file is requested, and results arrive
        // through handleChunkRetrieved.
        boolean readerReady = missingFiles.size() == 0;

        if (readerReady) {
            view.onReaderReady();
        }
        else {
            view.onWaitingForMoreContent();
            for(String missingFile: missingFiles) {
                interactor.getChunk(missingFile);
            }
        }
    }

    /**
     * The jump's own chunk positions the reader. Later chunks are treated as adjacent content.
     */
    public void handleChunkRetrieved(PagedEpubChunk pagedChunk) {
        PagedEpubChunk returnedChunk = pagedChunk;
        if (jumpingToSection) {
            // A neighbour asked for before the jump stays cached in the interactor, which hands
            // it over again when the landed jump asks for its neighbours.
            if (!pagedChunk.getChunkFile().equals(jumpToChunkFile)) {
                return;
            }
            jumpingToSection = false;

            if (jumpToTargetPage != null) {
                // Clamped to the last page. Example: target page 12 in a chunk of 10 pages gives
                // min(12, 9) = 9.
                returnedChunk = new PagedEpubChunk(pagedChunk, Math.min(jumpToTargetPage, pagedChunk.getNumberOfPages() - 1));
                jumpToTargetPage = null;
            }
            else if (jumpToTargetRow != null) {
                // -1 means the row was not found, so the chunk opens at page 0.
                int rowPage = returnedChunk.getPageForId(jumpToTargetRow);

                if (rowPage != -1) {
                    returnedChunk = new PagedEpubChunk(pagedChunk, rowPage);
                }
                else { // failed to find page for row
                    returnedChunk = new PagedEpubChunk(pagedChunk, 0);
                }

                jumpToTargetRow = null;
            }

            view.onShouldJumpToSection(returnedChunk);

            // load next & previous chunks if they exist
            if (pagedChunk.hasNext()) {
                interactor.getChunk(pagedChunk.getNextChunkFile());
            }

            if (pagedChunk.hasPrevious()) {
                interactor.getChunk(pagedChunk.getPreviousChunkFile());
            }
        }
        else {
            view.onAdjacentChunkLoaded(returnedChunk);
        }
    }

    public void newBookLoaded(String rootPath) {
        view.onNewBookLoaded(rootPath);
    }

    public void handleReaderError() {
        view.onReaderError();
    }
}
