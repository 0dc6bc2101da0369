/*
 * Tests of CourseLoader against the test server, run on the test thread by calling
 * loadInBackground directly. They cover ETag storage, a forced reload, token refresh, network
 * failure and a repeated 403. Local rows are edited between syncs to show which syncs rewrite
 * stored data.
 */
package edu.harvard.hbsp.coursepack.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import org.junit.Test;

import oak.Result;

import retrofit.RetrofitError;

public class CourseLoaderTest extends AppTestCase {

    private static Result<Boolean, Exception> sync(boolean forceReload) {
        // The flag asks for a forced reload. The result reports success or carries the exception.
        return new CourseLoader(app(), forceReload).loadInBackground();
    }

    private static void renameCourse(long courseId) {
        // Changes the title only locally, so any sync that rewrites the course from the server
        // would undo the change.
        Course course = DbUtil.getCourse(courseId);
        course.title = "changed here";
        course.save();
    }

    @Test public void syncStoresRowsAndEtagsAndAnUnchangedListIsNotRewritten() throws Exception {
        signIn(server());
        assertTrue(sync(false).isSuccess());
        // The server's list holds three courses, and course 101 has seven line items.
        assertEquals(3, new Select().from(Course.class).queryList().size());
        assertEquals(7, DbUtil.getCourse(101).getLineItems().size());
        assertNotNull(dataStore().getEtagForUrl(server().endpoint() + "/courses"));
        assertNotNull(dataStore().getEtagForUrl(server().endpoint() + "/courses/101/formats/pdf"));

        renameCourse(101);
        // The server's list has not changed, so its stored ETag matches and the course row is not
        // rewritten. The local title survives.
        assertTrue(sync(false).isSuccess());
        assertEquals("changed here", DbUtil.getCourse(101).title);
    }

    @Test public void forceReloadReusesTheStoredCoursesAndStillSyncsTheirItems() throws Exception {
        signIn(server());
        sync(false);
        renameCourse(101);
        // Deleting line item 2001 and storing a stale ETag for course 102's items make the forced
        // reload fetch items again.
        DbUtil.getLineItem(2001).delete();
        dataStore().persistEtagForUrl(server().endpoint() + "/courses/102/formats/pdf", "\"old\"");

        assertTrue(sync(true).isSuccess());
        // The course rows are reused, so the local title stays, while item 2001 comes back from
        // the item sync.
        assertEquals("changed here", DbUtil.getCourse(101).title);
        assertNotNull(DbUtil.getLineItem(2001));
    }

    @Test public void anUnknownTokenIsRefreshedAndTheSyncRetried() throws Exception {
        signIn(server());
        // The server does not know this token, so the loader must refresh it and retry. The stored
        // token then differs.
        dataStore().persistAccessToken("unknown");

        assertTrue(sync(false).isSuccess());
        assertNotEquals("unknown", dataStore().getAccessToken());
        assertEquals(3, new Select().from(Course.class).queryList().size());
    }

    @Test public void aNetworkErrorEndsTheListAndTheCourseLoadsInAnError() throws Exception {
        signIn(server());
        Server stopped = new Server(3600);
        // Requests to a stopped server fail with a network error.
        stopped.stop();
        useServer(stopped);

        assertFalse(sync(true).isSuccess());
        // This constructor loads the single course 101, which fails the same way.
        assertFalse(new CourseLoader(app(), 101).loadInBackground().isSuccess());
    }

    @Test public void aSecond403EndsInAnError() throws Exception {
        Server expiring = new Server(0);
        try {
            useServer(expiring);
            signIn(expiring);

            Result<Boolean, Exception> result = sync(false);
            assertFalse(result.isSuccess());
            // The error is a RetrofitError carrying the server's response, and its status is 403.
            assertEquals(403, ((RetrofitError) result.getError()).getResponse().getStatus());
            // The failed sync stores no course rows.
            assertNull(DbUtil.getCourse(101));
        } finally {
            expiring.stop();
        }
    }
}
