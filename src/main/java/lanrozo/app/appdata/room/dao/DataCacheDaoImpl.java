/*
 * Stores and reads DataCacheEntity rows grouped by a type, which the shared Converters turn to and
 * from the text in the type column. Writes go through CoroutinesRoom.execute as write work inside
 * an explicit transaction. Both insert methods share one insertion adapter, and deleteAndUpdate
 * runs the interface's own body inside a single transaction. Reads either suspend once
 * (getPopularity, filterExistingIds, findEntities) or return LiveData from the invalidation
 * tracker. That LiveData re-runs its query whenever the table changes. Each full-row read is
 * mapped by readEntities.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.tables.DataCacheEntity;
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataCacheDaoImpl implements DataCacheDao {
  private final RoomDatabase __db;

  // One prepared insert shared by insertEntities and insertArray. bind fills its six placeholders
  // from one entity in the column order of the SQL.
  private final EntityInsertionAdapter<DataCacheEntity> __insertionAdapterOfDataCacheEntity;

  // Every type binding and every type read passes through this one converter, so stored type text
  // and queried type text always match.
  private final Converters __converters = new Converters();

  public DataCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataCacheEntity = new EntityInsertionAdapter<DataCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a stored row that clashes on a key before inserting, so writing the
        // same entity again updates it instead of failing.
        return "INSERT OR REPLACE INTO `DataCacheEntity` (`dataId`,`type`,`data`,`order`,`number1`,`object1`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DataCacheEntity value) {
        // Each nullable field binds SQL NULL when absent. Index n is the n-th column named in the
        // INSERT, counting from 1.
        if (value.getDataId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getDataId());
        }
        // A null from the converter stores NULL in the type column.
        final String _tmp = __converters.dataCacheTypeToString(value.getType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getData());
        }
        // order is a primitive int and is always bound. number1 is stored as a double.
        statement.bindLong(4, value.getOrder());
        if (value.getNumber1() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, value.getNumber1());
        }
        if (value.getObject1() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getObject1());
        }
      }
    };
  }

  // No converters are taken from the database, since this class builds its own Converters
  // instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insertEntities(final List<DataCacheEntity> cacheEntities, Continuation<? super Unit> p1) {
    // true marks write work. If any entity throws mid-list, endTransaction runs without
    // setTransactionSuccessful, and the rows already written roll back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An empty list inserts nothing and commits an empty transaction.
          __insertionAdapterOfDataCacheEntity.insert(cacheEntities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertArray(final DataCacheEntity[] entities, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same all-or-nothing insert as insertEntities, taking an array.
          __insertionAdapterOfDataCacheEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Any writes the interface body makes share the outer transaction, so an exception between them
  // rolls all of them back.
  @Override
  public Object deleteAndUpdate(final List<? extends DataCacheEntityTypeRM> types,
      final List<DataCacheEntity> entities, Continuation<? super Unit> p2) {
    // The interface body runs inside one transaction, as its @Transaction asks.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> DataCacheDao.super.deleteAndUpdate(types, entities, __cont), p2);
  }

  @Override
  public Object deleteByTypes(final List<? extends DataCacheEntityTypeRM> types, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The IN list gets one placeholder per type, so the SQL is rebuilt on each call.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM DataCacheEntity WHERE type in (");
        final int _inputSize = types.size();
        // For example, two types give "DELETE FROM DataCacheEntity WHERE type in (?,?)", with the
        // converted names bound at 1 and 2.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (DataCacheEntityTypeRM _item : types) {
          final String _tmp = __converters.dataCacheTypeToString(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex ++;
        }
        // The statement is compiled outside the transaction but executed inside it, and it commits
        // only when executeUpdateDelete returns.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public LiveData<List<DataCacheEntity>> observeEntities(DataCacheEntityTypeRM type) {
    // Rows come back in ascending order column. observeAllEntities has no ORDER BY, so its row
    // order is whatever SQLite yields.
    final String _sql = "SELECT * FROM DataCacheEntity WHERE type = ? ORDER BY `order`";
    return observeByType(_sql, type);
  }

  @Override
  public LiveData<List<DataCacheEntity>> observeAllEntities(DataCacheEntityTypeRM type) {
    final String _sql = "SELECT * FROM DataCacheEntity WHERE type = ?";
    return observeByType(_sql, type);
  }

  // Shared by both observers. The bound query is acquired once and kept for the LiveData's whole
  // life, because the tracker calls call again on each table change.
  private LiveData<List<DataCacheEntity>> observeByType(String _sql, DataCacheEntityTypeRM type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __converters.dataCacheTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // false means the re-run is not wrapped in a transaction. The query repeats on every
    // invalidation of DataCacheEntity while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DataCacheEntity"}, false, new Callable<List<DataCacheEntity>>() {
      @Override
      public List<DataCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only at garbage collection, since re-runs keep needing the query. The one-shot
        // reads release theirs in finally instead.
        _statement.release();
      }
    });
  }

  @Override
  public Object getPopularity(DataCacheEntityTypeRM type, Continuation<? super Double> p1) {
    // MAX skips NULL values in number1. When no row of the type has a number, or no row of the
    // type exists, MAX yields a single NULL and the method returns null.
    final String _sql = "SELECT MAX(number1) FROM DataCacheEntity WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __converters.dataCacheTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Double>() {
      @Override
      public Double call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Double _result;
          // The aggregate always yields one row, but an empty cursor is still mapped to null.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getDouble(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Object filterExistingIds(DataCacheEntityTypeRM type, List<String> ids,
      Continuation<? super List<String>> p2) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The type is argument 1 and the ids start at 2. For example, ids ["a","b"] give "... type = ?
    // AND dataId IN (?,?)" with three arguments.
    _stringBuilder.append("SELECT dataId FROM DataCacheEntity WHERE type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND dataId IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp = __converters.dataCacheTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The result holds only those given ids stored under the type, in database order rather than
    // input order. An id repeated in ids adds no extra row.
    return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item_1;
            if (_cursor.isNull(0)) {
              _item_1 = null;
            } else {
              _item_1 = _cursor.getString(0);
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p2);
  }

  @Override
  public Object findEntities(DataCacheEntityTypeRM type, String dataId,
      Continuation<? super List<DataCacheEntity>> p2) {
    // A null dataId binds NULL, and "= NULL" matches no row in SQL, so such a call returns an
    // empty list.
    final String _sql = "SELECT * FROM DataCacheEntity WHERE type = ? AND dataId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    final String _tmp = __converters.dataCacheTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    if (dataId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, dataId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<DataCacheEntity>>() {
      @Override
      public List<DataCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p2);
  }

  private List<DataCacheEntity> readEntities(Cursor _cursor) {
    // Column indexes are looked up by name once per cursor, so the column order of SELECT * does
    // not matter. A missing column throws.
    final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
    final int _cursorIndexOfNumber1 = CursorUtil.getColumnIndexOrThrow(_cursor, "number1");
    final int _cursorIndexOfObject1 = CursorUtil.getColumnIndexOrThrow(_cursor, "object1");
    final List<DataCacheEntity> _result = new ArrayList<DataCacheEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final DataCacheEntity _item;
      final String _tmpDataId;
      if (_cursor.isNull(_cursorIndexOfDataId)) {
        _tmpDataId = null;
      } else {
        _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
      }
      final String _tmpType;
      if (_cursor.isNull(_cursorIndexOfType)) {
        _tmpType = null;
      } else {
        _tmpType = _cursor.getString(_cursorIndexOfType);
      }
      final DataCacheEntityTypeRM _tmpType_1;
      // The type text, NULL included, goes through the converter rather than being used raw.
      _tmpType_1 = __converters.stringToDataCacheType(_tmpType);
      final String _tmpData;
      if (_cursor.isNull(_cursorIndexOfData)) {
        _tmpData = null;
      } else {
        _tmpData = _cursor.getString(_cursorIndexOfData);
      }
      final int _tmpOrder;
      _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
      final Double _tmpNumber1;
      if (_cursor.isNull(_cursorIndexOfNumber1)) {
        _tmpNumber1 = null;
      } else {
        _tmpNumber1 = _cursor.getDouble(_cursorIndexOfNumber1);
      }
      final String _tmpObject1;
      if (_cursor.isNull(_cursorIndexOfObject1)) {
        _tmpObject1 = null;
      } else {
        _tmpObject1 = _cursor.getString(_cursorIndexOfObject1);
      }
      // The constructor arguments follow the table's column order: dataId, type, data, order,
      // number1, object1.
      _item = new DataCacheEntity(_tmpDataId,_tmpType_1,_tmpData,_tmpOrder,_tmpNumber1,_tmpObject1);
      _result.add(_item);
    }
    return _result;
  }
}
