/*
 * Builds the table-of-contents list and picks one entry to highlight as the reader's current
 * position, with indentation by nesting level. The constructor does all the matching once: it
 * first looks for an entry whose target equals the current chunk file while on the first page, and
 * otherwise walks the chunk's pages backwards looking for an entry whose anchor id appears on that
 * page. getView then colours and pads each row using the chosen index and the entry's navLevel.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.epub.PagedEpubChunk;
import edu.harvard.hbsp.coursepack.epub.model.NavPoint;
import edu.harvard.hbsp.coursepack.epub.model.TableOfContents;

import java.util.List;

public class TableOfContentsAdapter extends ArrayAdapter<NavPoint> {
    private final int mDarkGray;
    private final int mLightGray;
    private final int mHorizontalPadding;
    /**
     * Index into toc.navMap of the highlighted entry, or -1 when neither matching pass finds one,
     * in which case every row is drawn light gray.
     */
    private int mSelectedIndex;

    public TableOfContentsAdapter(Context context, TableOfContents toc, PagedEpubChunk currentPage) {
        super(context, R.layout.text_list_item, toc.navMap);

        mHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material);

        List<NavPoint> navMap = toc.navMap;
        mSelectedIndex = -1;

        // One array of element ids per page of the current chunk, indexed by page marker, so the
        // backward walk below can read the ids of any earlier page.
        final List<String[]> idPages = currentPage.getPagedIds();

        // If we are on the title page still and have not turned the page, use the chunk's file name
        if (currentPage.getPageMarker() == 0) {
            for (int i = 0; i < navMap.size(); i++) {
                NavPoint point = navMap.get(i);
                if (point.content.equals(currentPage.getChunkFile())) {
                    mSelectedIndex = i;
                    break;
                }
            }
        }

        // If it is still not found, loop backwards through the ids (first backwards through the pages,
        // and then in each page, go through the ids).
        if (mSelectedIndex == -1) {
            // Starts at the current page and moves towards page 0, so the nearest preceding anchor
            // wins; for example with page marker 2 it checks the ids of pages 2, 1, then 0.
            for (int i = currentPage.getPageMarker(); i >= 0; i--) {
                String[] ids = idPages.get(i);
                for (int j = 0; j < navMap.size(); j++) {
                    NavPoint point = navMap.get(j);
                    // startsWith rather than equals, so entries such as "file.html#section" still
                    // match the chunk file "file.html".
                    if (point.content.startsWith(currentPage.getChunkFile())) {
                        // Does it have an anchor?
                        if (point.content.contains("#")) {
                            // The part after the first "#" is the anchor id, which must equal one
                            // of the ids on the page being checked.
                            String anchorId = point.content.split("#")[1];
                            for (String id : ids) {
                                // We have a match, highlight this one.
                                if (id.equals(anchorId)) {
                                    mSelectedIndex = j;
                                    break;
                                }
                            }
                        }
                    }

                    // The break above only leaves the id loop, so this check and the one after it
                    // are needed to stop the entry and page loops once a match is set.
                    if (mSelectedIndex != -1) break;
                }

                if (mSelectedIndex != -1) break;
            }
        }

        mDarkGray = context.getResources().getColor(R.color.dark_gray);
        mLightGray = context.getResources().getColor(R.color.gray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(position ==  mSelectedIndex ? mDarkGray : mLightGray);
        // Left padding grows with depth: with a 24px base padding a navLevel 1 entry gets 48px on
        // the left and 24px on the right.
        textView.setPadding((getItem(position).navLevel + 1) * mHorizontalPadding, 0, mHorizontalPadding, 0);
        return textView;
    }
}
