package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.b0;
import androidx.room.e1.b_2;
import androidx.room.f0;
import androidx.room.g0;
import androidx.room.v0;
import androidx.room.z0;

import c.r.a.f_2;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.model.TagRDataModel;
import lanrozo.app.appdata.room.tables.ETagSetSource;
import lanrozo.app.appdata.room.tables.ETagSetType;
import lanrozo.app.appdata.room.tables.TagSetREntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.c_2;
import kotlin.n;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagSetDaoImpl implements TagSetDao {
  private final RoomDatabase __db;

  private final g0<TagSetREntity> __insertionAdapterOfTagSetREntity;

  private final Converters __converters = new Converters();

  private final f0<TagSetREntity> __deletionAdapterOfTagSetREntity;

  private final z0 __preparedStmtOfDeleteByTagString;

  public TagSetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagSetREntity = new g0<TagSetREntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `TagSetREntity` (`title`,`source`,`type`,`tags`,`originalTagString`,`tagString`,`setId`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 statement, TagSetREntity value) {
        if (value.getTitle() == null) {
          statement.K(1);
        } else {
          statement.z(1, value.getTitle());
        }
        final String _tmp = __converters.fromTagSetSource(value.getSource());
        if (_tmp == null) {
          statement.K(2);
        } else {
          statement.z(2, _tmp);
        }
        final String _tmp_1 = __converters.fromTagSetType(value.getType());
        if (_tmp_1 == null) {
          statement.K(3);
        } else {
          statement.z(3, _tmp_1);
        }
        final String _tmp_2 = __converters.fromTagList(value.getTags());
        if (_tmp_2 == null) {
          statement.K(4);
        } else {
          statement.z(4, _tmp_2);
        }
        if (value.getTagStringOrBuild() == null) {
          statement.K(5);
        } else {
          statement.z(5, value.getTagStringOrBuild());
        }
        if (value.getTagString() == null) {
          statement.K(6);
        } else {
          statement.z(6, value.getTagString());
        }
        if (value.getSetId() == null) {
          statement.K(7);
        } else {
          statement.z(7, value.getSetId());
        }
        statement.l0(8, value.getCreationTime());
        statement.l0(9, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfTagSetREntity = new f0<TagSetREntity>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `TagSetREntity` WHERE `setId` = ?";
      }
    };
    this.__preparedStmtOfDeleteByTagString = new z0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM TagSetREntity WHERE tagString = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final TagSetREntity[] t, c_2<? super n> p1) {
    return b0.b(__db, true, new Callable<n>() {
      @Override
      public n call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfTagSetREntity.j(t);
          __db.C();
          return n.a;
        } finally {
          __db.g();
        }
      }
    }, p1);
  }

  @Override
  public LiveData<List<TagSetREntity>> getTagSetsByType(ETagSetType type, int limit) {
    final String _sql = "SELECT * FROM TagSetREntity WHERE type = ? ORDER BY creationTime desc LIMIT ?";
    final v0 _statement = v0.i(_sql, 2);
    final String _tmp = __converters.fromTagSetType(type);
    if (_tmp == null) {
      _statement.K(1);
    } else {
      _statement.z(1, _tmp);
    }
    _statement.l0(2, limit);
    return __db.j().e(new String[]{"TagSetREntity"}, false, new Callable<List<TagSetREntity>>() {
      @Override
      public List<TagSetREntity> call() throws Exception {
        final Cursor _cursor = androidx.room.e1.c_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
          final int _cursorIndexOfSource = b_2.e(_cursor, "source");
          final int _cursorIndexOfType = b_2.e(_cursor, "type");
          final int _cursorIndexOfTags = b_2.e(_cursor, "tags");
          final int _cursorIndexOfOriginalTagString = b_2.e(_cursor, "originalTagString");
          final int _cursorIndexOfTagString = b_2.e(_cursor, "tagString");
          final int _cursorIndexOfSetId = b_2.e(_cursor, "setId");
          final int _cursorIndexOfCreationTime = b_2.e(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "updateTime");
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
            _tmpSource_1 = __converters.toTagSetSource(_tmpSource);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final ETagSetType _tmpType_1;
            _tmpType_1 = __converters.toTagSetType(_tmpType);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final List<TagRDataModel> _tmpTags_1;
            _tmpTags_1 = __converters.toTagList(_tmpTags);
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
            _item = new TagSetREntity(_tmpTitle,_tmpSource_1,_tmpType_1,_tmpTags_1,_tmpOriginalTagString,_tmpTagString,_tmpSetId,_tmpCreationTime,_tmpUpdateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.L();
      }
    });
  }

  @Override
  public Object deleteByTagString(final String tagString, c_2<? super n> p1) {
    return b0.b(__db, true, new Callable<n>() {
      @Override
      public n call() throws Exception {
        final f_2 _stmt = __preparedStmtOfDeleteByTagString.a();
        if (tagString == null) {
          _stmt.K(1);
        } else {
          _stmt.z(1, tagString);
        }
        __db.c();
        try {
          _stmt.D();
          __db.C();
          return n.a;
        } finally {
          __db.g();
          __preparedStmtOfDeleteByTagString.f(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public c.p.d_2.a<Integer, TagSetREntity> getTagSetsPaged(ETagSetType type, String filterText) {
    final String _sql = "\n        SELECT * FROM TagSetREntity \n        WHERE type = ? AND \n        (? = \"\" OR (\n            tagString LIKE '%' || ? || '%'\n        ))\n        ORDER BY creationTime desc\n        ";
    final v0 _statement = v0.i(_sql, 3);
    final String _tmp = __converters.fromTagSetType(type);
    if (_tmp == null) {
      _statement.K(1);
    } else {
      _statement.z(1, _tmp);
    }
    if (filterText == null) {
      _statement.K(2);
    } else {
      _statement.z(2, filterText);
    }
    if (filterText == null) {
      _statement.K(3);
    } else {
      _statement.z(3, filterText);
    }
    return new c.p.d_2.a<Integer, TagSetREntity>() {
      @Override
      public androidx.room.d1.a<TagSetREntity> a() {
        return new androidx.room.d1.a<TagSetREntity>(
                __db, _statement, false, true, "TagSetREntity"
        ) {
          @Override
          protected List<TagSetREntity> m(Cursor _cursor) {
            final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
            final int _cursorIndexOfSource = b_2.e(_cursor, "source");
            final int _cursorIndexOfType = b_2.e(_cursor, "type");
            final int _cursorIndexOfTags = b_2.e(_cursor, "tags");
            final int _cursorIndexOfOriginalTagString = b_2.e(_cursor, "originalTagString");
            final int _cursorIndexOfTagString = b_2.e(_cursor, "tagString");
            final int _cursorIndexOfSetId = b_2.e(_cursor, "setId");
            final int _cursorIndexOfCreationTime = b_2.e(_cursor, "creationTime");
            final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "updateTime");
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
              _tmpSource_1 = __converters.toTagSetSource(_tmpSource);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final ETagSetType _tmpType_1;
              _tmpType_1 = __converters.toTagSetType(_tmpType);
              final String _tmpTags;
              if (_cursor.isNull(_cursorIndexOfTags)) {
                _tmpTags = null;
              } else {
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
              }
              final List<TagRDataModel> _tmpTags_1;
              _tmpTags_1 = __converters.toTagList(_tmpTags);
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
