package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.b0;
import androidx.room.e1.b_2;
import androidx.room.f0;
import androidx.room.g0;
import androidx.room.v0;

import c.r.a.f_2;

import lanrozo.app.appdata.room.tables.Words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.c_2;
import kotlin.n;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDaoImpl implements WordDao {
  private final RoomDatabase __db;

  private final g0<Words> __insertionAdapterOfWords;

  private final f0<Words> __deletionAdapterOfWords;

  public WordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWords = new g0<Words>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `Words` (`word`,`popularity`) VALUES (?,?)";
      }

      @Override
      public void g(f_2 statement, Words value) {
        if (value.getWord() == null) {
          statement.K(1);
        } else {
          statement.z(1, value.getWord());
        }
        statement.N(2, value.getPopularity());
      }
    };
    this.__deletionAdapterOfWords = new f0<Words>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `Words` WHERE `word` = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final List<Words> words, c_2<? super n> p1) {
    return b0.b(__db, true, new Callable<n>() {
      @Override
      public n call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfWords.h(words);
          __db.C();
          return n.a;
        } finally {
          __db.g();
        }
      }
    }, p1);
  }

  @Override
  public List<Words> getWordSuggestions(String text) {
    final String _sql = "\n"
            + "            SELECT * FROM (SELECT * FROM Words w WHERE w.word = ? limit 1) \n"
            + "            UNION ALL\n"
            + "            SELECT * FROM (SELECT * FROM Words w WHERE not w.word = ? and w.word like ? || '%' order by w.`popularity` desc limit 30)\n"
            + "            ";
    final v0 _statement = v0.i(_sql, 3);
    if (text == null) {
      _statement.K(1);
    } else {
      _statement.z(1, text);
    }
    if (text == null) {
      _statement.K(2);
    } else {
      _statement.z(2, text);
    }
    if (text == null) {
      _statement.K(3);
    } else {
      _statement.z(3, text);
    }
    __db.b();
    final Cursor _cursor = androidx.room.e1.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWord = b_2.e(_cursor, "word");
      final int _cursorIndexOfPopularity = b_2.e(_cursor, "popularity");
      final List<Words> _result = new ArrayList<Words>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Words _item;
        final String _tmpWord;
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        final double _tmpPopularity;
        _tmpPopularity = _cursor.getDouble(_cursorIndexOfPopularity);
        _item = new Words(_tmpWord,_tmpPopularity);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.L();
    }
  }
}
