/*
 * Persists tag sets and serves them as live lists, pageable sources and targeted deletes. Enum and
 * list fields go through the shared Converters into text columns on the way in and are parsed back
 * on the way out; query parameters for the type use the same conversion, so comparisons match the
 * stored text. Writes and the delete run as suspending calls inside explicit transactions. Both
 * read paths map cursor rows into TagSetREntity the same way, one for a LiveData that reruns on
 * table changes and one for limit/offset pages the paging library loads on demand.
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
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.model.TagRDataModel;
import lanrozo.app.appdata.room.tables.ETagSetSource;
import lanrozo.app.appdata.room.tables.ETagSetType;
import lanrozo.app.appdata.room.tables.TagSetREntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagSetDaoImpl implements TagSetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagSetREntity> __insertionAdapterOfTagSetREntity;

  // Converts the source and type enums and the tag list to and from text, both when binding
  // inserts and when reading rows.
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<TagSetREntity> __deletionAdapterOfTagSetREntity;

  // Delete statement kept compiled and reused; each call must acquire it and release it when done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTagString;

  public TagSetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagSetREntity = new EntityInsertionAdapter<TagSetREntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE lets a tag set that collides on a unique or primary key overwrite the
        // stored row, so re-saving a set updates it instead of throwing.
        return "INSERT OR REPLACE INTO `TagSetREntity` (`title`,`source`,`type`,`tags`,`originalTagString`,`tagString`,`setId`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TagSetREntity value) {
        // bindString does not accept null, so each nullable text value is bound as SQL NULL;
        // placeholder numbers 1 to 9 must follow the column order in the SQL.
        if (value.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getTitle());
        }
        // The enums are stored as text produced by the converters; a null result is bound as NULL.
        final String _tmp = __converters.tagSetSourceToString(value.getSource());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = __converters.tagSetTypeToString(value.getType());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        // The whole tag list is serialized into the single tags column and parsed back by
        // stringToTagRDataList on read.
        final String _tmp_2 = __converters.tagRDataListToString(value.getTags());
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_2);
        }
        if (value.getTagStringOrBuild() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTagStringOrBuild());
        }
        if (value.getTagString() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getTagString());
        }
        if (value.getSetId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getSetId());
        }
        // The two timestamps are primitives and are bound directly.
        statement.bindLong(8, value.getCreationTime());
        statement.bindLong(9, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfTagSetREntity = new EntityDeletionOrUpdateAdapter<TagSetREntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TagSetREntity` WHERE `setId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TagSetREntity value) {
        if (value.getSetId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getSetId());
        }
      }
    };
    this.__preparedStmtOfDeleteByTagString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the whole tagString column, so every tag set with an equal string is removed,
        // not only one.
        final String _query = "DELETE FROM TagSetREntity WHERE tagString = ?";
        return _query;
      }
    };
  }

  // Reports that this DAO needs no extra type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final TagSetREntity[] tagSets, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the batch all-or-nothing: a failure on any element skips
        // the success mark and rolls the whole array back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTagSetREntity.insert(tagSets);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public LiveData<List<TagSetREntity>> getTagSetsByType(ETagSetType type, int limit) {
    // Newest first by creationTime; a limit of 10 returns at most the ten most recently created
    // sets of that type, and in SQLite a negative limit removes the cap.
    final String _sql = "SELECT * FROM TagSetREntity WHERE type = ? ORDER BY creationTime desc LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The type goes through the same converter used on insert, so it equals the stored text.
    final String _tmp = __converters.tagSetTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    _statement.bindLong(2, limit);
    // The callable reruns whenever the TagSetREntity table is invalidated; false keeps the reads
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"TagSetREntity"}, false, new Callable<List<TagSetREntity>>() {
      @Override
      public List<TagSetREntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by name once per run, so the row mapping is independent of the
          // table's column order; a missing column throws.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfOriginalTagString = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTagString");
          final int _cursorIndexOfTagString = CursorUtil.getColumnIndexOrThrow(_cursor, "tagString");
          final int _cursorIndexOfSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "setId");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // Sized from the row count so the list does not grow while it is filled.
          final List<TagSetREntity> _result = new ArrayList<TagSetREntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TagSetREntity _item;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final ETagSetSource _tmpSource_1;
            // Text columns are first read with their NULL check, then handed to the converters to
            // rebuild the enum or list.
            _tmpSource_1 = __converters.stringToTagSetSource(_tmpSource);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final ETagSetType _tmpType_1;
            _tmpType_1 = __converters.stringToTagSetType(_tmpType);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final List<TagRDataModel> _tmpTags_1;
            _tmpTags_1 = __converters.stringToTagRDataList(_tmpTags);
            final String _tmpOriginalTagString;
            if (_cursor.isNull(_cursorIndexOfOriginalTagString)) {
              _tmpOriginalTagString = null;
            } else {
              _tmpOriginalTagString = _cursor.getString(_cursorIndexOfOriginalTagString);
            }
            final String _tmpTagString;
            if (_cursor.isNull(_cursorIndexOfTagString)) {
              _tmpTagString = null;
            } else {
              _tmpTagString = _cursor.getString(_cursorIndexOfTagString);
            }
            final String _tmpSetId;
            if (_cursor.isNull(_cursorIndexOfSetId)) {
              _tmpSetId = null;
            } else {
              _tmpSetId = _cursor.getString(_cursorIndexOfSetId);
            }
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            // Argument order must match the entity constructor, which is not the same as the
            // INSERT column order.
            _item = new TagSetREntity(_tmpTitle,_tmpSource_1,_tmpType_1,_tmpTags_1,_tmpOriginalTagString,_tmpTagString,_tmpSetId,_tmpCreationTime,_tmpUpdateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement returns to the query pool only when the callable is collected, since
        // each table change reruns it.
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteByTagString(final String tagString, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound before the transaction starts; a null tagString binds
        // NULL, and "= NULL" never matches, so nothing is deleted.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTagString.acquire();
        if (tagString == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, tagString);
        }
        __db.beginTransaction();
        try {
          // Runs the DELETE; the affected row count is ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction, even on failure, so the next caller can reuse the
          // compiled statement.
          __preparedStmtOfDeleteByTagString.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, TagSetREntity> getTagSetsPaged(ETagSetType type, String filterText) {
    // The filter text is bound twice: once for the emptiness test and once inside LIKE. For "cat",
    // tagString LIKE '%cat%' matches any tag string containing "cat", case-insensitive for ASCII
    // letters; % and _ in the text act as wildcards because no ESCAPE is given.
    final String _sql = "\n        SELECT * FROM TagSetREntity \n        WHERE type = ? AND \n        (? = \"\" OR (\n            tagString LIKE '%' || ? || '%'\n        ))\n        ORDER BY creationTime desc\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    final String _tmp = __converters.tagSetTypeToString(type);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // A null filter makes both tests NULL, so the OR is never true and no row is returned.
    if (filterText == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, filterText);
    }
    if (filterText == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, filterText);
    }
    // Each DataSource the factory creates shares this one bound statement; the paging library asks
    // for a fresh source after the table changes.
    return new androidx.paging.DataSource.Factory<Integer, TagSetREntity>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<TagSetREntity> create() {
        // LimitOffsetDataSource loads pages by adding LIMIT and OFFSET to the query and watches
        // the TagSetREntity table to invalidate itself.
        return new androidx.room.paging.LimitOffsetDataSource<TagSetREntity>(
                __db, _statement, false, true, "TagSetREntity"
        ) {
          @Override
          protected List<TagSetREntity> convertRows(Cursor _cursor) {
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
            final int _cursorIndexOfOriginalTagString = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTagString");
            final int _cursorIndexOfTagString = CursorUtil.getColumnIndexOrThrow(_cursor, "tagString");
            final int _cursorIndexOfSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "setId");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final List<TagSetREntity> _result = new ArrayList<TagSetREntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TagSetREntity _item;
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpSource;
              if (_cursor.isNull(_cursorIndexOfSource)) {
                _tmpSource = null;
              } else {
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
              }
              final ETagSetSource _tmpSource_1;
              // Text columns are read with their NULL check, then the converters rebuild the
              // source and type enums and the tag list.
              _tmpSource_1 = __converters.stringToTagSetSource(_tmpSource);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final ETagSetType _tmpType_1;
              _tmpType_1 = __converters.stringToTagSetType(_tmpType);
              final String _tmpTags;
              if (_cursor.isNull(_cursorIndexOfTags)) {
                _tmpTags = null;
              } else {
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
              }
              final List<TagRDataModel> _tmpTags_1;
              _tmpTags_1 = __converters.stringToTagRDataList(_tmpTags);
              final String _tmpOriginalTagString;
              if (_cursor.isNull(_cursorIndexOfOriginalTagString)) {
                _tmpOriginalTagString = null;
              } else {
                _tmpOriginalTagString = _cursor.getString(_cursorIndexOfOriginalTagString);
              }
              final String _tmpTagString;
              if (_cursor.isNull(_cursorIndexOfTagString)) {
                _tmpTagString = null;
              } else {
                _tmpTagString = _cursor.getString(_cursorIndexOfTagString);
              }
              final String _tmpSetId;
              if (_cursor.isNull(_cursorIndexOfSetId)) {
                _tmpSetId = null;
              } else {
                _tmpSetId = _cursor.getString(_cursorIndexOfSetId);
              }
              final long _tmpCreationTime;
              _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
              final long _tmpUpdateTime;
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
              // Same mapping as the live query above; a change to the entity's fields has to be
              // made in both places.
              _item = new TagSetREntity(_tmpTitle,_tmpSource_1,_tmpType_1,_tmpTags_1,_tmpOriginalTagString,_tmpTagString,_tmpSetId,_tmpCreationTime,_tmpUpdateTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
