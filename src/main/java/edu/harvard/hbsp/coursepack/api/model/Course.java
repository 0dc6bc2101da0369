/*
 * Represents one course, both as a DBFlow row through Course$Adapter and as an element of the JSON
 * courses list in Response. Only the fields the adapter binds are stored. The transient fields are
 * computed per object and are skipped by Gson, which leaves transient fields out by default. The
 * display getters format the three timestamps through DateUtil once and keep the result, and
 * getLineItems loads the course's LineItem rows once and keeps the list. Neither cache is cleared
 * when the source field changes later.
 */
package edu.harvard.hbsp.coursepack.api.model;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import edu.harvard.hbsp.coursepack.util.DateUtil;

import java.text.ParseException;
import java.util.List;

/**
 * Course model class
 */
public class Course extends BaseModel {
    public long courseId;
    public String title;
    public String professorName;
    public String status;
    public String courseNumber;
    public String createdDate;
    /**
     * The startDate, endDate and lastUpdated strings are not columns in the Course table, so after
     * a load from the database only the timestamp fields carry these values.
     */
    public String startDate;
    public String endDate;
    public String lastUpdated;
    public long lastUpdatedTimestamp;
    public long startDateTimestamp;
    public long endDateTimestamp;
    public String courseNotes;
    public int unpurchasedItems;
    public String mobileEligible;
    public String mobilePurchased;

    /**
     * Caches for the display getters; null means not yet computed, and "" means formatting failed.
     */
    private transient String startDateDisplay;
    private transient String endDateDisplay;
    private transient String lastUpdatedDisplay;
    private transient String startDateDisplayShort;
    private transient String endDateDisplayShort;
    private transient String lastUpdatedDisplayShort;
    public transient int totalItems;
    public transient int activeItems;

    public String getStartDateDisplay() {
        if(startDateDisplay == null) {
            try {
                // Every space in the formatted date becomes U+00A0, a non-breaking space, so a
                // date shown in text is not split across two lines. The result is kept, and later
                // changes to startDateTimestamp do not change it.
                startDateDisplay = DateUtil.getDisplayString(startDateTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                // Failure is cached as "" rather than null, so a bad timestamp is not formatted
                // again on each call.
                startDateDisplay = "";
            }
        }
        return startDateDisplay;
    }

    public String getEndDateDisplay() {
        if(endDateDisplay == null) {
            try {
                endDateDisplay = DateUtil.getDisplayString(endDateTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                endDateDisplay = "";
            }
        }
        return endDateDisplay;
    }

    public String getLastUpdatedDisplay() {
        if(lastUpdatedDisplay == null) {
            try {
                lastUpdatedDisplay = DateUtil.getDisplayString(lastUpdatedTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                lastUpdatedDisplay = "";
            }
        }
        return lastUpdatedDisplay;
    }

    public String getStartDateDisplayShort() {
        if(startDateDisplayShort == null) {
            try {
                startDateDisplayShort = DateUtil.getDisplayStringShort(startDateTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                startDateDisplayShort = "";
            }
        }
        return startDateDisplayShort;
    }

    public String getEndDateDisplayShort() {
        if(endDateDisplayShort == null) {
            try {
                endDateDisplayShort = DateUtil.getDisplayStringShort(endDateTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                endDateDisplayShort = "";
            }
        }
        return endDateDisplayShort;
    }

    public String getLastUpdatedDisplayShort() {
        if(lastUpdatedDisplayShort == null) {
            try {
                lastUpdatedDisplayShort = DateUtil.getDisplayStringShort(lastUpdatedTimestamp).replaceAll(" ", "\u00A0");
            } catch (ParseException e) {
                lastUpdatedDisplayShort = "";
            }
        }
        return lastUpdatedDisplayShort;
    }

    public boolean isOpen() {
        // equalsIgnoreCase returns false for null, so a course with no status counts as not open.
        return "OPEN".equalsIgnoreCase(status);
    }

    public boolean isMobileEligible() {
        // Only "Y" or "y" counts as eligible; null, "N" and any other text give false.
        return "Y".equalsIgnoreCase(mobileEligible);
    }

    public boolean isMobilePurchased() {
        return "Y".equalsIgnoreCase(mobilePurchased);
    }

    /**
     * Queries LineItem rows whose courseId column equals this course's id on the first call only.
     * Items saved after that are not seen until lineItems is reset to null.
     */
    public List<LineItem> getLineItems() {
        if(lineItems == null) {
            lineItems = new Select()
                    .from(LineItem.class)
                    .where(Condition.column("courseId").is(courseId))
                    .queryList();
        }

        return lineItems;
    }


    protected List<LineItem> lineItems;

    /**
     * Wraps a list of courses together with the error field inherited from BaseResponse.
     */
    public static class Response extends BaseResponse {
        public List<Course> courses;
    }
}
