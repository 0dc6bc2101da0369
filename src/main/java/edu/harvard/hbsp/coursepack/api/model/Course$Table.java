/*
 * Gives the table name and each column name of Course as string constants. The values match the
 * camelCase keys that Course$Adapter uses in ContentValues and cursor lookups, so queries built
 * with them hit the same columns.
 */
package edu.harvard.hbsp.coursepack.api.model;

/**
 * Column names of the table for model class {@link Course}
 */
public final class Course$Table {
  /**
   * Table name for the model class.
   */
  public static final String TABLE_NAME = "Course";

  public static final String COURSEID = "courseId";
  public static final String TITLE = "title";
  public static final String PROFESSORNAME = "professorName";
  public static final String STATUS = "status";
  public static final String COURSENUMBER = "courseNumber";
  public static final String CREATEDDATE = "createdDate";
  public static final String LASTUPDATEDTIMESTAMP = "lastUpdatedTimestamp";
  public static final String STARTDATETIMESTAMP = "startDateTimestamp";
  public static final String ENDDATETIMESTAMP = "endDateTimestamp";
  public static final String COURSENOTES = "courseNotes";
  public static final String UNPURCHASEDITEMS = "unpurchasedItems";
  public static final String MOBILEELIGIBLE = "mobileEligible";
  public static final String MOBILEPURCHASED = "mobilePurchased";
}
