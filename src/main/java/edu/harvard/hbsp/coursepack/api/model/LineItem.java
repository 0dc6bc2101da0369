/*
 * Describes a course line item that moves along three paths: Gson fills it from JSON, through the
 * SerializedName mapping and the Response wrapper; BaseModel and LineItem$Adapter store it in
 * SQLite; and Parcelable passes it between Android components. Helper methods turn string flags
 * and timestamps into booleans and display strings, and check the course directory for a
 * downloaded file. Only some fields take part in each path: the adapter stores the timestamps and
 * not the raw date strings, and the parcel carries only userItemId, format and courseId.
 */
package edu.harvard.hbsp.coursepack.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.DateUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.text.ParseException;
import java.util.List;

@SuppressWarnings("unused")
public class LineItem extends BaseModel implements Parcelable {

  public long courseId;

  /**
   * Takes the JSON key "abstract", which cannot be a Java field name because it is a keyword.
   */
  @SerializedName("abstract")
  public String itemAbstract;
  public String purchased;
  public String optional;
  public String productType;
  public String productTypeLabel;
  public String language;
  public String format;
  public String addedDate;
  public long addedDateTimestamp;
  public String title;
  /**
   * Gson skips transient fields by default, so this is not filled from JSON; the JSON names arrive
   * in authors. The adapter still stores and loads this field.
   */
  public transient String author;
  public List<String> authors;
  public String lengthType;
  public String lengthValue;
  public String downloadFile;
  public String flash;
  public String hiddenUntil;
  public String hidden;

  public String annotationToken;

  public long userItemId;

  public String availabilityId;

  public String purchasedDate;

  public long purchasedDateTimestamp;

  public String expireDate;

  public long expireDateTimestamp;

  public String logoText;

  public int logoCode;

  public int iconCode;


  public LineItem() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: userItemId, format, courseId. Every other
   * field keeps its default in the received copy.
   */
  protected LineItem(Parcel in) {
    userItemId = in.readLong();
    format = in.readString();
    courseId = in.readLong();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {

    dest.writeLong(userItemId);
    dest.writeString(format);
    dest.writeLong(courseId);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
    @Override public LineItem createFromParcel(Parcel in) {
      return new LineItem(in);
    }

    @Override public LineItem[] newArray(int size) {
      return new LineItem[size];
    }
  };


  public boolean isWebLink() {
    return ContentUtil.getTypeForFormat(this) == ContentUtil.Type.LINK;
  }

  public boolean isEmbeddedHtml() {
    return ContentUtil.getTypeForFormat(this) == ContentUtil.Type.EMBED;
  }

  public boolean isPhysical() {
    return ContentUtil.getTypeForFormat(this) == ContentUtil.Type.PHYSICAL;
  }

  public boolean getIsExpired() {
    return isExpired;
  }

  /**
   * Only an exact upper-case "Y" counts. isOptional and isPurchased ignore case.
   */
  public boolean isHidden() {
    return "Y".equals(hidden);
  }


  /**
   * Returns null when hiddenUntil fails to parse or parses to 0 or less. Otherwise it returns the
   * display string for the parsed date.
   */
  @Nullable public String getHiddenUntilDate() {
    String hiddenDate = null;
    try {
      if (DateUtil.parseDate(hiddenUntil) > 0) {
        hiddenDate = DateUtil.getDisplayString(DateUtil.parseDate(hiddenUntil));
      }
    } catch (ParseException e) {
      // do nothing
    }
    return hiddenDate;
  }

  public void setIsExpired(boolean isExpired) {
    this.isExpired = isExpired;
  }

  public boolean isFlashContent() {
    // True for "1", "Y" or "y". Any other value, including null, gives false.
    return "1".equals(flash) || "Y".equalsIgnoreCase(flash);
  }

  public boolean isPurchased() {
    // True if the flag is "Y" in any case, or if a purchase timestamp is set. For example,
    // purchased "N" with purchasedDateTimestamp 1500 still gives true.
    return "Y".equalsIgnoreCase(purchased) || purchasedDateTimestamp != 0;
  }

  public boolean isOptional() {
    return "Y".equalsIgnoreCase(optional);
  }

  private transient String addedDateDisplay;

  /**
   * Computed once from addedDateTimestamp and reused afterwards; synchronized so that concurrent
   * callers build it only once. Spaces become non-breaking spaces so the date stays on one line.
   * On a parse failure it caches "", so the failure is not retried.
   */
  public synchronized String getAddedDateDisplay() {
    if (addedDateDisplay == null) {
      try {
        addedDateDisplay = DateUtil.getDisplayString(addedDateTimestamp).replaceAll(" ", "\u00A0");
      } catch (ParseException e) {
        addedDateDisplay = "";
      }
    }
    return addedDateDisplay;
  }

  private transient String expireDateDisplay;

  /**
   * Works like getAddedDateDisplay, but from expireDateTimestamp.
   */
  public synchronized String getExpireDateDisplay() {
    if (expireDateDisplay == null) {
      try {
        expireDateDisplay = DateUtil.getDisplayString(expireDateTimestamp).replaceAll(" ", "\u00A0");
      } catch (ParseException e) {
        expireDateDisplay = "";
      }
    }
    return expireDateDisplay;
  }

  /**
   * Neither read from JSON nor stored in the table; it holds only what setIsExpired last set.
   */
  private transient boolean isExpired;

  public boolean isDownloaded(Context context) {
    boolean downloaded = false;
    // Requires a downloadFile and, for core curriculum readings, an annotationToken as well. Only
    // then does it check whether the file exists in the course's directory.
    if (downloadFile != null && (!isCoreCurriculum() || annotationToken != null)) {
      File dir = FileHelper.getCourseDirectory(context, courseId);
      downloaded = new File(dir, downloadFile).exists();
    }
    return downloaded;
  }

  public boolean isCoreCurriculum() {
    return productType.equalsIgnoreCase("core curriculum reading");
  }

  /**
   * Wraps the line item list from a response so that it can be deserialized in one step.
   */
  public static class Response extends BaseResponse {

    public List<LineItem> lineItemList;
  }


}
