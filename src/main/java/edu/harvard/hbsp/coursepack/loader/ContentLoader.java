/*
 * Loads one content item away from the main thread. The constructor pulls the API client and data
 * store from the app's injection graph. loadInBackground then requests the content for the stored
 * ID with the saved access token and wraps either the returned content or any thrown exception in
 * a Result.
 */
package edu.harvard.hbsp.coursepack.loader;

import android.content.Context;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.api.model.ContentResponse;
import edu.harvard.hbsp.coursepack.persistence.DataStore;

import javax.inject.Inject;

import oak.Result;
import oak.util.OakAsyncLoader;

public class ContentLoader extends OakAsyncLoader<Result<ContentResponse.Content, Exception>> {

    public static final String EXTRA_CONTENT_ID = "ContentLoader.extras.ContentId";

    @Inject DataStore mDataStore;
    @Inject HbpApi mApi;
    private final long mContentId;

    /**
     * @param context The Context associated with this ContentLoader.
     * @param id The ID of the content to load.
     */
    public ContentLoader(Context context, long id) {
        super(context);
        // Injection has to run here because loadInBackground reads mApi and mDataStore.
        HbpApp.graph(context).inject(this);
        mContentId = id;
    }

    @Override
    public Result<ContentResponse.Content, Exception> loadInBackground() {
        Result<ContentResponse.Content, Exception> result;

        try {
            result = Result.success(mApi.getWebContent(
                    mDataStore.getAccessToken(), mContentId).content);
        } catch (Exception e) {
            result = Result.error(e);
        }

        return result;
    }
}
