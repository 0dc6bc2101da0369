/*
 * Backs the content drawer's list with the line items it is given, showing each title in a
 * text_list_item row. The list is kept by reference. getItemId returns an item's userItemId, and
 * getPositionForItemId maps such an id back to its row, so callers can move between the two.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;

import java.util.List;

/**
 * Lists line items by title for the content drawer. Row ids are the items' userItemIds.
 */
public class ContentNavigationAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<LineItem> mItems;

    public ContentNavigationAdapter(Context context, List<LineItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id belongs to the item rather than the position, so a selection by id follows the
        // item.
        return mItems.get(position).userItemId;
    }

    /**
     * Returns -1 when no item has the given id.
     */
    public int getPositionForItemId(long itemId) {
        // Scans from the top, so if ids repeat, the first match wins.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).userItemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The cast needs the text_list_item layout's root to
        // be a TextView.
        TextView textView = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.text_list_item, parent, false));
        textView.setText(getItem(position).title);
        return textView;
    }
}
