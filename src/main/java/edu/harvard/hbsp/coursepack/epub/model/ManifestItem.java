/*
 * Plain holder for one manifest entry, filled by EpubManifest from an item's id, href and
 * media-type attributes and parceled as three strings.
 */
package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ManifestItem implements Parcelable
{
    public String id;
    public String href;
    public String mediaType;

    public ManifestItem()
    {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other mixes up the values.
     */
    protected ManifestItem(Parcel in)
    {
        id = in.readString();
        href = in.readString();
        mediaType = in.readString();
    }

    public static final Creator<ManifestItem> CREATOR = new Creator<ManifestItem>()
    {
        @Override
        public ManifestItem createFromParcel(Parcel in)
        {
            return new ManifestItem(in);
        }

        @Override
        public ManifestItem[] newArray(int size)
        {
            return new ManifestItem[size];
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
        dest.writeString(id);
        dest.writeString(href);
        dest.writeString(mediaType);
    }
}
