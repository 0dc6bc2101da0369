/*
 * A line item's web content parsed from JSON into the nested Content. Its data string can also be
 * written to and rebuilt from a Parcel.
 */
package edu.harvard.hbsp.coursepack.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Json response for a line item's web content.
 */
public class ContentResponse extends BaseResponse {
    public Content content;

    public static class Content implements Parcelable {
        public String data;

        public Content() {
        }

        /**
         * Reads in the same order that writeToParcel writes. With a single string, that order is
         * just data.
         */
        protected Content(Parcel in) {
            data = in.readString();
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(data);
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR field to rebuild Content objects and arrays from a
         * Parcel.
         */
        public static final Creator<Content> CREATOR = new Creator<Content>() {
            @Override public Content createFromParcel(Parcel in) {
                return new Content(in);
            }

            @Override public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
