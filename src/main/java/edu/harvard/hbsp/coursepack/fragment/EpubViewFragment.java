/*
 * Shows an extracted EPUB in a paged reader for one course line item. On first creation it starts
 * an extraction task for the item's downloaded file; on restore it reuses the saved manifest and
 * OPF directory and waits for the pager's first layout instead. initReader wires the page
 * scrubber, interactor, adapter and pager, then asks the presenter to jump to a saved state or the
 * first spine item. The presenter calls back through the ReaderView methods to block or allow
 * paging, clear the adapter and set the current chunk. Pager idle events and table-of-contents,
 * link, scrubber and back-button actions feed jumps back to the presenter, and a saved back stack
 * records positions left by link or contents jumps.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.adapter.TableOfContentsAdapter;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.epub.ExtractEpubTask;
import edu.harvard.hbsp.coursepack.epub.OnReaderDataSetChangedListener;
import edu.harvard.hbsp.coursepack.epub.PagedEpubChunk;
import edu.harvard.hbsp.coursepack.epub.ReaderAdapter;
import edu.harvard.hbsp.coursepack.epub.ReaderInteractor;
import edu.harvard.hbsp.coursepack.epub.ReaderPresenter;
import edu.harvard.hbsp.coursepack.epub.ReaderView;
import edu.harvard.hbsp.coursepack.epub.ReaderWebView;
import edu.harvard.hbsp.coursepack.epub.TextSizePopup;
import edu.harvard.hbsp.coursepack.epub.model.EpubManifest;
import edu.harvard.hbsp.coursepack.epub.model.EpubReaderState;
import edu.harvard.hbsp.coursepack.epub.model.NavPoint;
import edu.harvard.hbsp.coursepack.epub.model.PageTarget;
import edu.harvard.hbsp.coursepack.epub.model.SpineItem;
import edu.harvard.hbsp.coursepack.epub.model.TableOfContents;
import edu.harvard.hbsp.coursepack.util.AnimationHelper;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;
import edu.harvard.hbsp.coursepack.view.PagingControlViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpubViewFragment extends ContentViewFragment implements ExtractEpubTask.Listener, ReaderView, OnReaderDataSetChangedListener, ViewPager.OnPageChangeListener, TextSizePopup.OnTextSizeChangeListener, ReaderWebView.OnReaderClickListener {

    /**
     * Keys for the saved instance state bundle; the manifest, OPF directory and back stack let a
     * restore skip extraction.
     */
    private static final String EXTRA_BACK_STACK = "EpubViewFragment.extras.BackStack";
    private static final String EXTRA_TEXT_SIZE = "EpubViewFragment.extras.TextSize";
    private static final String EXTRA_READER_STATE = "EpubViewFragment.extras.ReaderState";
    private static final String EXTRA_MANIFEST = "EpubViewFragment.extras.Manifest";
    private static final String EXTRA_OPF_PARENT = "EpubViewFragment.extras.OpfParent";

    /**
     * A percentage applied to the base text size, so 100 means the unscaled size.
     */
    private static final int DEFAULT_TEXT_SIZE_MODIFIER = 100;

    private String mEpubFilePath;
    private EpubManifest mManifest;
    private File mOpfParentDir;
    /**
     * Chunk and page now shown; null until the presenter's first onShouldJumpToSection, and
     * restored through EpubReaderState when saved.
     */
    private PagedEpubChunk mCurrentPage;

    /**
     * Reader positions to return to, newest at index 0: pushed in onShouldJumpToSection and
     * removed from the front by popBackStack.
     */
    private ArrayList<EpubReaderState> mBackStack = new ArrayList<>();
    /**
     * Set by a contents selection or a followed file link and cleared by the next
     * onShouldJumpToSection, so only those jumps push the prior position.
     */
    private boolean mAddToBackStack = false;

    private int mTextSizeModifier = DEFAULT_TEXT_SIZE_MODIFIER;
    private float mBaseTextSize;

    private ReaderInteractor mInteractor;
    private ReaderPresenter mPresenter;
    private TextSizePopup mTextSizePopup;

    // Views
    private TextView mTitleView;
    private View mBackButton;
    /**
     * Hidden web view handed to the presenter as its JavaScript view in onViewCreated.
     */
    private ReaderWebView mHeadlessWebView;
    private SeekBar mScrubber;
    private View mPercentageLabel;
    private TextView mPercentageTextView;
    private PagingControlViewPager mPager;
    private AlertDialog mTocDialog;
    private ReaderAdapter mAdapter;

    public static EpubViewFragment newInstance(LineItem item) {
        EpubViewFragment fragment = new EpubViewFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ITEM_ID, item.userItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue tv = new TypedValue();
        // The resource is read as a plain float through getFloat, so no density conversion is
        // applied to it.
        getResources().getValue(R.dimen.reader_base_text_size, tv, true);
        mBaseTextSize = tv.getFloat();

        if (savedInstanceState != null) {
            mTextSizeModifier = savedInstanceState.getInt(EXTRA_TEXT_SIZE, DEFAULT_TEXT_SIZE_MODIFIER);
        }

        File courseDirectory = FileHelper.getCourseDirectory(getActivity(), mItem.courseId);
        mEpubFilePath = new File(courseDirectory, mItem.downloadFile).getPath();

        // The presenter and interactor refer to each other, so setPresenter must follow both
        // constructions; the text size is sent before any content is loaded.
        mInteractor = new ReaderInteractor(mGson);
        mPresenter = new ReaderPresenter(this, mInteractor);
        mInteractor.setPresenter(mPresenter);
        mInteractor.updateReaderSettings(calculateTextSize());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextSizePopup = new TextSizePopup(container.getContext(), this);
        return inflater.inflate(R.layout.fragment_epub_reader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = (TextView) view.findViewById(R.id.epub_title);
        mBackButton = view.findViewById(R.id.reader_back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mScrubber = (SeekBar) view.findViewById(R.id.reader_scrubber);
        mPercentageLabel = view.findViewById(R.id.reader_percentage_label);
        mPercentageTextView = (TextView) view.findViewById(R.id.reader_percentage_value);
        mPager = (PagingControlViewPager) view.findViewById(R.id.reader_pager);
        // Keeps up to five pages on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(5);

        mHeadlessWebView = (ReaderWebView) view.findViewById(R.id.reader_headless_page);
        mPresenter.setJSWebView(mHeadlessWebView);

        // A restore needs the OPF path; if it was never saved (extraction had not finished), the
        // EPUB is extracted again.
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_OPF_PARENT) != null) {
            mManifest = savedInstanceState.getParcelable(EXTRA_MANIFEST);
            mOpfParentDir = new File(savedInstanceState.getString(EXTRA_OPF_PARENT));
            mBackStack = savedInstanceState.getParcelableArrayList(EXTRA_BACK_STACK);
            final EpubReaderState readerState = savedInstanceState.getParcelable(EXTRA_READER_STATE);
            // initReader is deferred until the pager has been laid out; the listener removes
            // itself first so it runs only once.
            mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initReader(readerState);
                }
            });

        } else {
            // Extraction results arrive through onEpubExtracted or onEpubExtractError.
            new ExtractEpubTask(getActivity(), this, mEpubFilePath).execute();
        }
    }

    @Override
    public void onEpubExtracted(File opfParentDirectory, EpubManifest manifest) {
        mOpfParentDir = opfParentDirectory;
        mManifest = manifest;
        initReader(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The manifest and OPF directory are saved so a restore can skip re-extracting the EPUB.
        // Before extraction has finished there are none, and the restore extracts again.
        outState.putParcelable(EXTRA_MANIFEST, mManifest);
        if (mOpfParentDir != null) {
            outState.putString(EXTRA_OPF_PARENT, mOpfParentDir.getAbsolutePath());
        }
        outState.putInt(EXTRA_TEXT_SIZE, mTextSizeModifier);
        outState.putParcelableArrayList(EXTRA_BACK_STACK, mBackStack);
        if (mCurrentPage != null) {
            outState.putParcelable(EXTRA_READER_STATE, new EpubReaderState(mCurrentPage));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires mManifest and mOpfParentDir to be set, which both entry paths do before calling it.
     */
    private void initReader(EpubReaderState initialState) {
        if (mManifest.getTableOfContents().pageList != null) {
            // Each scrubber progress value is an index into pageList, so 250 page targets give a
            // range of 0 to 249.
            mScrubber.setMax(mManifest.getTableOfContents().pageList.size() - 1);
            mScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private int initProgress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging only the percentage label follows the thumb; the jump happens
                    // when the touch ends.
                    if (fromUser) {
                        setPercentageComplete(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    initProgress = mScrubber.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = mScrubber.getProgress();
                    // Releasing the thumb where it started causes no jump.
                    if (initProgress != progress) {
                        PageTarget page = mManifest.getTableOfContents().pageList.get(progress);
                        // A target such as "ch3.xhtml#pg45" splits into a chunk file and a row id;
                        // one without "#" jumps to the start of its chunk.
                        if (page.content.contains("#")) {
                            String[] components = page.content.split("#");
                            mPresenter.jumpToRowIdInChunk(components[0], components[1]);
                        } else {
                            mPresenter.jumpToChunk(page.content);
                        }
                    }
                }
            });

        } else {
            // Without a page list there is nothing to scrub to, so the scrubber and percentage
            // views are removed.
            mScrubber.setVisibility(View.GONE);
            mPercentageTextView.setVisibility(View.GONE);
            mPercentageLabel.setVisibility(View.GONE);
        }

        // The interactor receives the extracted book before any jump is requested below.
        mInteractor.onEpubExtracted(mOpfParentDir, mManifest);

        mTitleView.setText(mManifest.getTitle());
        mAdapter = new ReaderAdapter(getActivity(), mOpfParentDir);
        mAdapter.setDataSetChangedListener(this);
        mAdapter.setOnReaderClickListener(this);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        if (initialState != null) {
            mPresenter.jumpToReaderState(initialState);
        } else {
            // With no saved state, reading starts at the first spine item's file.
            mPresenter.jumpToChunk(mManifest.getSpine().get(0).fileRef.href);
        }
    }

    @Override
    public void onEpubExtractError(Exception e) {
        Log.e("HBP", "error extracting epub:", e);
        Toast.makeText(getActivity(), "Error extracting epub: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_epub_reader, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case except default consumes the item.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_toc:
                // The adapter is given the current page; the dialog is kept in a field so the
                // click handler can dismiss it.
                mTocDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.contents)
                        .setAdapter(
                                new TableOfContentsAdapter(getActivity(), mManifest.getTableOfContents(), mCurrentPage),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mTocDialog.dismiss();
                                        // The clicked position is used as an index into navMap,
                                        // with the same "#" split as the scrubber.
                                        NavPoint selectedLink = mManifest.getTableOfContents().navMap.get(which);
                                        if (selectedLink.content.contains("#")) {
                                            String[] components = selectedLink.content.split("#");
                                            mPresenter.jumpToRowIdInChunk(components[0], components[1]);
                                        } else {
                                            mPresenter.jumpToChunk(selectedLink.content);
                                        }
                                        // Marks the jump as one that should push the position
                                        // being left onto the back stack.
                                        mAddToBackStack = true;
                                    }
                                })
                        .show();
                break;

            case R.id.action_text_size:
                // The popup is anchored to the menu item's view and opened at the current
                // modifier.
                mTextSizePopup.show(getActivity().findViewById(R.id.action_text_size), mTextSizeModifier);
                break;

            case R.id.action_open_with:
                ContentUtil.openInExternal(getActivity(), mItem);
                mAnalytics.trackContentOpenIn();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onReaderClick() {
        // Toggles the action bar and slides the scrubber with it; a scrubber set to GONE for a
        // non-linear item is neither VISIBLE nor INVISIBLE, so it stays hidden.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar.isShowing()) {
                actionBar.hide();
                if (mManifest.getTableOfContents().pageList != null && mScrubber.getVisibility() == View.VISIBLE) {
                    AnimationHelper.slideOutBottom(mScrubber);
                }
            } else {
                actionBar.show();
                if (mManifest.getTableOfContents().pageList != null && mScrubber.getVisibility() == View.INVISIBLE) {
                    AnimationHelper.slideInBottom(mScrubber);
                }
            }
        }
    }

    /**
     * Only the file name of the link is used, so directories in the path are dropped; a "#" in the
     * name splits off a row id.
     */
    public void handleFileLink(File path) {
        String href = path.getName();
        if (href.contains("#")) {
            String[] components = href.split("#");
            mPresenter.jumpToRowIdInChunk(components[0], components[1]);
        } else {
            mPresenter.jumpToChunk(href);
        }
        mAddToBackStack = true;
    }

    @Override
    public void onAdjacentChunkLoaded(PagedEpubChunk chunk) {
        // Each loaded neighbour chunk is added once, then the presenter checks whether any chunks
        // are still missing.
        mAdapter.addChunkIfMissing(chunk);
        mPresenter.checkIfReaderReady(mAdapter.getMissingChunks());
    }

    @Override
    public void onShouldJumpToSection(PagedEpubChunk chunk) {
        // Looks up spine items for the target and current chunks to decide back-stack use and
        // control visibility.
        SpineItem desiredSpineItem = mManifest.getSpineItemForFile(chunk.getChunkFile());

        if (mCurrentPage != null) {
            SpineItem currentSpineItem = mManifest.getSpineItemForFile(mCurrentPage.getChunkFile());
            // Only a flagged jump from one linear item to another is recorded; the flag is cleared
            // either way once a current page exists.
            if (desiredSpineItem.linear && currentSpineItem.linear && mAddToBackStack) {
                mBackStack.add(0, new EpubReaderState(mCurrentPage));
            }
            mAddToBackStack = false;
        }

        // Non-linear items hide the scrubber, percentage and back button, so no back navigation is
        // offered from them.
        if (!desiredSpineItem.linear) {
            if (mManifest.getTableOfContents().pageList != null) {
                mScrubber.setVisibility(View.GONE);
                mPercentageTextView.setVisibility(View.INVISIBLE);
                mPercentageLabel.setVisibility(View.INVISIBLE);
            }
            mBackButton.setVisibility(View.INVISIBLE);
        } else {
            if (mManifest.getTableOfContents().pageList != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                // The scrubber matches the action bar; INVISIBLE rather than GONE lets
                // onReaderClick slide it back in.
                if (activity != null && activity.getSupportActionBar().isShowing()) {
                    mScrubber.setVisibility(View.VISIBLE);
                } else {
                    mScrubber.setVisibility(View.INVISIBLE);
                }
                mPercentageTextView.setVisibility(View.VISIBLE);
                mPercentageLabel.setVisibility(View.VISIBLE);
            }
            // The back button appears only when there is a position to pop.
            if (mBackStack.isEmpty()) {
                mBackButton.setVisibility(View.INVISIBLE);
            } else {
                mBackButton.setVisibility(View.VISIBLE);
            }
        }

        // Must be set before updateProgressScrubber, which reads it; the adapter is told this is a
        // jump (true), unlike the swipe in onPageScrollStateChanged.
        mCurrentPage = chunk;
        updateProgressScrubber();
        mAdapter.setCurrentChunk(mCurrentPage, true);
        mPresenter.checkIfReaderReady(mAdapter.getMissingChunks());
    }

    @Override
    public void onWaitingToJumpToSection() {
        // Paging stays off and the adapter is emptied until onReaderReady or onNewBookLoaded turns
        // paging back on.
        mPager.setPagingEnabled(false);
        mAdapter.clearContent();
    }

    @Override
    public void onWaitingForRepagination() {
        mPager.setPagingEnabled(false);
        mAdapter.clearContent();
    }

    @Override
    public void onWaitingForMoreContent() {
        // Content already shown is kept; only swiping is blocked until more chunks arrive.
        mPager.setPagingEnabled(false);
    }

    @Override
    public void onNewBookLoaded(String rootPath) {
        mPager.setPagingEnabled(true);
    }

    @Override
    public void onReaderReady() {
        mPager.setPagingEnabled(true);
    }

    @Override
    public void onReaderError() {}

    @Override
    public void showLoading() {
        mPager.setPagingEnabled(false);
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Reselects the current page without animation whenever the adapter's content changes.
        mPager.setCurrentItem(mAdapter.getIndexOf(mCurrentPage), false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a settled swipe updates state, so mid-scroll positions are ignored; the new page
        // drives the scrubber and further chunk loading.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = mAdapter.getPageAtIndex(mPager.getCurrentItem());
            updateProgressScrubber();
            mAdapter.setCurrentChunk(mCurrentPage, false);
            mPresenter.checkIfReaderReady(mAdapter.getMissingChunks());
        }
    }

    @Override
    public void onTextSizeChanged(int newPercentage) {
        // The new size is sent with the current page so the presenter can repaginate around it.
        mTextSizeModifier = newPercentage;
        mPresenter.changeReaderSettings(calculateTextSize(), mCurrentPage);
    }

    /**
     * Removes the newest entry; an empty stack does nothing.
     */
    private void popBackStack() {
        if (!mBackStack.isEmpty()) {
            mPresenter.jumpToReaderState(mBackStack.remove(0));
        }
    }

    private float calculateTextSize() {
        // Scales the base size by the percentage and keeps two decimals: a base of 16 at 125 gives
        // round(2000) / 100 = 20.0.
        return Math.round(mBaseTextSize * mTextSizeModifier) / 100f;
    }

    private void setPercentageComplete(int page) {
        // Converts a page index to a percentage of the last index: 50 of a maximum of 200 gives
        // 25.
        mPercentageTextView.setText(Integer.toString(Math.round(page * 100f / mScrubber.getMax())));
    }

    /**
     * Finds the page-list index for the current position in three steps, first match wins: a
     * page-break row id on or before the current page, a page target naming the chunk file, then
     * the last page break of the nearest earlier linear spine item; failing all three, it uses 0.
     */
    private void updateProgressScrubber() {
        TableOfContents toc = mManifest.getTableOfContents();
        if (toc.pageList != null) {
            List<String[]> pagedIds = mCurrentPage.getPagedIds();
            int pbIndex = -1;
            // Walks back from the current page marker through each page's row ids, stopping at the
            // first id the contents knows as a page break.
            for (int i = mCurrentPage.getPageMarker(); i >= 0; i--) {
                String[] pageRowIds = pagedIds.get(i);
                for (String rowId : pageRowIds) {
                    int tempPbIndex = toc.getIndexForPageBreakId(rowId);
                    if (tempPbIndex != -1) {
                        pbIndex = tempPbIndex;
                        break;
                    }
                }
                if (pbIndex != -1) {
                    break;
                }
            }
            if (pbIndex == -1) {
                // The page target's content must equal the chunk file exactly, with no "#" part.
                for (int i = 0; i < toc.pageList.size(); i++) {
                    if (toc.pageList.get(i).content.equals(mCurrentPage.getChunkFile())) {
                        pbIndex = i;
                        break;
                    }
                }
            }
            if (pbIndex == -1) {
                // Starts one before the current spine item and moves backwards, skipping
                // non-linear items and items without page breaks.
                int searchIndex = mManifest.getSpineIndexForFile(mCurrentPage.getChunkFile()) - 1;
                outer:
                while (searchIndex >= 0) {
                    SpineItem item = mManifest.getSpine().get(searchIndex);
                    if (item.linear) {
                        List<PageTarget> pageBreaks = toc.getPageBreaksForFile(item.fileRef.href);
                        if (!pageBreaks.isEmpty()) {
                            pbIndex = toc.pageList.indexOf(pageBreaks.get(pageBreaks.size() - 1));
                            break outer;
                        }
                    }
                    searchIndex--;
                }
            }
            if (pbIndex == -1) {
                pbIndex = 0;
            }
            mScrubber.setProgress(pbIndex);
            setPercentageComplete(pbIndex);
        }
    }
}
