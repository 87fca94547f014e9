/*
 * Implements LogDao on a RoomDatabase. updateAll writes the given rows with one prepared INSERT OR
 * REPLACE statement inside a single transaction. getLatestByObject1 runs a one-row query and
 * rebuilds a LogsREntity from the cursor. Both pass their work to CoroutinesRoom.execute as a
 * Callable, so the caller suspends until it finishes. The shared Converters turns the type field
 * into text on write and back into a LogTypeRM on read.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.tables.LogTypeRM;
import lanrozo.app.appdata.room.tables.LogsREntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDaoImpl implements LogDao {
  private final RoomDatabase __db;

  // Created once per DAO and reused by each updateAll call; it prepares the statement from
  // createQuery and calls bind once per row.
  private final EntityInsertionAdapter<LogsREntity> __insertionAdapterOfLogsREntity;

  private final Converters __converters = new Converters();

  public LogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogsREntity = new EntityInsertionAdapter<LogsREntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 10 follow this column order, and bind fills them by position. OR
        // REPLACE makes SQLite delete a row that clashes on a unique key and insert the new one
        // instead of failing.
        return "INSERT OR REPLACE INTO `LogsREntity` (`logId`,`type`,`message`,`object1`,`object2`,`number1`,`number2`,`json`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LogsREntity value) {
        // Each nullable field is bound as SQL NULL when absent, because bindString does not take
        // null.
        if (value.getLogId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogId());
        }
        // The type is converted before binding; if the converter returns null, the column stores
        // NULL.
        final String _tmp = __converters.logTypeToString(value.getType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (value.getMessage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getMessage());
        }
        if (value.getObject1() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getObject1());
        }
        if (value.getObject2() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getObject2());
        }
        // number1 and number2 are Integer values widened to long here; the read path brings them
        // back with getInt.
        if (value.getNumber1() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getNumber1());
        }
        if (value.getNumber2() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getNumber2());
        }
        if (value.getJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getJson());
        }
        // creationTime and updateTime are primitive longs, so they are always bound and never
        // NULL.
        statement.bindLong(9, value.getCreationTime());
        statement.bindLong(10, value.getUpdateTime());
      }
    };
  }

  // No converter has to be supplied from outside, because this class creates its own Converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object updateAll(final LogsREntity[] logs, Continuation<? super Unit> p1) {
    // true marks the block as a write transaction for CoroutinesRoom.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All rows of one call share this transaction. If inserting any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back all of them: with
        // three logs where the second fails, none is stored.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLogsREntity.insert(logs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getLatestByObject1(String object1, Continuation<? super LogsREntity> p1) {
    final String _sql = "SELECT * FROM LogsREntity WHERE object1 = ? ORDER BY creationTime DESC LIMIT 1";
    // A pooled statement with one argument slot; it goes back to the pool in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null object1 binds NULL, and object1 = NULL is never true in SQL, so that call finds no
    // row and returns null.
    if (object1 == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, object1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LogsREntity>() {
      @Override
      public LogsREntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once; a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfObject1 = CursorUtil.getColumnIndexOrThrow(_cursor, "object1");
          final int _cursorIndexOfObject2 = CursorUtil.getColumnIndexOrThrow(_cursor, "object2");
          final int _cursorIndexOfNumber1 = CursorUtil.getColumnIndexOrThrow(_cursor, "number1");
          final int _cursorIndexOfNumber2 = CursorUtil.getColumnIndexOrThrow(_cursor, "number2");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final LogsREntity _result;
          // moveToFirst is false on an empty result, which gives null; otherwise only the first
          // row, the newest by creationTime, is read.
          if (_cursor.moveToFirst()) {
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final LogTypeRM _tmpType_1;
            _tmpType_1 = __converters.stringToLogType(_tmpType);
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final String _tmpObject1;
            if (_cursor.isNull(_cursorIndexOfObject1)) {
              _tmpObject1 = null;
            } else {
              _tmpObject1 = _cursor.getString(_cursorIndexOfObject1);
            }
            final String _tmpObject2;
            if (_cursor.isNull(_cursorIndexOfObject2)) {
              _tmpObject2 = null;
            } else {
              _tmpObject2 = _cursor.getString(_cursorIndexOfObject2);
            }
            final Integer _tmpNumber1;
            if (_cursor.isNull(_cursorIndexOfNumber1)) {
              _tmpNumber1 = null;
            } else {
              _tmpNumber1 = _cursor.getInt(_cursorIndexOfNumber1);
            }
            final Integer _tmpNumber2;
            if (_cursor.isNull(_cursorIndexOfNumber2)) {
              _tmpNumber2 = null;
            } else {
              _tmpNumber2 = _cursor.getInt(_cursorIndexOfNumber2);
            }
            final String _tmpJson;
            if (_cursor.isNull(_cursorIndexOfJson)) {
              _tmpJson = null;
            } else {
              _tmpJson = _cursor.getString(_cursorIndexOfJson);
            }
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result = new LogsREntity(_tmpLogId,_tmpType_1,_tmpMessage,_tmpObject1,_tmpObject2,_tmpNumber1,_tmpNumber2,_tmpJson,_tmpCreationTime,_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs even when building the entity throws, so the cursor is closed and the statement
          // released on every path; the statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }
}
