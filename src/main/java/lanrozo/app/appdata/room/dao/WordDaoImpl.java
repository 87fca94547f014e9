/*
 * Stores words with a popularity score and answers prefix suggestion lookups. Inserts run as a
 * suspending, all-or-nothing transaction through an insertion adapter. Suggestions are a blocking
 * query on the calling thread that joins an exact match with the most popular prefix matches and
 * maps each row to a Words value.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import lanrozo.app.appdata.room.tables.Words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDaoImpl implements WordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Words> __insertionAdapterOfWords;

  private final EntityDeletionOrUpdateAdapter<Words> __deletionAdapterOfWords;

  public WordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWords = new EntityInsertionAdapter<Words>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means inserting a word that collides on a unique or primary key
        // replaces its stored popularity.
        return "INSERT OR REPLACE INTO `Words` (`word`,`popularity`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Words value) {
        // bindString does not accept null, so a null word is bound as SQL NULL.
        if (value.getWord() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getWord());
        }
        statement.bindDouble(2, value.getPopularity());
      }
    };
    this.__deletionAdapterOfWords = new EntityDeletionOrUpdateAdapter<Words>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Words` WHERE `word` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Words value) {
        if (value.getWord() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getWord());
        }
      }
    };
  }

  // Reports that this DAO needs no extra type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final List<Words> words, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If any word in the list throws, endTransaction runs without the success mark and the
        // whole list is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWords.insert(words);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public List<Words> getWordSuggestions(String text) {
    // The first part yields at most one row, the second at most 30, so the result holds at most 31
    // words. "not w.word = ?" keeps the exact match out of the second part so it is not listed
    // twice. For "ca", a stored "ca" comes from the first part and "cat" or "car" from the second,
    // highest popularity first. LIKE is case-insensitive for ASCII while = is not, so "Ca" lands
    // in the second part.
    final String _sql = "\n"
            + "            SELECT * FROM (SELECT * FROM Words w WHERE w.word = ? limit 1) \n"
            + "            UNION ALL\n"
            + "            SELECT * FROM (SELECT * FROM Words w WHERE not w.word = ? and w.word like ? || '%' order by w.`popularity` desc limit 30)\n"
            + "            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The text is bound to all three placeholders; a null text makes every comparison NULL and
    // yields an empty list.
    if (text == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, text);
    }
    if (text == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, text);
    }
    if (text == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, text);
    }
    // This query blocks the calling thread, so it throws if called inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfPopularity = CursorUtil.getColumnIndexOrThrow(_cursor, "popularity");
      // Sized from the row count so the list does not grow while it is filled.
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
      // The statement is used for one run only, so it goes back to the pool right away along with
      // the cursor.
      _statement.release();
    }
  }
}
