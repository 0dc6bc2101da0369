/*
 * Declares the remote REST endpoints as a Retrofit interface whose methods return their results
 * directly, so each call blocks and must run off the main thread; the fragments in this package
 * call them from AsyncTasks and catch RetrofitError. Each method takes the Authorization header
 * value as its first argument. Sign-in, forgot-password and refresh all post to the same token
 * path and differ only in the request body they send.
 */
package edu.harvard.hbsp.coursepack.api;

import edu.harvard.hbsp.coursepack.api.model.AuthTokenResponse;
import edu.harvard.hbsp.coursepack.api.model.ContentResponse;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.ForgotTokenRequest;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.api.model.RefreshRequest;
import edu.harvard.hbsp.coursepack.api.model.SignInRequest;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Remote API endpoints used by the app.
 */
public interface HbpApi {

    @POST("/auth/token")
    AuthTokenResponse signIn(@Header("Authorization") String auth,
                             @Body SignInRequest signInRequest);

    /**
     * Yields a token that resetPassword below can use as its Authorization value; the request body
     * carries no user data.
     */
    @POST("/auth/token")
    AuthTokenResponse forgotToken(@Header("Authorization") String auth,
                             @Body ForgotTokenRequest forgotTokenRequest);

    /**
     * Returns the raw Retrofit Response since only success or failure matters, and the no-cache
     * header asks for a fresh server check on each request.
     */
    @GET("/users/password/{usernameOrEmail}")
    @Headers("Cache-Control: no-cache")
    Response resetPassword(@Header("Authorization") String auth,
                           @Path("usernameOrEmail") String usernameOrEmail);

    @POST("/auth/token")
    AuthTokenResponse refreshToken(@Header("Authorization") String auth,
                                   @Body RefreshRequest refreshRequest);

    @GET("/courses")
    Course.Response getCourses(@Header("Authorization") String auth);

    /**
     * The format segment is passed as given and placed straight into the path.
     */
    @GET("/courses/{courseId}/formats/{format}")
    LineItem.Response getLineItems(@Header("Authorization") String auth,
                                   @Path("courseId") long courseId,
                                   @Path("format") String format);

    @GET("/content/{contentId}")
    ContentResponse getWebContent(@Header("Authorization") String auth,
                                  @Path("contentId") long contentId);
}
