/*
 * Implements the app's Room database over five tables. It creates the schema, checks an existing
 * file against the expected column layouts, and hands out five DAOs. Each DAO getter builds its
 * instance lazily with a double-checked lock on this object and keeps it in a volatile field, so
 * later calls skip the lock. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory, and Room calls that delegate to create, drop, open and validate the
 * database. onOpen records the connection and starts the invalidation tracker before user
 * callbacks run. clearAllTables empties every table in one transaction and then compacts the file.
 */
package lanrozo.app.appdata.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import lanrozo.app.appdata.room.dao.DataCacheDao;
import lanrozo.app.appdata.room.dao.DataCacheDaoImpl;
import lanrozo.app.appdata.room.dao.LogDao;
import lanrozo.app.appdata.room.dao.LogDaoImpl;
import lanrozo.app.appdata.room.dao.TagAnalysisDao;
import lanrozo.app.appdata.room.dao.TagAnalysisDaoImpl;
import lanrozo.app.appdata.room.dao.TagSetDao;
import lanrozo.app.appdata.room.dao.TagSetDaoImpl;
import lanrozo.app.appdata.room.dao.WordDao;
import lanrozo.app.appdata.room.dao.WordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills in the AppDatabase getters it overrides, plus the open-helper, tracker and converter hooks
 * that Room calls on the database class.
 */
public final class AppDatabase_Impl extends AppDatabase
{
	/**
	 * Volatile, so a DAO assigned inside the synchronized block is seen fully by threads that read
	 * the field without the lock. The same reasoning holds for the four DAO fields below.
	 */
	private volatile TagSetDao _tagSetDao;

	private volatile TagAnalysisDao _tagAnalysisDao;

	private volatile LogDao _logDao;

	private volatile DataCacheDao _dataCacheDao;

	private volatile WordDao _wordDao;

	/**
	 * Created once and shared afterwards.
	 */
	@Override
	public DataCacheDao getDataCacheDao ()
	{
		// This is the lock-free fast path once the DAO exists. The second null check inside the
		// lock stops two threads that both saw null from each building an instance.
		if (_dataCacheDao != null)
			return _dataCacheDao;
		else
		{
			synchronized (this)
			{
				if (_dataCacheDao == null)
					_dataCacheDao = new DataCacheDaoImpl (this);
				// The return sits inside the lock, so the caller gets the instance this thread
				// found or created after the recheck.
				return _dataCacheDao;
			}
		}
	}

	/**
	 * Lazily creates one TagAnalysisDaoImpl bound to this database. It uses the same unlocked read
	 * followed by a locked recheck as getDataCacheDao.
	 */
	@Override
	public TagAnalysisDao getTagAnalysisDao ()
	{
		if (_tagAnalysisDao != null)
			return _tagAnalysisDao;
		else
		{
			synchronized (this)
			{
				if (_tagAnalysisDao == null)
					_tagAnalysisDao = new TagAnalysisDaoImpl (this);
				return _tagAnalysisDao;
			}
		}
	}

	/**
	 * Lazily creates the single TagSetDaoImpl held in _tagSetDao. getTagDao also returns it, so
	 * both getters share one instance.
	 */
	@Override
	public TagSetDao getTagSetDao ()
	{
		if (_tagSetDao != null)
			return _tagSetDao;
		else
		{
			synchronized (this)
			{
				if (_tagSetDao == null)
					_tagSetDao = new TagSetDaoImpl (this);
				return _tagSetDao;
			}
		}
	}

	// The same TagSetDao under the other getter name
	@Override
	public TagSetDao getTagDao ()
	{
		// Delegating instead of constructing here keeps both getter names on the one cached
		// instance rather than creating a second TagSetDaoImpl.
		return getTagSetDao ();
	}

	/**
	 * Same lazy single-instance pattern as the other getters.
	 */
	@Override
	public LogDao getLogDao ()
	{
		if (_logDao != null)
			return _logDao;
		else
		{
			synchronized (this)
			{
				if (_logDao == null)
					_logDao = new LogDaoImpl (this);
				return _logDao;
			}
		}
	}

	/**
	 * Same lazy single-instance pattern as the other getters.
	 */
	@Override
	public WordDao getWordDao ()
	{
		if (_wordDao != null)
			return _wordDao;
		else
		{
			synchronized (this)
			{
				if (_wordDao == null)
					_wordDao = new WordDaoImpl (this);
				return _wordDao;
			}
		}
	}

	// Deletes every row of the five tables in one transaction
	@Override
	public void clearAllTables ()
	{
		// Room throws here when called on the main thread, unless main-thread queries were
		// allowed, because the deletes and VACUUM below block on disk work.
		super.assertNotMainThread ();

		// Getting the writable database may first create or migrate the file through the helper
		// built in createOpenHelper.
		final SupportSQLiteDatabase _db = super.getOpenHelper ().getWritableDatabase ();

		try
		{
			// The five deletes share one transaction. If any of them throws,
			// setTransactionSuccessful is skipped and none of the deletes is kept.
			super.beginTransaction ();

			_db.execSQL ("DELETE FROM `TagSetREntity`");

			_db.execSQL ("DELETE FROM `TagAnalysisREntity`");

			_db.execSQL ("DELETE FROM `LogsREntity`");

			_db.execSQL ("DELETE FROM `DataCacheEntity`");

			_db.execSQL ("DELETE FROM `Words`");

			super.setTransactionSuccessful ();
		}
		finally
		{
			// endTransaction runs even after a failure. Without the success mark, it rolls the
			// deletes back instead of committing them.
			super.endTransaction ();

			_db.query ("PRAGMA wal_checkpoint(FULL)").close ();

			// SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
			// transaction is still open, for example when the caller wrapped this call in one.
			// Otherwise it rebuilds the file to reclaim the space freed by the deletes.
			if (!_db.inTransaction ())
			{
				_db.execSQL ("VACUUM");
			}
		}
	}

	// Invalidation tracker over all tables of this database
	@Override
	protected InvalidationTracker createInvalidationTracker ()
	{
		// Both maps are empty because there are no shadow-table mappings and no views, so the
		// tracker watches only the five tables named below.
		final HashMap<String, String> _shadowsMap = new HashMap<String, String> (0);

		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>> (0);

		// These names must match the tables created in createAllTables, because observers are
		// notified only for changes to tables listed here.
		return new InvalidationTracker (this, _shadowsMap, _viewTables,
		               "TagSetREntity",
		               "TagAnalysisREntity",
		               "LogsREntity",
		               "DataCacheEntity",
		               "Words");
	}

	// Open helper that creates, drops and validates the schema (version 4)
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper (DatabaseConfiguration configuration)
	{
		// The delegate's version number is what Room compares with the version stored in the file
		// to decide whether migrations run. The two hash strings passed at the end are what Room
		// checks against the value kept in room_master_table.
		final RoomOpenHelper _openCallback = new RoomOpenHelper (configuration, new RoomOpenHelper.Delegate (4)
		{
			// Creates all tables
			@Override
			public void createAllTables (SupportSQLiteDatabase _db)
			{
				// IF NOT EXISTS leaves an existing table untouched. setId is the primary key, and
				// originalTagString is the only nullable column of this table.
				_db.execSQL ("CREATE TABLE IF NOT EXISTS `TagSetREntity` (`title` TEXT NOT NULL, `source` TEXT NOT" +
				       " NULL, `type` TEXT NOT NULL, `tags` TEXT NOT NULL, `originalTagString` TEXT, `tagString` TEXT" +
				       " NOT NULL, `setId` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT " +
				       "NULL, PRIMARY KEY(`setId`))");

				_db.execSQL ("CREATE TABLE IF NOT EXISTS `TagAnalysisREntity` (`tagId` TEXT NOT NULL, `tag` TEXT NOT" +
				       " NULL, `popularity` REAL NOT NULL, `tagLength` INTEGER NOT NULL, `creationTime` INTEGER" +
				       " NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`tagId`))");

				// logId is the key. Only type and the two timestamps are required; message, the
				// object, number and json columns may hold NULL.
				_db.execSQL ("CREATE TABLE IF NOT EXISTS `LogsREntity` (`logId` TEXT NOT NULL, `type`" +
				       " TEXT NOT NULL, `message` TEXT, `object1` TEXT, `object2` TEXT, `number1` INTEGER, `number2`" +
				       " INTEGER, `json` TEXT, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, " +
				       "PRIMARY KEY(`logId`))");

				// order is quoted because ORDER is an SQL keyword. dataId is the key, while
				// number1 and object1 are the nullable columns.
				_db.execSQL ("CREATE TABLE IF NOT EXISTS `DataCacheEntity` (`dataId` TEXT NOT" +
				       " NULL, `type` TEXT NOT NULL, `data` TEXT NOT NULL, `order` INTEGER NOT NULL, `number1`" +
				       " REAL, `object1` TEXT, PRIMARY KEY(`dataId`))");

				// Keyed by word, so each distinct word has exactly one row with its popularity.
				_db.execSQL ("CREATE TABLE IF NOT EXISTS `Words` (`word` TEXT NOT NULL, `popularity`" +
				       " REAL NOT NULL, PRIMARY KEY(`word`))");

				_db.execSQL ("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY" +
				       " KEY,identity_hash TEXT)");

				// The fixed id combined with INSERT OR REPLACE keeps a single row holding the
				// identity hash. Room reads that row on later opens and compares it with the hash
				// given to RoomOpenHelper, which catches a schema change made without a version
				// change.
				_db.execSQL ("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, " +
				       "'7fa5ac434455eabd23dffc64964ca146')");
			}

			// Drops all tables and notifies the callbacks
			@Override
			public void dropAllTables (SupportSQLiteDatabase _db)
			{
				// Runs for a destructive migration. The drop order does not matter because no
				// table declares a foreign key.
				_db.execSQL ("DROP TABLE IF EXISTS `TagSetREntity`");

				_db.execSQL ("DROP TABLE IF EXISTS `TagAnalysisREntity`");

				_db.execSQL ("DROP TABLE IF EXISTS `LogsREntity`");

				_db.execSQL ("DROP TABLE IF EXISTS `DataCacheEntity`");

				_db.execSQL ("DROP TABLE IF EXISTS `Words`");

				// Each registered callback is told of the destructive migration, in list order,
				// only after all five tables are gone.
				if (AppDatabase_Impl.this.mCallbacks != null)
				{
					final int _size = AppDatabase_Impl.this.mCallbacks.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.mCallbacks.get (_i).onDestructiveMigration (_db);
					}
				}
			}

			// Notifies the callbacks that the database was created
			@Override
			public void onCreate (SupportSQLiteDatabase _db)
			{
				// Called after createAllTables on a new file, so the callbacks already see the
				// full schema.
				if (AppDatabase_Impl.this.mCallbacks != null)
				{
					final int _size = AppDatabase_Impl.this.mCallbacks.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.mCallbacks.get (_i).onCreate (_db);
					}
				}
			}

			// Keeps the opened database and notifies the callbacks
			@Override
			public void onOpen (SupportSQLiteDatabase _db)
			{
				// mDatabase is set before the tracker starts and before any callback runs, so both
				// work on this opened connection.
				AppDatabase_Impl.this.mDatabase = _db;

				AppDatabase_Impl.this.internalInitInvalidationTracker (_db);

				if (AppDatabase_Impl.this.mCallbacks != null)
				{
					final int _size = AppDatabase_Impl.this.mCallbacks.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.mCallbacks.get (_i).onOpen (_db);
					}
				}
			}

			@Override
			public void onPreMigrate (SupportSQLiteDatabase _db)
			{
			}

			@Override
			public void onPostMigrate (SupportSQLiteDatabase _db)
			{
				// Removes Room's FTS content sync triggers once migrations have finished.
				DBUtil.dropFtsSyncTriggers (_db);
			}

			// Compares the expected table layouts with the ones found in the database
			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema (SupportSQLiteDatabase _db)
			{
				// Builds the expected layout column by column. The arguments give name, type,
				// not-null flag, and then position in the primary key, where 0 means the column is
				// not part of the key. Here setId is the only key column, at position 1.
				final HashMap<String, TableInfo.Column> _columnsTagSetREntity = new HashMap<String, TableInfo.Column> (9);

				_columnsTagSetREntity.put ("title", new TableInfo.Column ("title", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("source", new TableInfo.Column ("source", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("type", new TableInfo.Column ("type", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("tags", new TableInfo.Column ("tags", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("originalTagString", new TableInfo.Column ("originalTagString",
				                                                           "TEXT", false, 0, null, 1));

				_columnsTagSetREntity.put ("tagString", new TableInfo.Column ("tagString", "TEXT", true, 0, null,
				                                                   1));

				_columnsTagSetREntity.put ("setId", new TableInfo.Column ("setId", "TEXT", true, 1, null, 1));

				_columnsTagSetREntity.put ("creationTime", new TableInfo.Column ("creationTime", "INTEGER", true,
				                                                      0, null, 1));

				_columnsTagSetREntity.put ("updateTime", new TableInfo.Column ("updateTime", "INTEGER", true, 0,
				                                                    null, 1));

				final HashSet<TableInfo.ForeignKey> _foreignKeysTagSetREntity = new HashSet<TableInfo.ForeignKey> (0);

				final HashSet<TableInfo.Index> _indicesTagSetREntity = new HashSet<TableInfo.Index> (0);

				final TableInfo _infoTagSetREntity = new TableInfo ("TagSetREntity", _columnsTagSetREntity,
				                                        _foreignKeysTagSetREntity, _indicesTagSetREntity);

				// TableInfo.read inspects the live table. equals compares its columns, foreign
				// keys and indices, so a missing column or a changed type, nullability or key
				// fails the check.
				final TableInfo _existingTagSetREntity = TableInfo.read (_db, "TagSetREntity");

				if (!_infoTagSetREntity.equals (_existingTagSetREntity))
				{
					// The first table that does not match ends validation. The message shows the
					// expected and found layouts for that table only, and the tables after it are
					// not checked.
					return new RoomOpenHelper.ValidationResult (false, "TagSetREntity(lanrozo.app.appdata.room" +
					                          ".tables.TagSetREntity).\n" + " Expected:\n" + _infoTagSetREntity + "\n" + " " +
					                          "Found:\n" + _existingTagSetREntity);
				}

				final HashMap<String, TableInfo.Column> _columnsTagAnalysisREntity = new HashMap<String, TableInfo
					.Column> (6);

				// tagId is the single key column. All six columns are marked not null, matching
				// the CREATE statement in createAllTables.
				_columnsTagAnalysisREntity.put ("tagId", new TableInfo.Column ("tagId", "TEXT", true, 1, null,
				                                                    1));

				_columnsTagAnalysisREntity.put ("tag", new TableInfo.Column ("tag", "TEXT", true, 0, null, 1));

				_columnsTagAnalysisREntity.put ("popularity", new TableInfo.Column ("popularity", "REAL", true, 0,
				                                                         null, 1));

				_columnsTagAnalysisREntity.put ("tagLength", new TableInfo.Column ("tagLength", "INTEGER", true,
				                                                        0, null, 1));

				_columnsTagAnalysisREntity.put ("creationTime", new TableInfo.Column ("creationTime", "INTEGER",
				                                                           true, 0, null, 1));

				_columnsTagAnalysisREntity.put ("updateTime", new TableInfo.Column ("updateTime", "INTEGER",
				                                                         true, 0, null, 1));

				final HashSet<TableInfo.ForeignKey> _foreignKeysTagAnalysisREntity = new HashSet<TableInfo.ForeignKey> (0);

				final HashSet<TableInfo.Index> _indicesTagAnalysisREntity = new HashSet<TableInfo.Index> (0);

				final TableInfo _infoTagAnalysisREntity = new TableInfo ("TagAnalysisREntity",
				                                             _columnsTagAnalysisREntity,
				                                             _foreignKeysTagAnalysisREntity,
				                                             _indicesTagAnalysisREntity);

				final TableInfo _existingTagAnalysisREntity = TableInfo.read (_db, "TagAnalysisREntity");

				if (!_infoTagAnalysisREntity.equals (_existingTagAnalysisREntity))
				{
					return new RoomOpenHelper.ValidationResult (false, "TagAnalysisREntity(lanrozo.app.appdata" +
					                          ".room.tables.TagAnalysisREntity).\n" + " " +
					                          "Expected:\n" + _infoTagAnalysisREntity + "\n" + " " +
					                          "Found:\n" +
					                          _existingTagAnalysisREntity);
				}

				// Ten entries: logId is the key, type and both timestamps are not null, and the
				// six remaining columns are nullable.
				final HashMap<String, TableInfo.Column> _columnsLogsREntity = new HashMap<String, TableInfo.Column> (10);

				_columnsLogsREntity.put ("logId", new TableInfo.Column ("logId", "TEXT", true, 1, null, 1));

				_columnsLogsREntity.put ("type", new TableInfo.Column ("type", "TEXT", true, 0, null, 1));

				_columnsLogsREntity.put ("message", new TableInfo.Column ("message", "TEXT", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("object1", new TableInfo.Column ("object1", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("object2", new TableInfo.Column ("object2", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("number1", new TableInfo.Column ("number1", "INTEGER", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("number2", new TableInfo.Column ("number2", "INTEGER", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("json", new TableInfo.Column ("json", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("creationTime", new TableInfo.Column ("creationTime", "INTEGER", true, 0,
				                                                    null, 1));

				_columnsLogsREntity.put ("updateTime", new TableInfo.Column ("updateTime", "INTEGER", true, 0,
				                                                  null, 1));

				final HashSet<TableInfo.ForeignKey> _foreignKeysLogsREntity = new HashSet<TableInfo.ForeignKey> (0);

				final HashSet<TableInfo.Index> _indicesLogsREntity = new HashSet<TableInfo.Index> (0);

				final TableInfo _infoLogsREntity = new TableInfo ("LogsREntity", _columnsLogsREntity,
				                                      _foreignKeysLogsREntity, _indicesLogsREntity);

				final TableInfo _existingLogsREntity = TableInfo.read (_db, "LogsREntity");

				if (!_infoLogsREntity.equals (_existingLogsREntity))
				{
					return new RoomOpenHelper.ValidationResult (false, "LogsREntity(lanrozo.app.appdata.room" +
					                          ".tables.LogsREntity).\n" + " Expected:\n" + _infoLogsREntity + "\n" + " " +
					                          "Found:\n" + _existingLogsREntity);
				}

				final HashMap<String, TableInfo.Column> _columnsDataCacheEntity = new HashMap<String, TableInfo.Column> (6);

				_columnsDataCacheEntity.put ("dataId", new TableInfo.Column ("dataId", "TEXT", true, 1, null,
				                                                  1));

				_columnsDataCacheEntity.put ("type", new TableInfo.Column ("type", "TEXT", true, 0, null, 1));

				_columnsDataCacheEntity.put ("data", new TableInfo.Column ("data", "TEXT", true, 0, null, 1));

				// The bare name order is used here because TableInfo.read reports column names
				// without the quoting used in the SQL.
				_columnsDataCacheEntity.put ("order", new TableInfo.Column ("order", "INTEGER", true, 0, null,
				                                                 1));

				_columnsDataCacheEntity.put ("number1", new TableInfo.Column ("number1", "REAL", false, 0, null,
				                                                   1));

				_columnsDataCacheEntity.put ("object1", new TableInfo.Column ("object1", "TEXT", false, 0, null,
				                                                   1));

				final HashSet<TableInfo.ForeignKey> _foreignKeysDataCacheEntity = new HashSet<TableInfo.ForeignKey> (0);

				final HashSet<TableInfo.Index> _indicesDataCacheEntity = new HashSet<TableInfo.Index> (0);

				final TableInfo _infoDataCacheEntity = new TableInfo ("DataCacheEntity",
				                                          _columnsDataCacheEntity,
				                                          _foreignKeysDataCacheEntity,
				                                          _indicesDataCacheEntity);

				final TableInfo _existingDataCacheEntity = TableInfo.read (_db, "DataCacheEntity");

				if (!_infoDataCacheEntity.equals (_existingDataCacheEntity))
				{
					return new RoomOpenHelper.ValidationResult (false, "DataCacheEntity(lanrozo.app.appdata.room" +
					                          ".tables.DataCacheEntity).\n" + " Expected:\n" + _infoDataCacheEntity + "\n" +
					                          " Found:\n" + _existingDataCacheEntity);
				}

				// Two columns, with word as the sole key column and popularity required.
				final HashMap<String, TableInfo.Column> _columnsWords = new HashMap<String, TableInfo.Column> (2);

				_columnsWords.put ("word", new TableInfo.Column ("word", "TEXT", true, 1, null, 1));

				_columnsWords.put ("popularity", new TableInfo.Column ("popularity", "REAL", true, 0, null, 1));

				final HashSet<TableInfo.ForeignKey> _foreignKeysWords = new HashSet<TableInfo.ForeignKey> (0);

				final HashSet<TableInfo.Index> _indicesWords = new HashSet<TableInfo.Index> (0);

				final TableInfo _infoWords = new TableInfo ("Words", _columnsWords, _foreignKeysWords,
				                                _indicesWords);

				final TableInfo _existingWords = TableInfo.read (_db, "Words");

				if (!_infoWords.equals (_existingWords))
				{
					return new RoomOpenHelper.ValidationResult (false, "Words(lanrozo.app.appdata.room.tables" +
					                          ".Words).\n" + " Expected:\n" + _infoWords + "\n" + " Found:\n" +
					                          _existingWords);
				}

				// Reached only when all five tables match. A true result lets the open go ahead,
				// while a false one above stops it with the message.
				return new RoomOpenHelper.ValidationResult (true, null);
			}
		}, "7fa5ac434455eabd23dffc64964ca146", "62821b3a18bb0205941ff09dd13afef1");

		// Binds the delegate into a helper configuration under the configured file name. A null
		// name gives an in-memory database.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder (configuration.context)
		                                                  .name (configuration.name)
		                                                  .callback (_openCallback)
		                                                  .build ();

		// The concrete helper comes from the factory in the configuration, so a different factory
		// changes the SQLite layer without touching this class.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create (_sqliteConfig);

		return _helper;
	}

	// Type converters required by each DAO
	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters ()
	{
		// Maps each DAO interface to the converter classes its implementation reports. Room uses
		// this map to check that every required converter was supplied when the database was
		// built.
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>> ();

		_typeConvertersMap.put (TagSetDao.class, TagSetDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (TagAnalysisDao.class, TagAnalysisDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (LogDao.class, LogDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (DataCacheDao.class, DataCacheDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (WordDao.class, WordDaoImpl.getRequiredConverters ());

		return _typeConvertersMap;
	}
}
