/*
 * Shows an EPUB by loading a remote reader page in a WebView and answering that page's content
 * requests with the file already downloaded for the item. newInstance puts the item id and product
 * id into the arguments. onCreate injects dataStore, which onViewCreated needs for the access
 * token. onViewCreated configures the WebView, installs a client that intercepts requests under
 * one fixed URL prefix, and exposes a JavaScript bridge. It then either builds and loads the
 * reader URL or restores the saved WebView state. The other lifecycle callbacks pass pause,
 * resume, save and destroy on to the WebView.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.harvard.hbsp.coursepack.BuildConfig;
import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;
import edu.harvard.hbsp.coursepack.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

public class EpubViewFragment2 extends ContentViewFragment {
    private static final String TAG = "EpubViewFragment2";

    /**
     * Arguments key for the product id, which onViewCreated reads only on a first creation with no
     * saved state.
     */
    private static final String EXTRA_PRODUCT_ID = "ContentViewFragment.extras.ProductId";

    /**
     * Set by the injection in onCreate, so it is available by the time onViewCreated asks it for
     * the access token.
     */
    @Inject DataStore dataStore;

    private WebView webView;
    /**
     * Built once per fragment and registered again on each new WebView in onViewCreated.
     */
    private WebAppListener webAppListener = new WebAppListener();

    public EpubViewFragment2() { }

    /**
     * The item id comes from userItemId and the product id from availabilityId; the superclass key
     * EXTRA_ITEM_ID is reused for the item id.
     */
    public static EpubViewFragment2 newInstance(LineItem lineItem) {
        EpubViewFragment2 fragment = new EpubViewFragment2();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ITEM_ID, lineItem.userItemId);
        args.putString(EXTRA_PRODUCT_ID, lineItem.availabilityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which dereferences dataStore when it builds the reader
        // URL.
        HbpApp.graph(getContext()).inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            ActionBar bar = activity.getSupportActionBar();
            // Hides the host's action bar once the activity exists; nothing in this fragment shows
            // it again.
            bar.hide();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epub_reader2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Application cache files go into a "webview" folder inside the app's cache directory.
        webSettings.setAppCachePath(new File(getContext().getCacheDir(), "webview").getPath());
        // Chosen once, when the view is created: online uses normal HTTP caching, while offline
        // serves cached copies even if they are stale. A connection change afterwards does not
        // switch the mode.
        webSettings.setCacheMode(NetworkUtil.isNetworkAvailable(getContext()) ?
                WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Content requests are answered with the locally downloaded file
                if (shouldIntercept(request)) {
                    try {
                        InputStream contentStream;
                        // Only GET returns the file's bytes; any other method, such as a CORS
                        // preflight OPTIONS, gets an empty body with the same headers.
                        if (request.getMethod().equals("GET")) {
                            // Each intercepted GET returns the same single file, named by
                            // mItem.downloadFile inside the directory for mItem.courseId, whatever
                            // the rest of the URL says.
                            File coursesDir = FileHelper.getCourseDirectory(getActivity(), mItem.courseId);
                            File elementFile = new File(coursesDir, mItem.downloadFile);
                            contentStream = new BufferedInputStream(new FileInputStream(elementFile));
                        } else {
                            contentStream = new ByteArrayInputStream("".getBytes("UTF-8"));
                        }

                        WebResourceResponse response = new WebResourceResponse("application/octet-stream", "UTF-8", contentStream);

                        // The CORS headers let the reader page, which comes from a different
                        // origin, read this response. Expose-Headers is what allows its scripts to
                        // read the custom Annotation-Token header.
                        Map<String, String> responseHeaders = new ArrayMap<>();
                        responseHeaders.put("Access-Control-Allow-Headers", "X-Custom-Header, X-Requested-With, Authorization, Content-Type, Accept, Requestor");
                        responseHeaders.put("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE");
                        responseHeaders.put("Access-Control-Allow-Origin", "*");
                        responseHeaders.put("Access-Control-Expose-Headers", "Annotation-Token");
                        responseHeaders.put("Annotation-Token", mItem.annotationToken);
                        responseHeaders.put("Cache-Control", "no-cache");

                        response.setResponseHeaders(responseHeaders);

                        return response;
                    } catch (IOException e) {
                        // A missing or unreadable file is answered with an error response.
                        return new WebResourceResponse("application/octet-stream", "UTF-8", 404, "Not Found", null, null);
                    }
                } else {
                    // URLs outside the prefix go through the WebView's normal loading.
                    return super.shouldInterceptRequest(view, request);
                }
            }
        };

        webView.setWebViewClient(webViewClient);

        // Page scripts reach the listener as window.native; only its @JavascriptInterface methods
        // are callable.
        webView.addJavascriptInterface(webAppListener, "native");

        // On recreation the WebView's saved history is restored from the bundle rather than the
        // reader being loaded again.
        if (savedInstanceState == null) {
            String productId = getArguments().getString(EXTRA_PRODUCT_ID);
            // The product id has "-HTM-" replaced by "-EPB-", so "ABC-HTM-01" becomes
            // "ABC-EPB-01"; ids without that text pass through unchanged.
            Uri epubUrl = Uri.parse("https://reader.publisher.example/reader/").buildUpon()
                    .appendQueryParameter("product_id", productId.replace("-HTM-", "-EPB-"))
                    .appendQueryParameter("user", dataStore.getAccessToken())
                    .appendQueryParameter("native", "android")
                    .appendQueryParameter("storage", "idb")
                    .appendQueryParameter("env", BuildConfig.EREADER_ENV)
                    .build();
            webView.loadUrl(epubUrl.toString());
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * A plain prefix test on the full URL string, so longer paths and query strings under the
     * prefix also match; a difference in case does not match.
     */
    private boolean shouldIntercept(WebResourceRequest request) {
        String prefix = "https://services.publisher.example/v1/content";
        return request.getUrl().toString().startsWith(prefix);
    }

    /**
     * "Open with" hands the item to an outside app and records it in analytics; every other menu
     * id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_open_with:
                ContentUtil.openInExternal(getActivity(), mItem);
                mAnalytics.trackContentOpenIn();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView holds the page's JavaScript interface, which holds this fragment.
        webView.destroy();
    }

    /**
     * Writes the WebView's history into the same bundle that onViewCreated passes to restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public class WebAppListener {
        @JavascriptInterface
        public void onBack() {
            getActivity().finish();
        }
    }
}
