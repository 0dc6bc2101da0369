/*
 * Looks up a single Course or LineItem row by id with DBFlow queries; querySingle gives null when
 * no row matches.
 */
package edu.harvard.hbsp.coursepack.util;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;

/**
 * Utility methods for retrieving data from the DB
 */
public class DbUtil {
    private DbUtil() {

    }

    public static Course getCourse(long courseId) {
        return new Select()
                .from(Course.class)
                .where(Condition.column("courseId").is(courseId))
                .querySingle();
    }

    /**
     * The id is matched against the userItemId column, so callers must pass the user item id.
     */
    public static LineItem getLineItem(long itemId) {
        return new Select()
                .from(LineItem.class)
                .where(Condition.column("userItemId").is(itemId))
                .querySingle();
    }

}
