package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.b0;
import androidx.room.e1.b_2;
import androidx.room.f0;
import androidx.room.g0;
import androidx.room.v0;

import c.r.a.f_2;

import lanrozo.app.appdata.room.Converters;
import lanrozo.app.appdata.room.tables.TagAnalysisREntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.c_2;
import kotlin.n;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagAnalysisDaoImpl implements TagAnalysisDao {
  private final RoomDatabase __db;

  private final g0<TagAnalysisREntity> __insertionAdapterOfTagAnalysisREntity;

  private final Converters __converters = new Converters();

  private final f0<TagAnalysisREntity> __deletionAdapterOfTagAnalysisREntity;

  public TagAnalysisDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagAnalysisREntity = new g0<TagAnalysisREntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `TagAnalysisREntity` (`tagId`,`tag`,`popularity`,`tagLength`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 statement, TagAnalysisREntity value) {
        if (value.getTagId() == null) {
          statement.K(1);
        } else {
          statement.z(1, value.getTagId());
        }
        if (value.getTag() == null) {
          statement.K(2);
        } else {
          statement.z(2, value.getTag());
        }
        statement.N(3, value.getPopularity());
        statement.l0(4, value.getTagLength());
        statement.l0(5, value.getCreationTime());
        statement.l0(6, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfTagAnalysisREntity = new f0<TagAnalysisREntity>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `TagAnalysisREntity` WHERE `tagId` = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insertAll(final List<TagAnalysisREntity> popularTagsRelationEntities,
      c_2<? super n> p1) {
    return b0.b(__db, true, new Callable<n>() {
      @Override
      public n call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfTagAnalysisREntity.h(popularTagsRelationEntities);
          __db.C();
          return n.a;
        } finally {
          __db.g();
        }
      }
    }, p1);
  }

  @Override
  public LiveData<List<TagAnalysisREntity>> getTagAnalysesLive(List<String> tags, Date date) {
    final StringBuilder _stringBuilder = androidx.room.e1.f_2.b();
    _stringBuilder.append("SELECT * FROM TagAnalysisREntity WHERE tag IN (");
    final int _inputSize = tags.size();
    androidx.room.e1.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND updateTime >= ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final v0 _statement = v0.i(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : tags) {
      if (_item == null) {
        _statement.K(_argIndex);
      } else {
        _statement.z(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Long _tmp = __converters.fromDate(date);
    if (_tmp == null) {
      _statement.K(_argCount);
    } else {
      _statement.l0(_argCount, _tmp);
    }
    return __db.j().e(new String[]{"TagAnalysisREntity"}, false, new Callable<List<TagAnalysisREntity>>() {
      @Override
      public List<TagAnalysisREntity> call() throws Exception {
        final Cursor _cursor = androidx.room.e1.c_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = b_2.e(_cursor, "tagId");
          final int _cursorIndexOfTag = b_2.e(_cursor, "tag");
          final int _cursorIndexOfPopularity = b_2.e(_cursor, "popularity");
          final int _cursorIndexOfTagLength = b_2.e(_cursor, "tagLength");
          final int _cursorIndexOfCreationTime = b_2.e(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = b_2.e(_cursor, "updateTime");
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
            _item_1 = new TagAnalysisREntity(_tmpTagId,_tmpTag,_tmpPopularity,_tmpTagLength,_tmpCreationTime,_tmpUpdateTime);
            _result.add(_item_1);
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
}
