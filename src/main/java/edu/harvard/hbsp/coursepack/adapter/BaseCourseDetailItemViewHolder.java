/*
 * Represents one line item row in a course list. The constructor finds the row's download progress
 * circle and download icon, and makes the whole row clickable. A click passes the currently bound
 * line item to the owning adapter. Each icon setter changes the image and its content description
 * together, so the spoken accessibility text matches the picture.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.view.CircleProgressIndicator;

public abstract class BaseCourseDetailItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected CourseDetailAdapter adapter;
    /**
     * Replaced on each bind through setLineItem. The adapter matches download broadcasts to
     * holders by this item's course id and item id.
     */
    LineItem lineItem;
    /**
     * Index into the adapter's line item list, equal to adapter position minus header count. The
     * adapter writes it directly when binding.
     */
    int itemIndex;
    CircleProgressIndicator downloadProgress;
    ImageView downloadIcon;

    public BaseCourseDetailItemViewHolder(View v, CourseDetailAdapter adapter) {
        super(v);
        this.adapter = adapter;
        v.setOnClickListener(this);

        downloadProgress = (CircleProgressIndicator) v.findViewById(R.id.course_detail_item_download_progress);
        downloadIcon = (ImageView) v.findViewById(R.id.course_detail_item_download_icon);
    }

    @Override
    public void onClick(View v) {
        adapter.onLineItemClick(lineItem);
    }

    public void setLineItem(LineItem lineItem) {
        this.lineItem = lineItem;
    }

    public void setIconDownloadNeeded() {
        downloadIcon.setImageResource(R.drawable.ic_download);
        downloadIcon.setContentDescription(downloadIcon.getResources().getString(R.string.download_needed));
    }

    public void setIconDownloaded() {
        downloadIcon.setImageResource(R.drawable.ic_download_check);
        downloadIcon.setContentDescription(downloadIcon.getResources().getString(R.string.downloaded));
    }

    public void setIconOpenLink() {
        downloadIcon.setImageResource(R.drawable.ic_open_blue);
        downloadIcon.setContentDescription(downloadIcon.getResources().getString(R.string.open_link));
    }
}
