/*
 * Binds courses to grid tiles. Each tile has a title, an active-item count, an unpurchased badge,
 * new/closed ribbons and a background image chosen from the course state. It follows the same
 * binding pattern as the card and list adapters, but tiles omit the professor, course number and
 * dates.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import java.util.List;

public class CoursepackGridAdapter extends CoursepackAdapter<CoursepackGridAdapter.ViewHolder> {
    /**
     * The list goes to the base constructor, which replaces null with an empty list.
     */
    public CoursepackGridAdapter(Context context, DataStore dataStore, AnalyticsHelper analytics, List<Course> courses) {
        super(context, dataStore, analytics, courses);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coursepack_grid_item, parent, false), this);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Course course = mCourses.get(position);
        holder.setCourse(course);
        // The visibility is set in both branches because holders are recycled; INVISIBLE keeps the
        // badge's space in the tile.
        if (course.unpurchasedItems > 0) {
            holder.updatesBadge.setText(Integer.toString(course.unpurchasedItems));
            holder.updatesBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updatesBadge.setVisibility(View.INVISIBLE);
        }
        // Shown only for an open course that the DataStore has never marked as viewed.
        if (!mDataStore.getHasViewedCourse(course.courseId) && course.isOpen()) {
            holder.newRibbon.setVisibility(View.VISIBLE);
        } else {
            holder.newRibbon.setVisibility(View.INVISIBLE);
        }
        // There are three image states. An open course uses coursepack_grid_blue. A closed course
        // with active items, e.g. 2 still active, uses coursepack_grid_bluegray, and a closed
        // course with none active uses coursepack_grid_gray. The closed ribbon shows only in the
        // two closed states.
        if (course.isOpen()) {
            holder.image.setImageResource(R.drawable.coursepack_grid_blue);
            holder.closedRibbon.setVisibility(View.INVISIBLE);
        } else {
            holder.closedRibbon.setVisibility(View.VISIBLE);
            if (course.activeItems > 0) {
                holder.image.setImageResource(R.drawable.coursepack_grid_bluegray);
            } else {
                holder.image.setImageResource(R.drawable.coursepack_grid_gray);
            }
        }
        holder.title.setText(course.title);
        // Matching counts show the shared all label from the base class; otherwise the active
        // count is shown, e.g. 3 of 7 shows "3".
        if (course.activeItems == course.totalItems) {
            holder.itemsActive.setText(mAllLabel);
        } else {
            holder.itemsActive.setText(Integer.toString(course.activeItems));
        }
    }
    
    public static class ViewHolder extends BaseCoursepackViewHolder {
        private TextView title;
        private TextView itemsActive;
        private TextView updatesBadge;
        private ImageView image;
        private View newRibbon;
        private View closedRibbon;
        
        /**
         * Every view is looked up once here, so binding does no searches.
         */
        public ViewHolder(View itemView, CoursepackAdapter adapter) {
            super(itemView, adapter);
            title = (TextView) itemView.findViewById(R.id.coursepack_grid_title);
            itemsActive = (TextView) itemView.findViewById(R.id.coursepack_grid_items_active);
            updatesBadge = (TextView) itemView.findViewById(R.id.coursepack_grid_updates);
            image = (ImageView) itemView.findViewById(R.id.coursepack_grid_image);
            newRibbon = itemView.findViewById(R.id.coursepack_grid_new);
            closedRibbon = itemView.findViewById(R.id.coursepack_grid_closed);
        }
    }
}
