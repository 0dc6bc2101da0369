/*
 * Records, for one paginated chunk, the scroll position of each page and the element ids found on
 * each page. The two lists are indexed by page number. Paginator fills them from JSON through
 * Gson, and a Parcel carries them through Java serialization.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PagePositionMap implements Parcelable {
    private ArrayList<Integer> pagePositions = new ArrayList<Integer>();
    private ArrayList<String[]> pagedIds = new ArrayList<String[]>();

    public PagePositionMap() {
    }

    public int size() {
        return pagePositions.size();
    }

    public int get(int i) {
        return pagePositions.get(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PagePositionMap> CREATOR = new Creator<PagePositionMap>() {
        @Override
        public PagePositionMap createFromParcel(Parcel source) {
            return new PagePositionMap(source);
        }

        @Override
        public PagePositionMap[] newArray(int size) {
            return new PagePositionMap[size];
        }
    };

    public List<String[]> getPagedIds() {
        return pagedIds;
    }

    /**
     * A linear scan returns the first page whose id list contains the id, or -1 if none does. For
     * example, [["a"], ["b","c"]] with "c" gives 1.
     */
    public int getPageForId(String id) {
        for (int i = 0; i < pagedIds.size(); i++) {
            for (String idInPage : pagedIds.get(i)) {
                if (idInPage.equals(id)) return i;
            }
        }
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor below.
        dest.writeSerializable(pagePositions);
        dest.writeSerializable(pagedIds);
    }

    private PagePositionMap(Parcel in) {
        pagePositions = (ArrayList<Integer>) in.readSerializable();
        pagedIds = (ArrayList<String[]>) in.readSerializable();
    }
}
