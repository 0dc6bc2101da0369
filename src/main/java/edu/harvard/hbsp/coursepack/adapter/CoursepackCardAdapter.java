/*
 * Binds courses to card views. Each card shows the title, professor, course number, active-item
 * count, end date, an unpurchased-items badge and new/closed ribbons. Each holder is built with
 * this adapter and handed its course through setCourse. Everything else shown comes from the
 * Course fields and the DataStore's viewed flag.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

public class CoursepackCardAdapter extends CoursepackAdapter<CoursepackCardAdapter.ViewHolder> {
    public CoursepackCardAdapter(Context context, DataStore dataStore, AnalyticsHelper analytics) {
        super(context, dataStore, analytics);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coursepack_card_item, parent, false), this);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Course course = mCourses.get(position);
        holder.setCourse(course);
        // Both branches set the visibility because holders are recycled. INVISIBLE rather than
        // GONE keeps the badge's space, so the card layout does not shift.
        if (course.unpurchasedItems > 0) {
            holder.updatesBadge.setText(Integer.toString(course.unpurchasedItems));
            holder.updatesBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updatesBadge.setVisibility(View.INVISIBLE);
        }
        // The new ribbon needs a course that is both unviewed and open, so a closed course never
        // shows it, even if it was never opened.
        if (!mDataStore.getHasViewedCourse(course.courseId) && course.isOpen()) {
            holder.newRibbon.setVisibility(View.VISIBLE);
        } else {
            holder.newRibbon.setVisibility(View.INVISIBLE);
        }
        holder.closedRibbon.setVisibility(course.isOpen() ? View.INVISIBLE : View.VISIBLE);
        holder.title.setText(course.title);
        holder.professor.setText(course.professorName);
        holder.courseNum.setText(course.courseNumber);
        // e.g. 5 of 5 active shows the shared all label, 3 of 5 shows "3", and 0 of 0 shows "0",
        // because the totalItems check excludes empty courses.
        if (course.activeItems == course.totalItems && course.totalItems > 0) {
            holder.itemsActive.setText(mAllLabel);
        } else {
            holder.itemsActive.setText(Integer.toString(course.activeItems));
        }
        holder.endDate.setText(course.getEndDateDisplay());
    }
    
    public static class ViewHolder extends BaseCoursepackViewHolder {
        private TextView title;
        private TextView professor;
        private TextView courseNum;
        private TextView itemsActive;
        private TextView endDate;
        private TextView updatesBadge;
        private View newRibbon;
        private View closedRibbon;
        
        /**
         * Every view is looked up once when the holder is created, so binding does no view
         * searches.
         */
        public ViewHolder(View itemView, CoursepackAdapter adapter) {
            super(itemView, adapter);
            title = (TextView) itemView.findViewById(R.id.coursepack_card_title);
            professor = (TextView) itemView.findViewById(R.id.coursepack_card_professor);
            courseNum = (TextView) itemView.findViewById(R.id.coursepack_card_course_num);
            itemsActive = (TextView) itemView.findViewById(R.id.coursepack_card_items_active);
            endDate = (TextView) itemView.findViewById(R.id.coursepack_card_end_date);
            updatesBadge = (TextView) itemView.findViewById(R.id.coursepack_card_updates);
            newRibbon = itemView.findViewById(R.id.coursepack_card_new);
            closedRibbon = itemView.findViewById(R.id.coursepack_card_closed);
        }
    }
}
