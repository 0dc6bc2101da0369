package edu.harvard.hbsp.coursepack.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.harvard.hbsp.coursepack.api.model.Course;

/**
 * Row holder for one course. A tap anywhere on the row opens the course through the adapter.
 */
public abstract class BaseCoursepackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected CoursepackAdapter adapter;
    Course course;

    public BaseCoursepackViewHolder(View v, CoursepackAdapter adapter) {
        super(v);
        this.adapter = adapter;
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        adapter.onCourseClick(course);
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
