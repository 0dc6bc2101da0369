/*
 * Binds courses to wide list rows that combine the grid's image and ribbons with the card's
 * professor and course number. Each row also has one styled line of start, end and last-updated
 * dates. The labels, the color and the font name are read once in the constructor.
 * onBindViewHolder builds the date line as a SpannableStringBuilder in which only the label text
 * is styled.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import oak.util.FontTypefaceSpan;

public class CoursepackListAdapter extends CoursepackAdapter<CoursepackListAdapter.ViewHolder> {
    /**
     * A non-breaking space placed after each label's colon and after each date that is followed by
     * a bar. A wrap then cannot fall between a label and its date, or between a date and the bar
     * after it.
     */
    private static final char NBSP = 0x00A0;

    private final int mHeaderBlue;

    private final String mFontName;
    private final String mStartDateLabel;
    private final String mEndDateLabel;
    private final String mLastUpdatedLabel;
    
    public CoursepackListAdapter(Context context, DataStore dataStore, AnalyticsHelper analytics, List<Course> courses) {
        super(context, dataStore, analytics, courses);
        // The color and the strings are resolved once here instead of on every bind.
        mHeaderBlue = context.getResources().getColor(R.color.hbp_blue);
        mFontName = context.getString(R.string.font_medium);
        mStartDateLabel = context.getString(R.string.start_date);
        mEndDateLabel = context.getString(R.string.end_date);
        mLastUpdatedLabel = context.getString(R.string.last_updated);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coursepack_list_item, parent, false), this);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Course course = mCourses.get(position);
        holder.setCourse(course);
        // Both branches set the visibility because holders are recycled; INVISIBLE keeps the
        // badge's space.
        if (course.unpurchasedItems > 0) {
            holder.updatesBadge.setText(Integer.toString(course.unpurchasedItems));
            holder.updatesBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updatesBadge.setVisibility(View.INVISIBLE);
        }
        if (!mDataStore.getHasViewedCourse(course.courseId) && course.isOpen()) {
            holder.newRibbon.setVisibility(View.VISIBLE);
        } else {
            holder.newRibbon.setVisibility(View.INVISIBLE);
        }
        // The image follows the grid rule. An open course uses the blue drawable; a closed course
        // uses blue-gray while any item is active and gray when none is.
        if (course.isOpen()) {
            holder.image.setImageResource(R.drawable.coursepack_list_blue);
            holder.closedRibbon.setVisibility(View.INVISIBLE);
        } else {
            holder.closedRibbon.setVisibility(View.VISIBLE);
            if (course.activeItems > 0) {
                holder.image.setImageResource(R.drawable.coursepack_list_bluegray);
            } else {
                holder.image.setImageResource(R.drawable.coursepack_list_gray);
            }
        }
        holder.title.setText(course.title);
        // The title is set twice: once in the text block and once on the view laid over the image.
        holder.imageTitle.setText(course.title);
        holder.professor.setText(course.professorName);
        holder.courseNum.setText(course.courseNumber);
        // Matching counts show the shared all label; otherwise the number is shown, e.g. 4 of 6
        // shows "4".
        if (course.activeItems == course.totalItems) {
            holder.itemsActive.setText(mAllLabel);
        } else {
            holder.itemsActive.setText(Integer.toString(course.activeItems));
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Each span starts at the length recorded before its label is appended and ends after the
        // colon. Only "label:" gets the font and the blue color; the NBSP, the date and the
        // separator stay unstyled.
        int spanStart = ssb.length();
        ssb.append(mStartDateLabel);
        ssb.append(':');
        ssb.setSpan(new FontTypefaceSpan(mContext, mFontName), spanStart, ssb.length(), 0);
        ssb.setSpan(new ForegroundColorSpan(mHeaderBlue), spanStart, ssb.length(), 0);
        // The full text is: start label, colon, NBSP, start date, NBSP, "| ", end label, colon,
        // NBSP, end date, NBSP, "| ", last-updated label, colon, NBSP, last-updated date.
        ssb.append(NBSP);
        ssb.append(course.getStartDateDisplay());
        ssb.append(NBSP);
        ssb.append("| ");
        spanStart = ssb.length();
        ssb.append(mEndDateLabel);
        ssb.append(':');
        ssb.setSpan(new FontTypefaceSpan(mContext, mFontName), spanStart, ssb.length(), 0);
        ssb.setSpan(new ForegroundColorSpan(mHeaderBlue), spanStart, ssb.length(), 0);
        ssb.append(NBSP);
        ssb.append(course.getEndDateDisplay());
        ssb.append(NBSP);
        ssb.append("| ");
        // The last segment has no trailing NBSP or bar because nothing follows it.
        spanStart = ssb.length();
        ssb.append(mLastUpdatedLabel);
        ssb.append(':');
        ssb.setSpan(new FontTypefaceSpan(mContext, mFontName), spanStart, ssb.length(), 0);
        ssb.setSpan(new ForegroundColorSpan(mHeaderBlue), spanStart, ssb.length(), 0);
        ssb.append(NBSP);
        ssb.append(course.getLastUpdatedDisplay());
        // The builder is passed as a whole, so its spans are kept in the TextView.
        holder.dates.setText(ssb);
    }
    
    public static class ViewHolder extends BaseCoursepackViewHolder {
        private View closedRibbon;
        private View newRibbon;
        private ImageView image;
        private TextView title;
        private TextView imageTitle;
        private TextView professor;
        private TextView courseNum;
        private TextView itemsActive;
        private TextView dates;
        private TextView updatesBadge;
        
        /**
         * Views are looked up once per holder rather than on every bind.
         */
        public ViewHolder(View itemView, CoursepackAdapter adapter) {
            super(itemView, adapter);
            closedRibbon = itemView.findViewById(R.id.coursepack_list_closed);
            newRibbon = itemView.findViewById(R.id.coursepack_list_new);
            image = (ImageView) itemView.findViewById(R.id.coursepack_list_image);
            title = (TextView) itemView.findViewById(R.id.coursepack_list_title);
            imageTitle = (TextView) itemView.findViewById(R.id.coursepack_list_image_title);
            professor = (TextView) itemView.findViewById(R.id.coursepack_list_professor);
            courseNum = (TextView) itemView.findViewById(R.id.coursepack_list_course_num);
            itemsActive = (TextView) itemView.findViewById(R.id.coursepack_list_items_active);
            dates = (TextView) itemView.findViewById(R.id.coursepack_list_dates);
            updatesBadge = (TextView) itemView.findViewById(R.id.coursepack_list_updates);
        }
    }
}
