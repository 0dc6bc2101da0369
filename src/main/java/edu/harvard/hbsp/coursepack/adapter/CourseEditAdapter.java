/*
 * Shows a checkable list of course line items, with one extra non-data header row at position 0 on
 * tablets. onBindViewHolder maps each adapter position to an index in mItems. Each ItemViewHolder
 * keeps that index, so a row tap toggles its checkbox and records the state in mCheckedPositions.
 * After every toggle the adapter recounts the checked items and reports the count to the owning
 * CourseEditActivity. getCheckedItems turns the recorded indices back into LineItem objects.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.CourseEditActivity;
import edu.harvard.hbsp.coursepack.activity.CourseItemDetailActivity;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.util.TextFormatHelper;

import java.util.ArrayList;
import java.util.List;

public class CourseEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CourseEditActivity mActivity;
    private final TextFormatHelper mTextFormatHelper;
    private final LayoutInflater mInflater;
    private final boolean mIsTablet;
    private List<LineItem> mItems;
    /**
     * Keyed by index into mItems, not by adapter position, so the tablet header offset never
     * enters it. An entry exists only once a row has been toggled, and unchecking stores false
     * rather than removing the key.
     */
    private final SparseBooleanArray mCheckedPositions;

    /**
     * Row types returned by getItemViewType; the header type occurs only on tablets and only at
     * position 0.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    
    public CourseEditAdapter(CourseEditActivity activity, List<LineItem> items) {
        mActivity = activity;
        mTextFormatHelper = new TextFormatHelper(activity);
        mInflater = LayoutInflater.from(activity);
        mItems = items;
        // The size is only a capacity hint: the array starts empty, so every index reads as
        // unchecked.
        mCheckedPositions = new SparseBooleanArray(items.size());
        mIsTablet = activity.getResources().getBoolean(R.bool.is_tablet);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == TYPE_ITEM)
                ? new ItemViewHolder(mInflater.inflate(R.layout.course_edit_list_item, parent, false))
                : new HeaderViewHolder(mInflater.inflate(R.layout.course_edit_header, parent, false));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Undoes the header offset: on a tablet, position 3 reads mItems.get(2); on a phone it
            // reads mItems.get(3).
            int dataIndex = position - ((mIsTablet) ? 1 : 0);
            ((ItemViewHolder) holder).setItem(mItems.get(dataIndex), dataIndex);
        }
    }
    
    @Override
    public int getItemCount() {
        // Adds one row for the tablet header, e.g. 4 items give 5 rows on a tablet and 4 on a
        // phone.
        return mItems.size() + ((mIsTablet) ? 1 : 0);
    }
    
    public List<LineItem> getItems() {
        return mItems;
    }
    
    public List<LineItem> getCheckedItems() {
        List<LineItem> result = new ArrayList<>();
        
        // SparseBooleanArray iterates its keys in ascending order, so the result follows list
        // order; entries left false by an uncheck are skipped.
        for (int i = 0; i < mCheckedPositions.size(); i++) {
            if (mCheckedPositions.valueAt(i)) {
                result.add(mItems.get(mCheckedPositions.keyAt(i)));
            }
        }
        
        return result;
    }
    
    private void setChecked(int dataIndex, boolean checked) {
        mCheckedPositions.put(dataIndex, checked);
        // Recounts the whole array after each change instead of keeping a running total, so the
        // activity always receives the current number.
        mActivity.setSelectedCount(getCheckedItems().size());
    }
    
    @Override
    public int getItemViewType(int position) {
        return (mIsTablet && position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }
    
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private long itemId;
        private int dataIndex;
        private CheckBox checkBox;
        private TextView type;
        private TextView title;
        private TextView author;
        private TextView dates;
        
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkBox = (CheckBox) itemView.findViewById(R.id.course_edit_checkbox);
            type = (TextView) itemView.findViewById(R.id.course_edit_type);
            title = (TextView) itemView.findViewById(R.id.course_edit_title);
            author = (TextView) itemView.findViewById(R.id.course_edit_author);
            dates = (TextView) itemView.findViewById(R.id.course_edit_dates);
            View infoButton = itemView.findViewById(R.id.course_edit_info);
            if (infoButton != null) {
                infoButton.setOnClickListener(this);
            }
        }
        
        /**
         * Every bound view is overwritten because holders are recycled across rows; the checkbox
         * reads false for indices never toggled.
         */
        public void setItem(LineItem item, int dataIndex) {
            itemId = item.userItemId;
            this.dataIndex = dataIndex;
            
            checkBox.setChecked(mCheckedPositions.get(dataIndex));
            // e.g. productType "case" and format "PDF" give "CASE | PDF".
            type.setText(item.productType.toUpperCase() + " | " + item.format);
            title.setText(item.title);
            author.setText(item.author);
            // findViewById may have returned null for this layout, so the dates are set only when
            // the view is present.
            if (dates != null) {
                dates.setText(mTextFormatHelper.getDatesText(item));
            }
        }
        
        @Override
        public void onClick(View v) {
            // The info view opens the detail screen for the stored itemId; any other click on the
            // row toggles the checkbox and records the new state under this row's data index.
            if (v.getId() == R.id.course_edit_info) {
                CourseItemDetailActivity.launch(mActivity, itemId);
            } else {
                checkBox.toggle();
                setChecked(dataIndex, checkBox.isChecked());
            }
        }
    }
}
