/*
 * Shows one item's HTML in a WebView. On first view creation it flags the host activity as loading
 * and starts a ContentLoader keyed by the item id; when the load finishes it clears the flag and,
 * on success, renders the HTML. Retaining the instance and saving both the content and the WebView
 * state lets a recreated view reuse them. The host activity must be a BaseActivity, since it is
 * cast in both view setup and the load callback.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.api.model.ContentResponse;
import edu.harvard.hbsp.coursepack.loader.ContentLoader;

import oak.Result;

public class EmbeddedHtmlFragment extends ContentViewFragment
        implements LoaderManager.LoaderCallbacks<Result<ContentResponse.Content, Exception>> {
    /**
     * Identifies the content loader in this fragment's LoaderManager.
     */
    private static final int LOADER_ID_CONTENT = 1;

    private static final String EXTRA_CONTENT = "EmbeddedHtmlFragment.extras.Content";

    private ContentResponse.Content mContent;

    private WebView mWebView;

    /**
     * Puts the item id into the arguments so the base class's onCreate can read it and look up the
     * item.
     */
    public static EmbeddedHtmlFragment newInstance(long itemId) {
        final EmbeddedHtmlFragment fragment = new EmbeddedHtmlFragment();
        final Bundle args = new Bundle();
        args.putLong(EXTRA_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public EmbeddedHtmlFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so fields such as mContent and
        // mItem survive while the view is rebuilt.
        setRetainInstance(true);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_embedded_html_viewer, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.content_web_view);

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width; zoom is
        // pinch-only, with on-screen buttons hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        mWebView.restoreState(savedInstanceState);

        // Loading is skipped only when content was actually saved; a saved null, from a load not
        // yet finished or failed, starts the loader again.
        if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_CONTENT) != null) {
            mContent = savedInstanceState.getParcelable(EXTRA_CONTENT);
        } else {
            ((BaseActivity) getActivity()).setIsLoading(true);
            final Bundle args = new Bundle();
            args.putLong(ContentLoader.EXTRA_CONTENT_ID, mItemId);
            // If a loader with this id already exists, initLoader reuses it and delivers its last
            // result instead of loading again.
            getLoaderManager().initLoader(LOADER_ID_CONTENT, args, this);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_CONTENT, mContent);
        // Saves the WebView's own state so restoreState can bring it back when the view is
        // rebuilt.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Result<ContentResponse.Content, Exception>> onCreateLoader(int id, Bundle args) {
        return new ContentLoader(getActivity(), args.getLong(ContentLoader.EXTRA_CONTENT_ID));
    }

    @Override public void onLoadFinished(Loader<Result<ContentResponse.Content, Exception>> loader,
            Result<ContentResponse.Content, Exception> data) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // The result can arrive after the fragment has left its activity; there is then no
        // activity for the flag or the cast.
        if (isDetached() || activity == null) {
            return;
        }

        // The loading flag is cleared whether or not the load succeeded; on failure nothing is
        // rendered.
        activity.setIsLoading(false);
        if (data.isSuccess()) {
            mContent = data.getSuccess();
            // Loaded as a document, not as a data: URL, so a "#" or "%" in it is not read as URL
            // syntax.
            mWebView.loadDataWithBaseURL(null, mContent.data, "text/html", "UTF-8", null);
        }
    }

    /**
     * Nothing from the loader's result is held apart from mContent, so there is nothing to release
     * here.
     */
    @Override public void onLoaderReset(Loader<Result<ContentResponse.Content, Exception>> loader) {}
}
