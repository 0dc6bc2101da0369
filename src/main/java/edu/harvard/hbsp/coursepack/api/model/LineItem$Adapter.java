/*
 * Maps LineItem objects to and from the SQLite table `LineItem` for the DBFlow ORM, with
 * `userItemId` as the key. getCreationQuery defines the 25 columns. getInsertStatementQuery,
 * bindToStatement and the two ContentValues binders write a model's fields into that same column
 * set, and loadFromCursor reads them back by column name into an instance from newInstance. A
 * write replaces any stored row with the same `userItemId`, both through the INSERT OR REPLACE
 * statement and the REPLACE conflict action. getPrimaryModelWhere, exists and the caching methods
 * all identify a row by `userItemId` alone.
 */
package edu.harvard.hbsp.coursepack.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

  /**
   * Holds no fields, so a single instance can serve every LineItem read and write.
   */
  public final class LineItem$Adapter extends ModelAdapter<LineItem> {


  public LineItem$Adapter(){
    
  
  }

   public Class<LineItem> getModelClass() {
    return LineItem.class;
  }

   /**
    * Must match the table name in getCreationQuery, in the insert statement and in
    * LineItem$Table.TABLE_NAME.
    */
   public String getTableName() {
    return "LineItem";
  }

  @Override
  protected final  String  getInsertStatementQuery(){
  // The 25 placeholders are filled by position in bindToStatement, so a column moved or added here
  // must move its bind index there too. The upper-case names reach the camel-case columns of
  // getCreationQuery because SQLite compares identifiers without regard to case. Since
  // `userItemId` is the primary key, OR REPLACE removes a stored row with the same id before
  // inserting the new one.
  return "INSERT OR REPLACE INTO `LineItem` (`USERITEMID`, `AVAILABILITYID`, `FORMAT`, `LANGUAGE`, `OPTIONAL`, `PRODUCTTYPE`, `LENGTHTYPE`, `LENGTHVALUE`, `TITLE`, `AUTHOR`, `ADDEDDATETIMESTAMP`, `FLASH`, `PURCHASED`, `LOGOCODE`, `LOGOTEXT`, `ICONCODE`, `PRODUCTTYPELABEL`, `PURCHASEDDATETIMESTAMP`, `EXPIREDATETIMESTAMP`, `HIDDENUNTIL`, `HIDDEN`, `ITEMABSTRACT`, `COURSEID`, `DOWNLOADFILE`, `ANNOTATIONTOKEN`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
}


   /**
    * Binds each field to the placeholder at its column's position, from 1 for userItemId to 25 for
    * annotationToken. Null strings go through bindNull, so the column is stored as SQL NULL.
    * Primitive fields are always bound as numbers, so an unset timestamp is stored as 0, not NULL.
    */
   public void bindToStatement( SQLiteStatement stmt,  LineItem model){
    stmt.bindLong(1, model.userItemId);
    if (model.availabilityId != null) {
        stmt.bindString(2, model.availabilityId);
    } else {
        stmt.bindNull(2);
    }
    if (model.format != null) {
        stmt.bindString(3, model.format);
    } else {
        stmt.bindNull(3);
    }
    if (model.language != null) {
        stmt.bindString(4, model.language);
    } else {
        stmt.bindNull(4);
    }
    if (model.optional != null) {
        stmt.bindString(5, model.optional);
    } else {
        stmt.bindNull(5);
    }
    if (model.productType != null) {
        stmt.bindString(6, model.productType);
    } else {
        stmt.bindNull(6);
    }
    if (model.lengthType != null) {
        stmt.bindString(7, model.lengthType);
    } else {
        stmt.bindNull(7);
    }
    if (model.lengthValue != null) {
        stmt.bindString(8, model.lengthValue);
    } else {
        stmt.bindNull(8);
    }
    if (model.title != null) {
        stmt.bindString(9, model.title);
    } else {
        stmt.bindNull(9);
    }
    if (model.author != null) {
        stmt.bindString(10, model.author);
    } else {
        stmt.bindNull(10);
    }
    // Timestamps are stored as INTEGER columns. The date strings they come from are not stored by
    // this adapter.
    stmt.bindLong(11, model.addedDateTimestamp);
    if (model.flash != null) {
        stmt.bindString(12, model.flash);
    } else {
        stmt.bindNull(12);
    }
    if (model.purchased != null) {
        stmt.bindString(13, model.purchased);
    } else {
        stmt.bindNull(13);
    }
    // The int logoCode widens to long for bindLong. loadFromCursor reads it back with getInt.
    stmt.bindLong(14, model.logoCode);
    if (model.logoText != null) {
        stmt.bindString(15, model.logoText);
    } else {
        stmt.bindNull(15);
    }
    // The explicit cast does the same widening as for logoCode; either form stores the same
    // INTEGER value.
    stmt.bindLong(16, (long) model.iconCode);
    if (model.productTypeLabel != null) {
        stmt.bindString(17, model.productTypeLabel);
    } else {
        stmt.bindNull(17);
    }
    // A zero stored here reads back as zero, and LineItem.isPurchased treats only a non-zero value
    // as proof of purchase.
    stmt.bindLong(18, model.purchasedDateTimestamp);
    stmt.bindLong(19, model.expireDateTimestamp);
    if (model.hiddenUntil != null) {
        stmt.bindString(20, model.hiddenUntil);
    } else {
        stmt.bindNull(20);
    }
    if (model.hidden != null) {
        stmt.bindString(21, model.hidden);
    } else {
        stmt.bindNull(21);
    }
    if (model.itemAbstract != null) {
        stmt.bindString(22, model.itemAbstract);
    } else {
        stmt.bindNull(22);
    }
    // courseId is stored so that a loaded item can still find its course directory in
    // LineItem.isDownloaded.
    stmt.bindLong(23, model.courseId);
    if (model.downloadFile != null) {
        stmt.bindString(24, model.downloadFile);
    } else {
        stmt.bindNull(24);
    }
    if (model.annotationToken != null) {
        stmt.bindString(25, model.annotationToken);
    } else {
        stmt.bindNull(25);
    }
  }

   /**
    * Fills ContentValues keyed by the column names of getCreationQuery. A null string becomes
    * putNull rather than being left out, so the column is written as NULL instead of keeping its
    * old value.
    */
   public   void bindToContentValues( ContentValues values,  LineItem model){
    values.put("userItemId", model.userItemId); 
    if (model.availabilityId != null) {
        values.put("availabilityId", model.availabilityId);
    } else {
        values.putNull("availabilityId");
    }
    if (model.format != null) {
        values.put("format", model.format);
    } else {
        values.putNull("format");
    }
    if (model.language != null) {
        values.put("language", model.language);
    } else {
        values.putNull("language");
    }
    if (model.optional != null) {
        values.put("optional", model.optional);
    } else {
        values.putNull("optional");
    }
    if (model.productType != null) {
        values.put("productType", model.productType);
    } else {
        values.putNull("productType");
    }
    if (model.lengthType != null) {
        values.put("lengthType", model.lengthType);
    } else {
        values.putNull("lengthType");
    }
    if (model.lengthValue != null) {
        values.put("lengthValue", model.lengthValue);
    } else {
        values.putNull("lengthValue");
    }
    if (model.title != null) {
        values.put("title", model.title);
    } else {
        values.putNull("title");
    }
    if (model.author != null) {
        values.put("author", model.author);
    } else {
        values.putNull("author");
    }
    values.put("addedDateTimestamp", model.addedDateTimestamp); 
    if (model.flash != null) {
        values.put("flash", model.flash);
    } else {
        values.putNull("flash");
    }
    if (model.purchased != null) {
        values.put("purchased", model.purchased);
    } else {
        values.putNull("purchased");
    }
    values.put("logoCode", model.logoCode); 
    if (model.logoText != null) {
        values.put("logoText", model.logoText);
    } else {
        values.putNull("logoText");
    }
    values.put("iconCode", model.iconCode); 
    if (model.productTypeLabel != null) {
        values.put("productTypeLabel", model.productTypeLabel);
    } else {
        values.putNull("productTypeLabel");
    }
    values.put("purchasedDateTimestamp", model.purchasedDateTimestamp); 
    values.put("expireDateTimestamp", model.expireDateTimestamp); 
    if (model.hiddenUntil != null) {
        values.put("hiddenUntil", model.hiddenUntil);
    } else {
        values.putNull("hiddenUntil");
    }
    if (model.hidden != null) {
        values.put("hidden", model.hidden);
    } else {
        values.putNull("hidden");
    }
    if (model.itemAbstract != null) {
        values.put("itemAbstract", model.itemAbstract);
    } else {
        values.putNull("itemAbstract");
    }
    values.put("courseId", model.courseId); 
    if (model.downloadFile != null) {
        values.put("downloadFile", model.downloadFile);
    } else {
        values.putNull("downloadFile");
    }
    if (model.annotationToken != null) {
        values.put("annotationToken", model.annotationToken);
    } else {
        values.putNull("annotationToken");
    }
  }

   /**
    * Puts the same 25 keys with the same values as bindToContentValues. A column change has to be
    * made here, in bindToContentValues and in bindToStatement alike.
    */
   public final  void bindToInsertValues( ContentValues values,  LineItem model){
    values.put("userItemId", model.userItemId); 
    if (model.availabilityId != null) {
        values.put("availabilityId", model.availabilityId);
    } else {
        values.putNull("availabilityId");
    }
    if (model.format != null) {
        values.put("format", model.format);
    } else {
        values.putNull("format");
    }
    if (model.language != null) {
        values.put("language", model.language);
    } else {
        values.putNull("language");
    }
    if (model.optional != null) {
        values.put("optional", model.optional);
    } else {
        values.putNull("optional");
    }
    if (model.productType != null) {
        values.put("productType", model.productType);
    } else {
        values.putNull("productType");
    }
    if (model.lengthType != null) {
        values.put("lengthType", model.lengthType);
    } else {
        values.putNull("lengthType");
    }
    if (model.lengthValue != null) {
        values.put("lengthValue", model.lengthValue);
    } else {
        values.putNull("lengthValue");
    }
    if (model.title != null) {
        values.put("title", model.title);
    } else {
        values.putNull("title");
    }
    if (model.author != null) {
        values.put("author", model.author);
    } else {
        values.putNull("author");
    }
    values.put("addedDateTimestamp", model.addedDateTimestamp); 
    if (model.flash != null) {
        values.put("flash", model.flash);
    } else {
        values.putNull("flash");
    }
    if (model.purchased != null) {
        values.put("purchased", model.purchased);
    } else {
        values.putNull("purchased");
    }
    values.put("logoCode", model.logoCode); 
    if (model.logoText != null) {
        values.put("logoText", model.logoText);
    } else {
        values.putNull("logoText");
    }
    values.put("iconCode", model.iconCode); 
    if (model.productTypeLabel != null) {
        values.put("productTypeLabel", model.productTypeLabel);
    } else {
        values.putNull("productTypeLabel");
    }
    values.put("purchasedDateTimestamp", model.purchasedDateTimestamp); 
    values.put("expireDateTimestamp", model.expireDateTimestamp); 
    if (model.hiddenUntil != null) {
        values.put("hiddenUntil", model.hiddenUntil);
    } else {
        values.putNull("hiddenUntil");
    }
    if (model.hidden != null) {
        values.put("hidden", model.hidden);
    } else {
        values.putNull("hidden");
    }
    if (model.itemAbstract != null) {
        values.put("itemAbstract", model.itemAbstract);
    } else {
        values.putNull("itemAbstract");
    }
    values.put("courseId", model.courseId); 
    if (model.downloadFile != null) {
        values.put("downloadFile", model.downloadFile);
    } else {
        values.putNull("downloadFile");
    }
    if (model.annotationToken != null) {
        values.put("annotationToken", model.annotationToken);
    } else {
        values.putNull("annotationToken");
    }
  }

   /**
    * Runs a SELECT filtered only on userItemId and reports whether any row came back. For a model
    * with userItemId 42, it returns true whenever row 42 is stored, even if every other field
    * differs.
    */
   public final  boolean exists( LineItem model) {
    return new Select().from(LineItem.class).where(getPrimaryModelWhere(model)).hasData();
  }

   /**
    * Looks up each column by name. getColumnIndex gives -1 when the cursor's projection lacks that
    * column, and the field then keeps whatever value it already had. Text columns check isNull so
    * that a NULL becomes a null String. Numeric columns are read directly, since a primitive field
    * cannot hold null.
    */
   public final  void loadFromCursor( Cursor cursor,  LineItem model) {
    int index_userItemId = cursor.getColumnIndex("userItemId");
    if(index_userItemId != -1) {
      model.userItemId = cursor.getLong(index_userItemId);
    }

    int index_availabilityId = cursor.getColumnIndex("availabilityId");
    if(index_availabilityId != -1) {
      if (cursor.isNull(index_availabilityId)) {
        model.availabilityId = null;
      } else {
        model.availabilityId = cursor.getString(index_availabilityId);
      }
    }

    int index_format = cursor.getColumnIndex("format");
    if(index_format != -1) {
      if (cursor.isNull(index_format)) {
        model.format = null;
      } else {
        model.format = cursor.getString(index_format);
      }
    }

    int index_language = cursor.getColumnIndex("language");
    if(index_language != -1) {
      if (cursor.isNull(index_language)) {
        model.language = null;
      } else {
        model.language = cursor.getString(index_language);
      }
    }

    int index_optional = cursor.getColumnIndex("optional");
    if(index_optional != -1) {
      if (cursor.isNull(index_optional)) {
        model.optional = null;
      } else {
        model.optional = cursor.getString(index_optional);
      }
    }

    int index_productType = cursor.getColumnIndex("productType");
    if(index_productType != -1) {
      if (cursor.isNull(index_productType)) {
        model.productType = null;
      } else {
        model.productType = cursor.getString(index_productType);
      }
    }

    int index_lengthType = cursor.getColumnIndex("lengthType");
    if(index_lengthType != -1) {
      if (cursor.isNull(index_lengthType)) {
        model.lengthType = null;
      } else {
        model.lengthType = cursor.getString(index_lengthType);
      }
    }

    int index_lengthValue = cursor.getColumnIndex("lengthValue");
    if(index_lengthValue != -1) {
      if (cursor.isNull(index_lengthValue)) {
        model.lengthValue = null;
      } else {
        model.lengthValue = cursor.getString(index_lengthValue);
      }
    }

    int index_title = cursor.getColumnIndex("title");
    if(index_title != -1) {
      if (cursor.isNull(index_title)) {
        model.title = null;
      } else {
        model.title = cursor.getString(index_title);
      }
    }

    int index_author = cursor.getColumnIndex("author");
    if(index_author != -1) {
      if (cursor.isNull(index_author)) {
        model.author = null;
      } else {
        model.author = cursor.getString(index_author);
      }
    }

    int index_addedDateTimestamp = cursor.getColumnIndex("addedDateTimestamp");
    if(index_addedDateTimestamp != -1) {
      model.addedDateTimestamp = cursor.getLong(index_addedDateTimestamp);
    }

    int index_flash = cursor.getColumnIndex("flash");
    if(index_flash != -1) {
      if (cursor.isNull(index_flash)) {
        model.flash = null;
      } else {
        model.flash = cursor.getString(index_flash);
      }
    }

    int index_purchased = cursor.getColumnIndex("purchased");
    if(index_purchased != -1) {
      if (cursor.isNull(index_purchased)) {
        model.purchased = null;
      } else {
        model.purchased = cursor.getString(index_purchased);
      }
    }

    int index_logoCode = cursor.getColumnIndex("logoCode");
    if(index_logoCode != -1) {
      // logoCode and iconCode are read with getInt to match their int fields. The other numeric
      // columns are read with getLong.
      model.logoCode = cursor.getInt(index_logoCode);
    }

    int index_logoText = cursor.getColumnIndex("logoText");
    if(index_logoText != -1) {
      if (cursor.isNull(index_logoText)) {
        model.logoText = null;
      } else {
        model.logoText = cursor.getString(index_logoText);
      }
    }

    int index_iconCode = cursor.getColumnIndex("iconCode");
    if(index_iconCode != -1) {
      model.iconCode = cursor.getInt(index_iconCode);
    }

    int index_productTypeLabel = cursor.getColumnIndex("productTypeLabel");
    if(index_productTypeLabel != -1) {
      if (cursor.isNull(index_productTypeLabel)) {
        model.productTypeLabel = null;
      } else {
        model.productTypeLabel = cursor.getString(index_productTypeLabel);
      }
    }

    int index_purchasedDateTimestamp = cursor.getColumnIndex("purchasedDateTimestamp");
    if(index_purchasedDateTimestamp != -1) {
      model.purchasedDateTimestamp = cursor.getLong(index_purchasedDateTimestamp);
    }

    int index_expireDateTimestamp = cursor.getColumnIndex("expireDateTimestamp");
    if(index_expireDateTimestamp != -1) {
      model.expireDateTimestamp = cursor.getLong(index_expireDateTimestamp);
    }

    int index_hiddenUntil = cursor.getColumnIndex("hiddenUntil");
    if(index_hiddenUntil != -1) {
      if (cursor.isNull(index_hiddenUntil)) {
        model.hiddenUntil = null;
      } else {
        model.hiddenUntil = cursor.getString(index_hiddenUntil);
      }
    }

    int index_hidden = cursor.getColumnIndex("hidden");
    if(index_hidden != -1) {
      if (cursor.isNull(index_hidden)) {
        model.hidden = null;
      } else {
        model.hidden = cursor.getString(index_hidden);
      }
    }

    int index_itemAbstract = cursor.getColumnIndex("itemAbstract");
    if(index_itemAbstract != -1) {
      if (cursor.isNull(index_itemAbstract)) {
        model.itemAbstract = null;
      } else {
        model.itemAbstract = cursor.getString(index_itemAbstract);
      }
    }

    int index_courseId = cursor.getColumnIndex("courseId");
    if(index_courseId != -1) {
      model.courseId = cursor.getLong(index_courseId);
    }

    int index_downloadFile = cursor.getColumnIndex("downloadFile");
    if(index_downloadFile != -1) {
      if (cursor.isNull(index_downloadFile)) {
        model.downloadFile = null;
      } else {
        model.downloadFile = cursor.getString(index_downloadFile);
      }
    }

    int index_annotationToken = cursor.getColumnIndex("annotationToken");
    if(index_annotationToken != -1) {
      if (cursor.isNull(index_annotationToken)) {
        model.annotationToken = null;
      } else {
        model.annotationToken = cursor.getString(index_annotationToken);
      }
    }
  }

   /**
    * Returning true lets models be cached by an id, which getCachingId and getCachingColumnName
    * define as userItemId.
    */
   public final  boolean hasCachingId() {
    return true;
  }

   /**
    * Boxes userItemId as a Long. getCachingIdFromCursorIndex also yields a Long, so the id taken
    * from a model and the id read from a row compare equal: both give Long 42 for row 42.
    */
   public final  Object getCachingId( LineItem model) {
    return model.userItemId;
  }

  @Override
  public String getCachingColumnName() {
    // The column whose cursor index is passed to getCachingIdFromCursorIndex. It must name the
    // same column as getCachingId.
    return "userItemId";
  }

  @Override
   public final  Object getCachingIdFromCursorIndex( Cursor cursor,  int cachingIdIndex) {
    // Reads with getLong so the boxed type matches the one from getCachingId. Reading with getInt
    // would give an Integer that never equals the Long.
    return cursor.getLong(cachingIdIndex);
  }

   /**
    * Builds the condition `userItemId` = the model's id. This is the whole row identity used by
    * exists.
    */
   public final  ConditionQueryBuilder<LineItem> getPrimaryModelWhere( LineItem model) {
     return new ConditionQueryBuilder<LineItem>(LineItem.class, 
Condition.column("userItemId").is(model.userItemId));
    }

   /**
    * Builds the same condition with "?" in place of a concrete id, so one builder serves any row.
    */
   public final  ConditionQueryBuilder<LineItem> createPrimaryModelWhere() {
     return new ConditionQueryBuilder<LineItem>(LineItem.class, 
Condition.column("userItemId").is("?"));
    }

   public final  String getCreationQuery() {
   // IF NOT EXISTS leaves an existing table and its rows alone when this runs again. String fields
   // map to TEXT and long or int fields to INTEGER. `userItemId` as the only primary key column is
   // what makes every REPLACE write overwrite by id.
   return "CREATE TABLE IF NOT EXISTS `LineItem`(`userItemId` INTEGER, `availabilityId` TEXT, `format` TEXT, `language` TEXT, `optional` TEXT, `productType` TEXT, `lengthType` TEXT, `lengthValue` TEXT, `title` TEXT, `author` TEXT, `addedDateTimestamp` INTEGER, `flash` TEXT, `purchased` TEXT, `logoCode` INTEGER, `logoText` TEXT, `iconCode` INTEGER, `productTypeLabel` TEXT, `purchasedDateTimestamp` INTEGER, `expireDateTimestamp` INTEGER, `hiddenUntil` TEXT, `hidden` TEXT, `itemAbstract` TEXT, `courseId` INTEGER, `downloadFile` TEXT, `annotationToken` TEXT, PRIMARY KEY(`userItemId`));";
  }

 /**
  * Returns a model with Java default values. Any field whose column is missing from the cursor
  * keeps that default after loadFromCursor.
  */
 public final LineItem newInstance(){
    return new LineItem();
  }
 /**
  * REPLACE agrees with the OR REPLACE of the insert statement, so saving a LineItem whose
  * userItemId is already stored overwrites that row.
  */
 public final  ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }
}
