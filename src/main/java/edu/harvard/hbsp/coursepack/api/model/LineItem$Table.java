/*
 * Gives the LineItem table name and its 25 column names as constants, so queries can name columns
 * without string literals. Each value matches a key that the adapter uses in ContentValues and in
 * cursor lookups, and a column in its creation query.
 */
package edu.harvard.hbsp.coursepack.api.model;

public final class LineItem$Table {

  /**
   * Must equal the adapter's getTableName.
   */
  public static final String TABLE_NAME = "LineItem";

  /**
   * The primary key column. It is also the column the adapter uses as its caching id.
   */
  public static final String USERITEMID = "userItemId";

  public static final String AVAILABILITYID = "availabilityId";

  public static final String FORMAT = "format";

  public static final String LANGUAGE = "language";

  public static final String OPTIONAL = "optional";

  public static final String PRODUCTTYPE = "productType";

  public static final String LENGTHTYPE = "lengthType";

  public static final String LENGTHVALUE = "lengthValue";

  public static final String TITLE = "title";

  public static final String AUTHOR = "author";

  public static final String ADDEDDATETIMESTAMP = "addedDateTimestamp";

  public static final String FLASH = "flash";

  public static final String PURCHASED = "purchased";

  public static final String LOGOCODE = "logoCode";

  public static final String LOGOTEXT = "logoText";

  public static final String ICONCODE = "iconCode";

  public static final String PRODUCTTYPELABEL = "productTypeLabel";

  public static final String PURCHASEDDATETIMESTAMP = "purchasedDateTimestamp";

  public static final String EXPIREDATETIMESTAMP = "expireDateTimestamp";

  public static final String HIDDENUNTIL = "hiddenUntil";

  public static final String HIDDEN = "hidden";

  public static final String ITEMABSTRACT = "itemAbstract";

  public static final String COURSEID = "courseId";

  public static final String DOWNLOADFILE = "downloadFile";

  public static final String ANNOTATIONTOKEN = "annotationToken";

}
