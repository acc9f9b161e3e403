package in.belralia.usertimeslotgeofenceattendance.utils;

import B0.g_2;

import app.listener.NotificationDao;
import app.listener.NotificationDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x0.q_2;
import x0.s_2;

/**
 * Room-generated database holding the single NotificationTable; schema identity is checked through
 * the hash stored in room_master_table.
 */
public final class NotificationsRoomDatabase_Impl extends NotificationsRoomDatabase {

  private volatile NotificationDao _notificationDao;

  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  protected androidx.room.c_2 g() {
    final HashMap _shadowTablesMap = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    // The last argument lists every table the invalidation tracker watches; a new entity table
    // must be added here or observers of it will never be notified.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "NotificationTable");
  }

  @Override
  protected B0.h_2 h(final x0.f_2 configuration) {

    // The 2 passed here is the schema version; changing the table without bumping it and supplying
    // a migration makes the validation in g fail on existing installs.
    final s_2 _openCallback = new s_2(configuration, new s_2.b_2(2) {
      @Override
      public void a(final g_2 db) {
        // Runs only on a fresh database. Every column here must match the expected map built in g,
        // including NOT NULL on DateTimeInMillis, IsRead, latitude and longitude.
        db.k("CREATE TABLE IF NOT EXISTS `NotificationTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `NotificationTitle` TEXT, `NotificationMessage` TEXT, `Date` TEXT, `DateTime` TEXT, `DateTimeInMillis` INTEGER NOT NULL, `NotificationFor` TEXT, `CompanyCode` TEXT, `IsRead` INTEGER NOT NULL, `selfieImage` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; it must equal the first hash passed to s_2 below, or
        // opening the database reports a schema mismatch.
        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '662ca6efb4c56240ad3c232d2291585d')");
      }

      @Override
      public void b(final g_2 db) {
        // Destructive path: the whole table is dropped, so all stored notifications are lost
        // before the registered callbacks run.
        db.k("DROP TABLE IF EXISTS `NotificationTable`");
        final List<q_2.b_2> _callbacks = NotificationsRoomDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(final g_2 db) {
        final List<q_2.b_2> _callbacks = NotificationsRoomDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(final g_2 db) {
        // The opened handle is stored before u runs and before callbacks fire, so anything they
        // trigger already sees a live database.
        NotificationsRoomDatabase_Impl.this.a = db;
        NotificationsRoomDatabase_Impl.this.u(db);
        final List<q_2.b_2> _callbacks = NotificationsRoomDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(final g_2 db) {
      }

      @Override
      public void f(final g_2 db) {
        z0.b_2.a(db);
      }

      @Override
      public s_2.c_2 g(final g_2 db) {
        // Expected schema used to validate the on-disk table; the map is sized for exactly 13
        // columns, and only id carries primary-key position 1.
        final HashMap<String, z0.e_2.a_2> _columnsNotificationTable = new HashMap<String, z0.e_2.a_2>(13);
        _columnsNotificationTable.put("id", new z0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNotificationTable.put("Title", new z0.e_2.a_2("Title", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("NotificationTitle", new z0.e_2.a_2("NotificationTitle", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("NotificationMessage", new z0.e_2.a_2("NotificationMessage", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("Date", new z0.e_2.a_2("Date", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("DateTime", new z0.e_2.a_2("DateTime", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("DateTimeInMillis", new z0.e_2.a_2("DateTimeInMillis", "INTEGER", true, 0, null, 1));
        _columnsNotificationTable.put("NotificationFor", new z0.e_2.a_2("NotificationFor", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("CompanyCode", new z0.e_2.a_2("CompanyCode", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("IsRead", new z0.e_2.a_2("IsRead", "INTEGER", true, 0, null, 1));
        _columnsNotificationTable.put("selfieImage", new z0.e_2.a_2("selfieImage", "TEXT", false, 0, null, 1));
        _columnsNotificationTable.put("latitude", new z0.e_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsNotificationTable.put("longitude", new z0.e_2.a_2("longitude", "REAL", true, 0, null, 1));
        final HashSet _foreignKeysNotificationTable = new HashSet<>(0);
        final HashSet _indicesNotificationTable = new HashSet<>(0);
        final z0.e_2 _infoNotificationTable = new z0.e_2("NotificationTable", _columnsNotificationTable, _foreignKeysNotificationTable, _indicesNotificationTable);
        final z0.e_2 _existingNotificationTable = z0.e_2.a(db, "NotificationTable");
        // Any difference in column name, type, nullability or key position makes this fail, so an
        // edited entity needs a matching migration.
        if (! _infoNotificationTable.equals(_existingNotificationTable)) {
          // The message names the entity class and prints both schemas so a mismatch can be
          // diagnosed from logs.
          return new s_2.c_2(false, "NotificationTable(in.belralia.usertimeslotgeofenceattendance.model.NotificationModel).\n"
                  + " Expected:\n" + _infoNotificationTable + "\n"
                  + " Found:\n" + _existingNotificationTable);
        }
        return new s_2.c_2(true, null);
      }
    }, "662ca6efb4c56240ad3c232d2291585d", "3406c0ea3ad9b7da5de775087c8f8db1");
    // The database name and open callback come from the caller's configuration; the helper factory
    // in configuration.c builds the actual SQLite helper.
    final B0.h_2.b_2 _sqliteConfig = B0.h_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final B0.h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List j(final Map autoMigrationSpecsMap) {
    // No auto-migrations are declared, so version upgrades rely on migrations supplied when the
    // database is built.
    return new ArrayList<>();
  }

  @Override
  public Set o() {
    return new HashSet<>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the DAO with an empty list of required type converters.
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.emptyList());
    return _typeConvertersMap;
  }
}
