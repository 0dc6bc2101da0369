/*
 * One table-of-contents entry, created and filled by TableOfContents while it walks the NCX
 * navMap, then parceled field by field.
 */
package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NavPoint implements Parcelable
{
    /**
     * Nesting depth: 0 for a navPoint directly under navMap, one more for each enclosing navPoint.
     */
    public int     navLevel;
    public String  id;
    public int     playOrder;
    public String  navLabel;
    /**
     * The src attribute of the entry's content element.
     */
    public String  content;

    public NavPoint()
    {

    }

    /**
     * Parcel order is id, navLevel, playOrder, navLabel, content, which differs from the field
     * order; it must match writeToParcel.
     */
    protected NavPoint(Parcel in)
    {
        id = in.readString();
        navLevel = in.readInt();
        playOrder = in.readInt();
        navLabel = in.readString();
        content = in.readString();
    }

    public static final Creator<NavPoint> CREATOR = new Creator<NavPoint>()
    {
        @Override
        public NavPoint createFromParcel(Parcel in)
        {
            return new NavPoint(in);
        }

        @Override
        public NavPoint[] newArray(int size)
        {
            return new NavPoint[size];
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
        dest.writeInt(navLevel);
        dest.writeInt(playOrder);
        dest.writeString(navLabel);
        dest.writeString(content);
    }

    @Override
    public String toString()
    {
        // May be null when the navPoint had no navLabel child.
        return navLabel;
    }
}
