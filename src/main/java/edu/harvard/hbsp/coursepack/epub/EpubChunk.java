/*
 * Holds one chunk of a book as HTML, together with the paths of its root, its own file and its
 * neighbouring chunk files, and travels between Android components as a Parcelable.
 * getFormattedHtml fills the stored HTML's placeholder tokens with a scroll offset and a font size
 * each time it renders. hasNext and hasPrevious treat a null neighbour path, or the string "-1",
 * as no neighbour.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.os.Parcel;
import android.os.Parcelable;

public class EpubChunk implements Parcelable {
    public static final String SCROLL_OFFSET_REPLACE_TOKEN = "__harvard__scroll__offset__replace_";
    public static final String FONT_SIZE_REPLACE_TOKEN = "__harvard__font__size__replace_";

    private String mRootPath;
    private String mChunkFile;
    private String mNextChunkFile;
    private String mPreviousChunkFile;
    private String mHtml;

    public EpubChunk(String rootPath, String chunkFile, String nextChunkFile, String previousChunkFile, String html) {
        mRootPath = rootPath;
        mChunkFile = chunkFile;
        mNextChunkFile = nextChunkFile;
        mPreviousChunkFile = previousChunkFile;
        mHtml = html;
    }

    public String getRootPath() {
        return mRootPath;
    }

    /**
     * Throws NullPointerException when the HTML is null. PagedEpubChunk.equals compares this hash
     * to tell apart two pages that share a file name and marker but have different HTML.
     */
    public int getHtmlHash() {
        return mHtml.hashCode();
    }

    public String getChunkFile() {
        return mChunkFile;
    }

    public String getNextChunkFile() {
        return mNextChunkFile;
    }

    public String getPreviousChunkFile() {
        return mPreviousChunkFile;
    }

    public String getFormattedHtml(float fontSize, int scrollOffset) {
        // Every occurrence of each token is replaced. For example, offset -120 and size 16.0f put
        // "-120" and "16.0" into the HTML. replaceAll reads the tokens as regular expressions, but
        // they hold only letters and underscores, so they match literally.
        return mHtml.replaceAll(SCROLL_OFFSET_REPLACE_TOKEN, String.valueOf(scrollOffset))
                .replaceAll(FONT_SIZE_REPLACE_TOKEN, String.valueOf(fontSize));
    }

    public boolean hasNext() {
        // The string "-1" is the sentinel for "no neighbour", the same as null.
        return mNextChunkFile != null && !mNextChunkFile.equals("-1");
    }

    public boolean hasPrevious() {
        return mPreviousChunkFile != null && !mPreviousChunkFile.equals("-1");
    }

    public static final Creator<EpubChunk> CREATOR = new Creator<EpubChunk>() {
        @Override
        public EpubChunk createFromParcel(Parcel source) {
            return new EpubChunk(source);
        }

        @Override
        public EpubChunk[] newArray(int size) {
            return new EpubChunk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private Parcel constructor below,
        // because Parcel strings carry no field names.
        dest.writeString(mRootPath);
        dest.writeString(mChunkFile);
        dest.writeString(mNextChunkFile);
        dest.writeString(mPreviousChunkFile);
        dest.writeString(mHtml);
    }

    private EpubChunk(Parcel in) {
        mRootPath = in.readString();
        mChunkFile = in.readString();
        mNextChunkFile = in.readString();
        mPreviousChunkFile = in.readString();
        mHtml = in.readString();
    }
}
