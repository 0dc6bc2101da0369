/*
 * One spine entry: the manifest id it refers to, whether it belongs to the linear reading order,
 * and the resolved ManifestItem that EpubManifest attaches after parsing.
 */
package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpineItem implements Parcelable
{
    public String idRef;
    public boolean linear;
    public ManifestItem fileRef;

    public SpineItem()
    {

    }

    protected SpineItem(Parcel in)
    {
        idRef = in.readString();
        // linear travels as an int, 1 for true and 0 for false, matching writeToParcel.
        linear = in.readInt() == 1;
        // Unparceling builds a separate ManifestItem, so fileRef no longer shares identity with
        // the entry in the manifest list; a null fileRef comes back as null.
        fileRef = in.readParcelable(ManifestItem.class.getClassLoader());
    }

    public static final Creator<SpineItem> CREATOR = new Creator<SpineItem>()
    {
        @Override
        public SpineItem createFromParcel(Parcel in)
        {
            return new SpineItem(in);
        }

        @Override
        public SpineItem[] newArray(int size)
        {
            return new SpineItem[size];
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
        dest.writeString(idRef);
        dest.writeInt(linear ? 1 : 0);
        dest.writeParcelable(fileRef, flags);
    }
}
