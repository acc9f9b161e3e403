/*
 * Implements the Room database for a single table, NotificationTable, holding notification rows
 * with text fields, a millisecond timestamp, a read flag, a selfie image and coordinates.
 * createOpenHelper wires a RoomOpenHelper whose delegate creates the table on a fresh install,
 * checks the on-disk schema against an expected column map on every open, and fans lifecycle
 * events out to the registered RoomDatabase callbacks. The DAO is created lazily and shared.
 * clearAllTables empties the table in a transaction, then checkpoints and vacuums the file. No
 * auto-migrations are declared.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.listener.NotificationDao;
import app.listener.NotificationDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NotificationsRoomDatabase_Impl extends NotificationsRoomDatabase {

  /**
   * Volatile so that a DAO published by one thread under the lock is seen fully built by threads
   * taking the unlocked fast path.
   */
  private volatile NotificationDao _notificationDao;

  @Override
  public NotificationDao notificationDao() {
    // Fast path once the DAO exists, with no locking.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null build only one
        // NotificationDaoImpl.
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so the tracker watches only NotificationTable, with no shadow or view
    // tables.
    final HashMap _shadowTablesMap = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NotificationTable");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {

    // The 2 passed here is the schema version; changing the table without bumping it and supplying
    // a migration makes the validation in onValidateSchema fail on existing installs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Runs only on a fresh database. Every column here must match the expected map built in onValidateSchema,
        // including NOT NULL on DateTimeInMillis, IsRead, latitude and longitude.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `NotificationTitle` TEXT, `NotificationMessage` TEXT, `Date` TEXT, `DateTime` TEXT, `DateTimeInMillis` INTEGER NOT NULL, `NotificationFor` TEXT, `CompanyCode` TEXT, `IsRead` INTEGER NOT NULL, `selfieImage` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; it must equal the first hash passed to RoomOpenHelper below, or
        // opening the database reports a schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '662ca6efb4c56240ad3c232d2291585d')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `NotificationTable`");
        // mCallbacks can be null when no callbacks were registered, hence the check before the
        // indexed loop.
        final List<? extends RoomDatabase.Callback> _callbacks = NotificationsRoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // Callbacks learn of the destructive migration only after the table has already been
            // dropped.
            _callbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = NotificationsRoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The opened handle is stored before internalInitInvalidationTracker runs and before callbacks fire, so anything they
        // trigger already sees a live database.
        NotificationsRoomDatabase_Impl.this.mDatabase = db;
        NotificationsRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = NotificationsRoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes any Room FTS sync triggers before a migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Capacity 13 matches the thirteen columns put below.
        final HashMap<String, TableInfo.Column> _columnsNotificationTable = new HashMap<String, TableInfo.Column>(13);
        // Third argument is NOT NULL and fourth is the primary-key position, so id is key column 1
        // and every other column has 0.
        _columnsNotificationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNotificationTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("NotificationTitle", new TableInfo.Column("NotificationTitle", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("NotificationMessage", new TableInfo.Column("NotificationMessage", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("Date", new TableInfo.Column("Date", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("DateTime", new TableInfo.Column("DateTime", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("DateTimeInMillis", new TableInfo.Column("DateTimeInMillis", "INTEGER", true, 0, null, 1));
        _columnsNotificationTable.put("NotificationFor", new TableInfo.Column("NotificationFor", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("CompanyCode", new TableInfo.Column("CompanyCode", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("IsRead", new TableInfo.Column("IsRead", "INTEGER", true, 0, null, 1));
        _columnsNotificationTable.put("selfieImage", new TableInfo.Column("selfieImage", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsNotificationTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        // Both sets are empty, so an existing table carrying any foreign key or index fails the
        // equality check below.
        final HashSet _foreignKeysNotificationTable = new HashSet<>(0);
        final HashSet _indicesNotificationTable = new HashSet<>(0);
        final TableInfo _infoNotificationTable = new TableInfo("NotificationTable", _columnsNotificationTable, _foreignKeysNotificationTable, _indicesNotificationTable);
        // Reads the columns, keys and indices actually present in the database file.
        final TableInfo _existingNotificationTable = TableInfo.read(db, "NotificationTable");
        // Any difference in a column's name, type, nullability or key position counts as a
        // mismatch, and the invalid result carries both descriptions so the failure shows what
        // differed.
        if (! _infoNotificationTable.equals(_existingNotificationTable)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationTable(in.belralia.usertimeslotgeofenceattendance.model.NotificationModel).\n"
                  + " Expected:\n" + _infoNotificationTable + "\n"
                  + " Found:\n" + _existingNotificationTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "662ca6efb4c56240ad3c232d2291585d", "3406c0ea3ad9b7da5de775087c8f8db1");
    // The database name and open callback come from the caller's configuration; the helper factory
    // in configuration.sqliteOpenHelperFactory builds the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Fails if called on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods instead of the raw handle, so Room can refresh
      // observers of NotificationTable when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NotificationTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // In finally, so the checkpoint runs even if the DELETE threw. It flushes the write-ahead
      // log into the main file before vacuuming.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecsMap) {
    // A fresh empty list on every call, so Room applies no automatic migrations.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers NotificationDao with the list returned by NotificationDaoImpl.getEmptyList as its
    // required type converters.
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.getEmptyList());
    return _typeConvertersMap;
  }
}
