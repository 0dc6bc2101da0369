/*
 * Maps Course objects to and from rows of the "Course" SQLite table for the DBFlow library. Saving
 * binds fields by position into an INSERT OR REPLACE statement, or by column name into
 * ContentValues; loading copies a Cursor row back into a Course. courseId is the primary key, the
 * where-clause key for exists, and the cache key, so those methods must agree on it. Only thirteen
 * Course fields are mapped. The startDate, endDate and lastUpdated strings, the display caches and
 * the line item list never reach the table.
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
 * Database mapping to model class {@link Course}
 */
public final class Course$Adapter extends ModelAdapter<Course> {
  /**
   * Model class for this {@link ModelAdapter}
   */
  @Override
  public Class<Course> getModelClass() {
    return Course.class;
  }

  /**
   * The table name in DB for this {@link ModelAdapter}
   */
  @Override
  public String getTableName() {
    return "Course";
  }

  /**
   * A row with an existing courseId is overwritten, not rejected, matching the OR REPLACE in the
   * insert query, so saving a fetched course twice leaves one row.
   */
  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }


  public Course$Adapter() {

  }

  /**
   * The placeholder order here is the index order used by bindToStatement: position 1 is courseId,
   * 7 to 9 are the three timestamps, 11 is unpurchasedItems. Adding a column means changing this
   * list, the creation query and every bind method together.
   */
  @Override
  protected final String getInsertStatementQuery() {
    return "INSERT OR REPLACE INTO `Course` (`COURSEID`, `TITLE`, `PROFESSORNAME`, `STATUS`, `COURSENUMBER`, `CREATEDDATE`, `LASTUPDATEDTIMESTAMP`, `STARTDATETIMESTAMP`, `ENDDATETIMESTAMP`, `COURSENOTES`, `UNPURCHASEDITEMS`, `MOBILEELIGIBLE`, `MOBILEPURCHASED`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * Strings are bound as NULL when absent, because bindString cannot take a null value. The
   * primitive fields (courseId, the timestamps, unpurchasedItems) have no null case and are always
   * bound as numbers, so an unset timestamp is stored as 0.
   */
  @Override
  public void bindToStatement(SQLiteStatement sqLiteStatement, Course model) {
    sqLiteStatement.bindLong(1, model.courseId);
    if (model.title != null) {
      sqLiteStatement.bindString(2, model.title);
    } else {
      sqLiteStatement.bindNull(2);
    }
    if (model.professorName != null) {
      sqLiteStatement.bindString(3, model.professorName);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (model.status != null) {
      sqLiteStatement.bindString(4, model.status);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (model.courseNumber != null) {
      sqLiteStatement.bindString(5, model.courseNumber);
    } else {
      sqLiteStatement.bindNull(5);
    }
    if (model.createdDate != null) {
      sqLiteStatement.bindString(6, model.createdDate);
    } else {
      sqLiteStatement.bindNull(6);
    }
    sqLiteStatement.bindLong(7, model.lastUpdatedTimestamp);
    sqLiteStatement.bindLong(8, model.startDateTimestamp);
    sqLiteStatement.bindLong(9, model.endDateTimestamp);
    if (model.courseNotes != null) {
      sqLiteStatement.bindString(10, model.courseNotes);
    } else {
      sqLiteStatement.bindNull(10);
    }
    sqLiteStatement.bindLong(11, model.unpurchasedItems);
    if (model.mobileEligible != null) {
      sqLiteStatement.bindString(12, model.mobileEligible);
    } else {
      sqLiteStatement.bindNull(12);
    }
    if (model.mobilePurchased != null) {
      sqLiteStatement.bindString(13, model.mobilePurchased);
    } else {
      sqLiteStatement.bindNull(13);
    }
  }

  /**
   * Keys are the camelCase column names listed in Course$Table. A null string is written with
   * putNull, so an update clears the column instead of leaving the old value.
   */
  @Override
  public void bindToContentValues(ContentValues contentValues, Course model) {
    contentValues.put("courseId", model.courseId);
    if (model.title != null) {
      contentValues.put("title", model.title);
    } else {
      contentValues.putNull("title");
    }
    if (model.professorName != null) {
      contentValues.put("professorName", model.professorName);
    } else {
      contentValues.putNull("professorName");
    }
    if (model.status != null) {
      contentValues.put("status", model.status);
    } else {
      contentValues.putNull("status");
    }
    if (model.courseNumber != null) {
      contentValues.put("courseNumber", model.courseNumber);
    } else {
      contentValues.putNull("courseNumber");
    }
    if (model.createdDate != null) {
      contentValues.put("createdDate", model.createdDate);
    } else {
      contentValues.putNull("createdDate");
    }
    contentValues.put("lastUpdatedTimestamp", model.lastUpdatedTimestamp);
    contentValues.put("startDateTimestamp", model.startDateTimestamp);
    contentValues.put("endDateTimestamp", model.endDateTimestamp);
    if (model.courseNotes != null) {
      contentValues.put("courseNotes", model.courseNotes);
    } else {
      contentValues.putNull("courseNotes");
    }
    contentValues.put("unpurchasedItems", model.unpurchasedItems);
    if (model.mobileEligible != null) {
      contentValues.put("mobileEligible", model.mobileEligible);
    } else {
      contentValues.putNull("mobileEligible");
    }
    if (model.mobilePurchased != null) {
      contentValues.put("mobilePurchased", model.mobilePurchased);
    } else {
      contentValues.putNull("mobilePurchased");
    }
  }

  /**
   * Fills the same keys and values as bindToContentValues, so inserts through ContentValues match
   * the bound statement.
   */
  @Override
  public void bindToInsertValues(ContentValues contentValues, Course model) {
    contentValues.put("courseId", model.courseId);
    if (model.title != null) {
      contentValues.put("title", model.title);
    } else {
      contentValues.putNull("title");
    }
    if (model.professorName != null) {
      contentValues.put("professorName", model.professorName);
    } else {
      contentValues.putNull("professorName");
    }
    if (model.status != null) {
      contentValues.put("status", model.status);
    } else {
      contentValues.putNull("status");
    }
    if (model.courseNumber != null) {
      contentValues.put("courseNumber", model.courseNumber);
    } else {
      contentValues.putNull("courseNumber");
    }
    if (model.createdDate != null) {
      contentValues.put("createdDate", model.createdDate);
    } else {
      contentValues.putNull("createdDate");
    }
    contentValues.put("lastUpdatedTimestamp", model.lastUpdatedTimestamp);
    contentValues.put("startDateTimestamp", model.startDateTimestamp);
    contentValues.put("endDateTimestamp", model.endDateTimestamp);
    if (model.courseNotes != null) {
      contentValues.put("courseNotes", model.courseNotes);
    } else {
      contentValues.putNull("courseNotes");
    }
    contentValues.put("unpurchasedItems", model.unpurchasedItems);
    if (model.mobileEligible != null) {
      contentValues.put("mobileEligible", model.mobileEligible);
    } else {
      contentValues.putNull("mobileEligible");
    }
    if (model.mobilePurchased != null) {
      contentValues.put("mobilePurchased", model.mobilePurchased);
    } else {
      contentValues.putNull("mobilePurchased");
    }
  }

  /**
   * Runs a SELECT on the courseId taken from getPrimaryModelWhere and reports whether any row came
   * back. No other field is compared.
   */
  @Override
  public boolean exists(Course model) {
    return new Select()
    .from(Course.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Each column is looked up by name, and a column missing from the cursor (index -1) leaves that
   * field as it was. A query that selects only some columns therefore fills only those fields and
   * keeps the Course defaults for the rest.
   */
  @Override
  public void loadFromCursor(Cursor cursor, Course model) {
    int index_courseId = cursor.getColumnIndex("courseId");
    if (index_courseId != -1) {
      model.courseId = cursor.getLong(index_courseId);
    }
    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1) {
      // A stored NULL is checked first, so the string field becomes null rather than whatever
      // getString would give.
      if (cursor.isNull(index_title)) {
        model.title = null;
      } else {
        model.title = cursor.getString(index_title);
      }
    }
    int index_professorName = cursor.getColumnIndex("professorName");
    if (index_professorName != -1) {
      if (cursor.isNull(index_professorName)) {
        model.professorName = null;
      } else {
        model.professorName = cursor.getString(index_professorName);
      }
    }
    int index_status = cursor.getColumnIndex("status");
    if (index_status != -1) {
      if (cursor.isNull(index_status)) {
        model.status = null;
      } else {
        model.status = cursor.getString(index_status);
      }
    }
    int index_courseNumber = cursor.getColumnIndex("courseNumber");
    if (index_courseNumber != -1) {
      if (cursor.isNull(index_courseNumber)) {
        model.courseNumber = null;
      } else {
        model.courseNumber = cursor.getString(index_courseNumber);
      }
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1) {
      if (cursor.isNull(index_createdDate)) {
        model.createdDate = null;
      } else {
        model.createdDate = cursor.getString(index_createdDate);
      }
    }
    int index_lastUpdatedTimestamp = cursor.getColumnIndex("lastUpdatedTimestamp");
    if (index_lastUpdatedTimestamp != -1) {
      model.lastUpdatedTimestamp = cursor.getLong(index_lastUpdatedTimestamp);
    }
    int index_startDateTimestamp = cursor.getColumnIndex("startDateTimestamp");
    if (index_startDateTimestamp != -1) {
      model.startDateTimestamp = cursor.getLong(index_startDateTimestamp);
    }
    int index_endDateTimestamp = cursor.getColumnIndex("endDateTimestamp");
    if (index_endDateTimestamp != -1) {
      model.endDateTimestamp = cursor.getLong(index_endDateTimestamp);
    }
    int index_courseNotes = cursor.getColumnIndex("courseNotes");
    if (index_courseNotes != -1) {
      if (cursor.isNull(index_courseNotes)) {
        model.courseNotes = null;
      } else {
        model.courseNotes = cursor.getString(index_courseNotes);
      }
    }
    int index_unpurchasedItems = cursor.getColumnIndex("unpurchasedItems");
    if (index_unpurchasedItems != -1) {
      model.unpurchasedItems = cursor.getInt(index_unpurchasedItems);
    }
    int index_mobileEligible = cursor.getColumnIndex("mobileEligible");
    if (index_mobileEligible != -1) {
      if (cursor.isNull(index_mobileEligible)) {
        model.mobileEligible = null;
      } else {
        model.mobileEligible = cursor.getString(index_mobileEligible);
      }
    }
    int index_mobilePurchased = cursor.getColumnIndex("mobilePurchased");
    if (index_mobilePurchased != -1) {
      if (cursor.isNull(index_mobilePurchased)) {
        model.mobilePurchased = null;
      } else {
        model.mobilePurchased = cursor.getString(index_mobilePurchased);
      }
    }
  }

  /**
   * Turns on DBFlow's model cache, keyed by courseId, so the cache and the primary key name the
   * same row.
   */
  @Override
  public boolean hasCachingId() {
    return true;
  }

  @Override
  public Object getCachingId(Course model) {
    return model.courseId;
  }

  @Override
  public String getCachingColumnName() {
    return "courseId";
  }

  /**
   * Reads the key as a long so it boxes to Long, the same type getCachingId returns for
   * model.courseId. A Course loaded from a cursor then matches the cached entry for the same id.
   */
  @Override
  public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    return cursor.getLong(index);
  }

  @Override
  public ConditionQueryBuilder<Course> getPrimaryModelWhere(Course model) {
    // Builds the where-clause key shared by exists, from the model's current courseId value.
    return new ConditionQueryBuilder<Course>(Course.class,
    Condition.column("courseId").is(model.courseId));
  }

  @Override
  public ConditionQueryBuilder<Course> createPrimaryModelWhere() {
    // Unlike getPrimaryModelWhere, this takes no model and puts the literal "?" where the id would
    // go, so the clause is built once and the id is supplied later.
    return new ConditionQueryBuilder<Course>(Course.class,
    Condition.column("courseId").is("?"));
  }

  @Override
  public String getCreationQuery() {
    // IF NOT EXISTS keeps this safe to run on every open, but it never changes a table that
    // already exists, so adding a column here does not add it to an installed database. Declared
    // types mirror the binds: INTEGER for longs and the int count, TEXT for strings.
    return "CREATE TABLE IF NOT EXISTS `Course`(`courseId` INTEGER, `title` TEXT, `professorName` TEXT, `status` TEXT, `courseNumber` TEXT, `createdDate` TEXT, `lastUpdatedTimestamp` INTEGER, `startDateTimestamp` INTEGER, `endDateTimestamp` INTEGER, `courseNotes` TEXT, `unpurchasedItems` INTEGER, `mobileEligible` TEXT, `mobilePurchased` TEXT, PRIMARY KEY(`courseId`));";
  }

  /**
   * @return A new instance of the model class specified.
   */
  @Override
  public final Course newInstance() {
    return new Course();
  }
}
