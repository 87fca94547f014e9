/*
 * Stores tag analysis rows and reads them back as observable lists. A batch insert runs as one
 * suspending transaction through an insertion adapter that binds six values in the order its SQL
 * names the columns. The read path sizes an IN list to the given tags, binds each tag and then a
 * converted date, and gives the invalidation tracker a query it can run again, so the list is
 * recomputed whenever the TagAnalysisREntity table changes. The shared Converters instance is used
 * only to turn that date into the stored number.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.tables.TagAnalysisREntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagAnalysisDaoImpl implements TagAnalysisDao {
  // Database that every adapter and query here runs against and takes transactions on.
  private final RoomDatabase __db;

  // INSERT OR REPLACE means a row that collides on a unique or primary key replaces the stored one
  // instead of failing the batch.
  private final EntityInsertionAdapter<TagAnalysisREntity> __insertionAdapterOfTagAnalysisREntity;

  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<TagAnalysisREntity> __deletionAdapterOfTagAnalysisREntity;

  public TagAnalysisDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagAnalysisREntity = new EntityInsertionAdapter<TagAnalysisREntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TagAnalysisREntity` (`tagId`,`tag`,`popularity`,`tagLength`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TagAnalysisREntity value) {
        // bindString does not accept null, so a null id or tag is bound as SQL NULL instead;
        // placeholder numbers 1 to 6 must keep matching the column list in the SQL.
        if (value.getTagId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getTagId());
        }
        if (value.getTag() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTag());
        }
        // Primitive fields have no null case and are bound directly.
        statement.bindDouble(3, value.getPopularity());
        statement.bindLong(4, value.getTagLength());
        statement.bindLong(5, value.getCreationTime());
        statement.bindLong(6, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfTagAnalysisREntity = new EntityDeletionOrUpdateAdapter<TagAnalysisREntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TagAnalysisREntity` WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TagAnalysisREntity value) {
        if (value.getTagId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getTagId());
        }
      }
    };
  }

  // Reports that this DAO needs no extra type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insertAll(final List<TagAnalysisREntity> popularTagsRelationEntities,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the batch all-or-nothing: if any row throws,
        // endTransaction runs without the success mark and every row of the batch is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTagAnalysisREntity.insert(popularTagsRelationEntities);
          // Must be reached before endTransaction in finally, or the inserts are discarded.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public LiveData<List<TagAnalysisREntity>> getTagAnalysesLive(List<String> tags, Date date) {
    // For tags ["a", "b"] this builds "... WHERE tag IN (?,?) AND updateTime >= ?", with the tags
    // at indexes 1 and 2 and the date at 3.
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TagAnalysisREntity WHERE tag IN (");
    final int _inputSize = tags.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND updateTime >= ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One placeholder per tag plus the trailing date, so the date always takes the last index.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : tags) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // If the converter yields null, the bound NULL makes "updateTime >= NULL" unknown, so no row
    // matches.
    final Long _tmp = __converters.dateToLong(date);
    if (_tmp == null) {
      _statement.bindNull(_argCount);
    } else {
      _statement.bindLong(_argCount, _tmp);
    }
    // The callable is run again each time the TagAnalysisREntity table is invalidated; false means
    // the reads are not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"TagAnalysisREntity"}, false, new Callable<List<TagAnalysisREntity>>() {
      @Override
      public List<TagAnalysisREntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once per run, and a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
          final int _cursorIndexOfTagLength = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLength");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // Sized from the row count so the list does not grow while it is filled.
          final List<TagAnalysisREntity> _result = new ArrayList<TagAnalysisREntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TagAnalysisREntity _item_1;
            final String _tmpTagId;
            if (_cursor.isNull(_cursorIndexOfTagId)) {
              _tmpTagId = null;
            } else {
              _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
            }
            final String _tmpTag;
            if (_cursor.isNull(_cursorIndexOfTag)) {
              _tmpTag = null;
            } else {
              _tmpTag = _cursor.getString(_cursorIndexOfTag);
            }
            final double _tmpPopularity;
            _tmpPopularity = _cursor.getDouble(_cursorIndexOfPopularity);
            final int _tmpTagLength;
            _tmpTagLength = _cursor.getInt(_cursorIndexOfTagLength);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            // Argument order must match the entity constructor, which differs from nothing else in
            // this file but the SQL column order.
            _item_1 = new TagAnalysisREntity(_tmpTagId,_tmpTag,_tmpPopularity,_tmpTagLength,_tmpCreationTime,_tmpUpdateTime);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound so later runs can reuse
          // it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement goes back to the query pool only when the callable is collected,
        // since every change to the table reruns it.
        _statement.release();
      }
    });
  }
}
