/*
 * Implements NotificationDao on a Room database, storing NotificationModel records in
 * NotificationTable. Insert, deleteOtherDates and updateReadStatus each run in their own
 * transaction. The two update methods use a statement taken from a shared holder and give it back
 * afterwards. The two read methods build a pooled RoomSQLiteQuery, map each cursor row into a
 * fresh NotificationModel column by column, and release cursor and query in finally. Every DAO
 * method goes through the one RoomDatabase passed to the constructor and first asserts it is not
 * inside a suspending transaction. Null string arguments are bound as SQL NULL, which no = or !=
 * comparison matches.
 */
package app.listener;

import android.database.Cursor;

import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDaoImpl implements NotificationDao {
  // Database every method runs on; its transactions wrap each write and its query helper opens the
  // read cursors.
  private final RoomDatabase __db;

  // Binds a NotificationModel's thirteen fields into the insert statement; the same adapter serves
  // every insert call.
  private final EntityInsertionAdapter<NotificationModel> __insertionAdapterOfNotificationModel;

  // Shared holder for the statement that deletes rows whose Date differs from the argument, across
  // all companies.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherDates;

  // Holder for a statement deleting one company's rows whose Date differs from the given date.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherDatesUsingCompanyCode;

  // Holder for a statement deleting every row with the given company code, whatever its date.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherDatesUsingCompanyCode_1;

  // Holder for the statement that sets IsRead on every row of one company.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  // Builds the insertion adapter and statement holders once; Room calls each createQuery for the
  // SQL when it compiles that statement, so the holders are reused across calls.
  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationModel = new EntityInsertionAdapter<NotificationModel>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a model whose id is still 0 is inserted
        // without an explicit id. OR ABORT makes a constraint conflict fail with an exception,
        // which leaves insert's transaction unmarked so it rolls back.
        return "INSERT OR ABORT INTO `NotificationTable` (`id`,`Title`,`NotificationTitle`,`NotificationMessage`,`Date`,`DateTime`,`DateTimeInMillis`,`NotificationFor`,`CompanyCode`,`IsRead`,`selfieImage`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, NotificationModel value) {
        // Bind indexes follow the column order in the INSERT text, 1 for id through 13 for
        // longitude, so adding or moving a column means renumbering every bind below. Nullable
        // strings get bindNull, while the long, int and double values are bound without a null
        // check.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNotificationTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNotificationTitle());
        }
        if (value.getNotificationMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNotificationMessage());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        if (value.getDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateTime());
        }
        stmt.bindLong(7, value.getDateTimeInMillis());
        if (value.getNotificationFor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNotificationFor());
        }
        if (value.getCompanyCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCompanyCode());
        }
        stmt.bindLong(10, value.getIsRead());
        if (value.getSelfieImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSelfieImage());
        }
        stmt.bindDouble(12, value.getLatitude());
        stmt.bindDouble(13, value.getLongitude());
      }
    };
    this.__preparedStmtOfDeleteOtherDates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only rows dated exactly as the argument, for every company; passing a date X
        // removes each row whose Date is any other non-NULL value.
        final String _query = "DELETE FROM NotificationTable WHERE Date != ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOtherDatesUsingCompanyCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotificationTable WHERE Date != ? AND CompanyCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOtherDatesUsingCompanyCode_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotificationTable WHERE CompanyCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Applies to all of a company's rows regardless of Date.
        final String _query = "UPDATE NotificationTable SET IsRead= ? WHERE CompanyCode = ?";
        return _query;
      }
    };
  }

  // Returns the JDK's shared immutable empty list, so a caller's add on it throws
  // UnsupportedOperationException.
  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public void deleteOtherDates(final String date) {
    // Room checks that the call is not made within a suspending transaction before the database is
    // touched.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the holder's statement, which must go back through release in the outer
    // finally so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOtherDates.acquire();
    // A null date binds NULL, and Date != NULL is never true in SQL, so deleteOtherDates(null)
    // deletes nothing; rows whose Date is NULL also survive any call.
    if (date == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, date);
    }
    try {
      // The delete runs in its own transaction: if executeUpdateDelete throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the change back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released even when the transaction fails, so the shared statement is not left marked as in
      // use.
      __preparedStmtOfDeleteOtherDates.release(_stmt);
    }
  }

  @Override
  public void updateReadStatus(final String cmp_code, final int is_read) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
    // Bind order matches the SQL: the new IsRead value is placeholder 1 and the company code
    // placeholder 2.
    _stmt.bindLong(1, is_read);
    // A null company code binds NULL, and CompanyCode = NULL never holds, so no row is updated.
    if (cmp_code == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, cmp_code);
    }
    try {
      // Same commit-or-roll-back pattern as deleteOtherDates.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateReadStatus.release(_stmt);
    }
  }

  @Override
  public void insert(final NotificationModel obj) {
    __db.assertNotSuspendingTransaction();
    // The adapter insert runs inside this transaction; an exception from it, such as an OR ABORT
    // conflict, skips setTransactionSuccessful and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationModel.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NotificationModel> getNotifications(final String date, final String cmp_code) {
    // Both filters are equality tests, so a null date or company code matches no rows.
    final String _sql = "SELECT * FROM NotificationTable WHERE Date = ? AND CompanyCode = ? ORDER BY LOWER(DateTimeInMillis) DESC";
    // The 2 is the number of placeholders; the pooled query must be released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    if (cmp_code == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, cmp_code);
    }
    __db.assertNotSuspendingTransaction();
    // DBUtil.query is called with a null cancellation signal, so the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a renamed or missing column throws here
      // rather than on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationTitle");
      final int _cursorIndexOfNotificationMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationMessage");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "DateTime");
      final int _cursorIndexOfDateTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "DateTimeInMillis");
      final int _cursorIndexOfNotificationFor = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationFor");
      final int _cursorIndexOfCompanyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyCode");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRead");
      final int _cursorIndexOfSelfieImage = CursorUtil.getColumnIndexOrThrow(_cursor, "selfieImage");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // Capacity is presized to the row count; with no matching rows the loop is skipped and an
      // empty, mutable list is returned, never null.
      final List<NotificationModel> _result = new ArrayList<NotificationModel>(_cursor.getCount());
      // The cursor starts before the first row, so each iteration maps exactly one row.
      while (_cursor.moveToNext()) {
        final NotificationModel _item;
        // Each row becomes a new NotificationModel filled through its setters, one column at a
        // time.
        _item = new NotificationModel();
        final int _tmpId;
        // id, DateTimeInMillis, IsRead and the coordinates are read as primitives without an
        // isNull check, while every text column keeps NULL as Java null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpNotificationTitle;
        if (_cursor.isNull(_cursorIndexOfNotificationTitle)) {
          _tmpNotificationTitle = null;
        } else {
          _tmpNotificationTitle = _cursor.getString(_cursorIndexOfNotificationTitle);
        }
        _item.setNotificationTitle(_tmpNotificationTitle);
        final String _tmpNotificationMessage;
        if (_cursor.isNull(_cursorIndexOfNotificationMessage)) {
          _tmpNotificationMessage = null;
        } else {
          _tmpNotificationMessage = _cursor.getString(_cursorIndexOfNotificationMessage);
        }
        _item.setNotificationMessage(_tmpNotificationMessage);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final long _tmpDateTimeInMillis;
        _tmpDateTimeInMillis = _cursor.getLong(_cursorIndexOfDateTimeInMillis);
        _item.setDateTimeInMillis(_tmpDateTimeInMillis);
        final String _tmpNotificationFor;
        if (_cursor.isNull(_cursorIndexOfNotificationFor)) {
          _tmpNotificationFor = null;
        } else {
          _tmpNotificationFor = _cursor.getString(_cursorIndexOfNotificationFor);
        }
        _item.setNotificationFor(_tmpNotificationFor);
        final String _tmpCompanyCode;
        if (_cursor.isNull(_cursorIndexOfCompanyCode)) {
          _tmpCompanyCode = null;
        } else {
          _tmpCompanyCode = _cursor.getString(_cursorIndexOfCompanyCode);
        }
        _item.setCompanyCode(_tmpCompanyCode);
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.setIsRead(_tmpIsRead);
        final String _tmpSelfieImage;
        if (_cursor.isNull(_cursorIndexOfSelfieImage)) {
          _tmpSelfieImage = null;
        } else {
          _tmpSelfieImage = _cursor.getString(_cursorIndexOfSelfieImage);
        }
        _item.setSelfieImage(_tmpSelfieImage);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble( _cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and query returned to Room's pool even when mapping throws, for example on a
      // missing column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationModel> getNotificationsByReadStatus(final String date, final String cmp_code,
      final int is_read) {
    // Same as getNotifications plus an IsRead filter; is_read 0 returns only rows stored with
    // IsRead 0 for that date and company.
    final String _sql = "SELECT * FROM NotificationTable WHERE Date = ? AND CompanyCode = ? AND IsRead= ? ORDER BY LOWER(DateTimeInMillis) DESC";
    // Three placeholders: date, company code, then the read flag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    if (cmp_code == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, cmp_code);
    }
    // is_read is bound as a long and compared by value.
    _statement.bindLong(3, is_read);
    __db.assertNotSuspendingTransaction();
    // Row mapping below matches getNotifications column for column, so a column change must be
    // made in both methods.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationTitle");
      final int _cursorIndexOfNotificationMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationMessage");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "DateTime");
      final int _cursorIndexOfDateTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "DateTimeInMillis");
      final int _cursorIndexOfNotificationFor = CursorUtil.getColumnIndexOrThrow(_cursor, "NotificationFor");
      final int _cursorIndexOfCompanyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyCode");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRead");
      final int _cursorIndexOfSelfieImage = CursorUtil.getColumnIndexOrThrow(_cursor, "selfieImage");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final List<NotificationModel> _result = new ArrayList<NotificationModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NotificationModel _item;
        _item = new NotificationModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpNotificationTitle;
        if (_cursor.isNull(_cursorIndexOfNotificationTitle)) {
          _tmpNotificationTitle = null;
        } else {
          _tmpNotificationTitle = _cursor.getString(_cursorIndexOfNotificationTitle);
        }
        _item.setNotificationTitle(_tmpNotificationTitle);
        final String _tmpNotificationMessage;
        if (_cursor.isNull(_cursorIndexOfNotificationMessage)) {
          _tmpNotificationMessage = null;
        } else {
          _tmpNotificationMessage = _cursor.getString(_cursorIndexOfNotificationMessage);
        }
        _item.setNotificationMessage(_tmpNotificationMessage);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final long _tmpDateTimeInMillis;
        _tmpDateTimeInMillis = _cursor.getLong(_cursorIndexOfDateTimeInMillis);
        _item.setDateTimeInMillis(_tmpDateTimeInMillis);
        final String _tmpNotificationFor;
        if (_cursor.isNull(_cursorIndexOfNotificationFor)) {
          _tmpNotificationFor = null;
        } else {
          _tmpNotificationFor = _cursor.getString(_cursorIndexOfNotificationFor);
        }
        _item.setNotificationFor(_tmpNotificationFor);
        final String _tmpCompanyCode;
        if (_cursor.isNull(_cursorIndexOfCompanyCode)) {
          _tmpCompanyCode = null;
        } else {
          _tmpCompanyCode = _cursor.getString(_cursorIndexOfCompanyCode);
        }
        _item.setCompanyCode(_tmpCompanyCode);
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.setIsRead(_tmpIsRead);
        final String _tmpSelfieImage;
        if (_cursor.isNull(_cursorIndexOfSelfieImage)) {
          _tmpSelfieImage = null;
        } else {
          _tmpSelfieImage = _cursor.getString(_cursorIndexOfSelfieImage);
        }
        _item.setSelfieImage(_tmpSelfieImage);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released in finally just as in getNotifications.
      _cursor.close();
      _statement.release();
    }
  }
}
