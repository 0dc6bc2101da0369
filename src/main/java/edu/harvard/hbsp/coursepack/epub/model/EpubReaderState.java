/*
 * Captures a reading position from a PagedEpubChunk so it can be parceled and later restored. It
 * keeps the chunk's file plus either an element id near the current page or, when none is found,
 * the page number itself. targetPage is only set when no id is found, so it stays 0 otherwise.
 */
package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

import edu.harvard.hbsp.coursepack.epub.PagedEpubChunk;

/**
 * Holds a little bit of state for the EPUB reader so we remember where the user was reading.
 */
public class EpubReaderState implements Parcelable
{
    public String chunkFile;
    public String targetId;
    public int targetPage;

    public EpubReaderState(PagedEpubChunk chunk)
    {
        chunkFile = chunk.getChunkFile();
        // The ids recorded for the current page; the first one marks where that page begins.
        String[] ids = chunk.getPagePositionMap().getPagedIds().get(chunk.getPageMarker());
        if (ids.length > 0)
            targetId = ids[0];
        else
        {
            // With no id on the current page, walk back page by page and take the last id of the
            // nearest earlier page; e.g. marker 3 with page 3 empty and page 2 holding ["a","b"]
            // yields "b".
            for (int i = chunk.getPageMarker()-1; i >= 0; i--)
            {
                ids = chunk.getPagePositionMap().getPagedIds().get(i);
                if (ids.length > 0)
                {
                    targetId = ids[ids.length-1];
                    break;
                }
            }
        }

        // Falls back to the raw page number only when no page up to the current one carries an id.
        if (targetId == null)
            targetPage = chunk.getPageMarker();
    }

    protected EpubReaderState(Parcel in)
    {
        chunkFile = in.readString();
        targetId = in.readString();
        targetPage = in.readInt();
    }

    public static final Creator<EpubReaderState> CREATOR = new Creator<EpubReaderState>()
    {
        @Override
        public EpubReaderState createFromParcel(Parcel in)
        {
            return new EpubReaderState(in);
        }

        @Override
        public EpubReaderState[] newArray(int size)
        {
            return new EpubReaderState[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(chunkFile);
        dest.writeString(targetId);
        dest.writeInt(targetPage);
    }
}
