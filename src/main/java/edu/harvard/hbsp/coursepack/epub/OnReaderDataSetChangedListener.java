/*
 * Callback that ReaderAdapter invokes after its list of pages changes.
 */
package edu.harvard.hbsp.coursepack.epub;

public interface OnReaderDataSetChangedListener {
    void onDataSetChanged();
}
