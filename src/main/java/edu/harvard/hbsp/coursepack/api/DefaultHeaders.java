/*
 * Adds JSON, device-type and app-version headers to every outgoing HTTP request and runs
 * conditional requests through ETags. Before sending, it looks up an ETag saved for the exact URL
 * string and sends it as If-None-Match; after the response arrives, any ETag it carries is saved
 * under the same URL for the next request.
 */
package edu.harvard.hbsp.coursepack.api;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import edu.harvard.hbsp.coursepack.BuildConfig;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.DeviceUtil;

import java.io.IOException;

public class DefaultHeaders implements Interceptor {
    private static final String REQUESTOR_PHONE = "mobile-android-phone";
    private static final String REQUESTOR_TABLET = "mobile-android-tablet";

    private final String version;
    private final String requestor;
    private final DataStore mDataStore;

    public DefaultHeaders(Context context, DataStore dataStore) {
        mDataStore = dataStore;
        // Decided once at construction, so every request from this instance reports the same
        // device type.
        requestor = DeviceUtil.isTablet(context) ? REQUESTOR_TABLET : REQUESTOR_PHONE;
        version = BuildConfig.VERSION_NAME;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Requestor", requestor);
        builder.addHeader("Requestor-App-Version", version);

        // The full URL string, query included, is the key for both the lookup and the later save,
        // so URLs differing only in their query keep separate ETags.
        String url = request.urlString();
        String etag = mDataStore.getEtagForUrl(url);
        if (etag != null) builder.addHeader("If-None-Match", etag);

        Response response = chain.proceed(builder.build());

        // Saved whatever the status code, replacing the stored value for this URL whenever the
        // server returns an ETag.
        etag = response.header("ETag", null);
        if (etag != null) mDataStore.persistEtagForUrl(url, etag);

        return response;
    }
}
