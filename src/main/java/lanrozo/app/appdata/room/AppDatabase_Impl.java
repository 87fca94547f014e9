package lanrozo.app.appdata.room;

import androidx.room.d0;
import androidx.room.e1.g_2;
import androidx.room.k0;
import androidx.room.u0;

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
 * Database implementation that lazily creates one DAO per type and describes the five tables that
 * make up schema version 4.
 */
public final class AppDatabase_Impl extends AppDatabase
{
	private volatile TagSetDao _tagSetDao;

	private volatile TagAnalysisDao _tagAnalysisDao;

	/**
	 * Field names do not match their types: this field holds the LogDao, the next the
	 * DataCacheDao, the one after the WordDao; the getters follow the same crossed naming.
	 */
	private volatile LogDao _dataCacheDao;

	private volatile DataCacheDao _wordsDao;

	private volatile WordDao _logsDao;

	/**
	 * Returns the DataCacheDao despite the name; created once and shared afterwards.
	 */
	@Override
	public DataCacheDao getWordsDao ()
	{
		// Double-checked locking: the unsynchronized read skips the lock once the DAO exists, and
		// the volatile field makes a fully built instance visible to other threads.
		if (_wordsDao != null)
			return _wordsDao;
		else
		{
			synchronized (this)
			{
				// Checked again under the lock so two threads racing past the first check build
				// only one instance.
				if (_wordsDao == null)
					_wordsDao = new DataCacheDaoImpl (this);
				return _wordsDao;
			}
		}
	}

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

	/**
	 * Returns the LogDao despite the name; same lazy single-instance pattern as the other getters.
	 */
	@Override
	public LogDao getDataCacheDao ()
	{
		if (_dataCacheDao != null)
			return _dataCacheDao;
		else
		{
			synchronized (this)
			{
				if (_dataCacheDao == null)
					_dataCacheDao = new LogDaoImpl (this);
				return _dataCacheDao;
			}
		}
	}

	/**
	 * Returns the WordDao despite the name; same lazy single-instance pattern as the other
	 * getters.
	 */
	@Override
	public WordDao getLogsDao ()
	{
		if (_logsDao != null)
			return _logsDao;
		else
		{
			synchronized (this)
			{
				if (_logsDao == null)
					_logsDao = new WordDaoImpl (this);
				return _logsDao;
			}
		}
	}

	// Invalidation tracker over all tables of this database
	@Override
	protected k0 e ()
	{
		final HashMap<String, String> _shadowsMap = new HashMap<String, String> (0);

		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>> (0);

		// Table names must match the names used in the CREATE statements, or changes to those
		// tables will not be tracked.
		return new k0 (this, _shadowsMap, _viewTables,
		               "TagSetREntity",
		               "TagAnalysisREntity",
		               "LogsREntity",
		               "DataCacheEntity",
		               "Words");
	}

	// Open helper that creates, drops and validates the schema (version 4)
	@Override
	protected c.r.a.c_2 f (d0 configuration)
	{
		// The number 4 is the schema version; changing any table below without raising it leaves
		// the stored schema out of step with the checks in the validation step.
		final u0 _openCallback = new u0 (configuration, new u0.a (4)
		{
			// Creates all tables
			@Override
			public void a (c.r.a.b_2 _db)
			{
				_db.y ("CREATE TABLE IF NOT EXISTS `TagSetREntity` (`title` TEXT NOT NULL, `source` TEXT NOT" +
				       " NULL, `type` TEXT NOT NULL, `tags` TEXT NOT NULL, `originalTagString` TEXT, `tagString` TEXT" +
				       " NOT NULL, `setId` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT " +
				       "NULL, PRIMARY KEY(`setId`))");

				_db.y ("CREATE TABLE IF NOT EXISTS `TagAnalysisREntity` (`tagId` TEXT NOT NULL, `tag` TEXT NOT" +
				       " NULL, `popularity` REAL NOT NULL, `tagLength` INTEGER NOT NULL, `creationTime` INTEGER" +
				       " NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`tagId`))");

				_db.y ("CREATE TABLE IF NOT EXISTS `LogsREntity` (`logId` TEXT NOT NULL, `type`" +
				       " TEXT NOT NULL, `message` TEXT, `object1` TEXT, `object2` TEXT, `number1` INTEGER, `number2`" +
				       " INTEGER, `json` TEXT, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, " +
				       "PRIMARY KEY(`logId`))");

				_db.y ("CREATE TABLE IF NOT EXISTS `DataCacheEntity` (`dataId` TEXT NOT" +
				       " NULL, `type` TEXT NOT NULL, `data` TEXT NOT NULL, `order` INTEGER NOT NULL, `number1`" +
				       " REAL, `object1` TEXT, PRIMARY KEY(`dataId`))");

				_db.y ("CREATE TABLE IF NOT EXISTS `Words` (`word` TEXT NOT NULL, `popularity`" +
				       " REAL NOT NULL, PRIMARY KEY(`word`))");

				// Room keeps the schema identity hash in this table under the fixed row id 42, and
				// compares it on open to detect a schema that differs from this code.
				_db.y ("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY" +
				       " KEY,identity_hash TEXT)");

				// Must stay equal to the first hash passed to the open helper further down,
				// otherwise the stored schema is treated as mismatched.
				_db.y ("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, " +
				       "'7fa5ac434455eabd23dffc64964ca146')");
			}

			// Drops all tables and notifies the callbacks
			@Override
			public void b (c.r.a.b_2 _db)
			{
				_db.y ("DROP TABLE IF EXISTS `TagSetREntity`");

				_db.y ("DROP TABLE IF EXISTS `TagAnalysisREntity`");

				_db.y ("DROP TABLE IF EXISTS `LogsREntity`");

				_db.y ("DROP TABLE IF EXISTS `DataCacheEntity`");

				_db.y ("DROP TABLE IF EXISTS `Words`");

				// Callbacks are optional, so an absent list simply skips notification.
				if (AppDatabase_Impl.this.h != null)
				{
					final int _size = AppDatabase_Impl.this.h.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.h.get (_i).b (_db);
					}
				}
			}

			// Notifies the callbacks that the database was created
			@Override
			protected void c (c.r.a.b_2 _db)
			{
				if (AppDatabase_Impl.this.h != null)
				{
					final int _size = AppDatabase_Impl.this.h.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.h.get (_i).a (_db);
					}
				}
			}

			// Keeps the opened database and notifies the callbacks
			@Override
			public void d (c.r.a.b_2 _db)
			{
				// Stored before the callbacks run so that they and later queries see the open
				// database.
				AppDatabase_Impl.this.a_4 = _db;

				AppDatabase_Impl.this.t (_db);

				if (AppDatabase_Impl.this.h != null)
				{
					final int _size = AppDatabase_Impl.this.h.size ();

					for (int _i = 0; _i < _size; ++_i)
					{
						AppDatabase_Impl.this.h.get (_i).c (_db);
					}
				}
			}

			@Override
			public void e (c.r.a.b_2 _db)
			{
			}

			@Override
			public void f (c.r.a.b_2 _db)
			{
				// Runs before the validation step that follows it.
				androidx.room.e1.c_2.b (_db);
			}

			// Compares the expected table layouts with the ones found in the database
			@Override
			protected u0.b_2 g (c.r.a.b_2 _db)
			{
				// Each column entry gives the name, the type, whether it is NOT NULL, its position
				// in the primary key (zero when the column is not part of the key), no default
				// value, and where the definition was taken from.
				final HashMap<String, g_2.a> _columnsTagSetREntity = new HashMap<String, g_2.a> (9);

				_columnsTagSetREntity.put ("title", new g_2.a ("title", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("source", new g_2.a ("source", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("type", new g_2.a ("type", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("tags", new g_2.a ("tags", "TEXT", true, 0, null, 1));

				_columnsTagSetREntity.put ("originalTagString", new g_2.a ("originalTagString",
				                                                           "TEXT", false, 0, null, 1));

				_columnsTagSetREntity.put ("tagString", new g_2.a ("tagString", "TEXT", true, 0, null,
				                                                   1));

				// Primary-key position 1 marks setId as the single key column, matching PRIMARY
				// KEY(`setId`) in the CREATE statement.
				_columnsTagSetREntity.put ("setId", new g_2.a ("setId", "TEXT", true, 1, null, 1));

				_columnsTagSetREntity.put ("creationTime", new g_2.a ("creationTime", "INTEGER", true,
				                                                      0, null, 1));

				_columnsTagSetREntity.put ("updateTime", new g_2.a ("updateTime", "INTEGER", true, 0,
				                                                    null, 1));

				final HashSet<g_2.b_2> _foreignKeysTagSetREntity = new HashSet<g_2.b_2> (0);

				final HashSet<g_2.d_2> _indicesTagSetREntity = new HashSet<g_2.d_2> (0);

				final g_2 _infoTagSetREntity = new g_2 ("TagSetREntity", _columnsTagSetREntity,
				                                        _foreignKeysTagSetREntity, _indicesTagSetREntity);

				// Reads the table layout as it actually exists in the opened file.
				final g_2 _existingTagSetREntity = g_2.a (_db, "TagSetREntity");

				// Any difference in columns, keys or indices fails the whole open with a message
				// listing the expected and found layouts; later tables are not checked.
				if (!_infoTagSetREntity.equals (_existingTagSetREntity))
				{
					return new u0.b_2 (false, "TagSetREntity(lanrozo.app.appdata.room" +
					                          ".tables.TagSetREntity).\n" + " Expected:\n" + _infoTagSetREntity + "\n" + " " +
					                          "Found:\n" + _existingTagSetREntity);
				}

				final HashMap<String, g_2.a> _columnsTagAnalysisREntity = new HashMap<String, g_2
					.a> (6);

				_columnsTagAnalysisREntity.put ("tagId", new g_2.a ("tagId", "TEXT", true, 1, null,
				                                                    1));

				_columnsTagAnalysisREntity.put ("tag", new g_2.a ("tag", "TEXT", true, 0, null, 1));

				_columnsTagAnalysisREntity.put ("popularity", new g_2.a ("popularity", "REAL", true, 0,
				                                                         null, 1));

				_columnsTagAnalysisREntity.put ("tagLength", new g_2.a ("tagLength", "INTEGER", true,
				                                                        0, null, 1));

				_columnsTagAnalysisREntity.put ("creationTime", new g_2.a ("creationTime", "INTEGER",
				                                                           true, 0, null, 1));

				_columnsTagAnalysisREntity.put ("updateTime", new g_2.a ("updateTime", "INTEGER",
				                                                         true, 0, null, 1));

				final HashSet<g_2.b_2> _foreignKeysTagAnalysisREntity = new HashSet<g_2.b_2> (0);

				final HashSet<g_2.d_2> _indicesTagAnalysisREntity = new HashSet<g_2.d_2> (0);

				final g_2 _infoTagAnalysisREntity = new g_2 ("TagAnalysisREntity",
				                                             _columnsTagAnalysisREntity,
				                                             _foreignKeysTagAnalysisREntity,
				                                             _indicesTagAnalysisREntity);

				final g_2 _existingTagAnalysisREntity = g_2.a (_db, "TagAnalysisREntity");

				if (!_infoTagAnalysisREntity.equals (_existingTagAnalysisREntity))
				{
					return new u0.b_2 (false, "TagAnalysisREntity(lanrozo.app.appdata" +
					                          ".room.tables.TagAnalysisREntity).\n" + " " +
					                          "Expected:\n" + _infoTagAnalysisREntity + "\n" + " " +
					                          "Found:\n" +
					                          _existingTagAnalysisREntity);
				}

				final HashMap<String, g_2.a> _columnsLogsREntity = new HashMap<String, g_2.a> (10);

				_columnsLogsREntity.put ("logId", new g_2.a ("logId", "TEXT", true, 1, null, 1));

				_columnsLogsREntity.put ("type", new g_2.a ("type", "TEXT", true, 0, null, 1));

				_columnsLogsREntity.put ("message", new g_2.a ("message", "TEXT", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("object1", new g_2.a ("object1", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("object2", new g_2.a ("object2", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("number1", new g_2.a ("number1", "INTEGER", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("number2", new g_2.a ("number2", "INTEGER", false, 0, null,
				                                               1));

				_columnsLogsREntity.put ("json", new g_2.a ("json", "TEXT", false, 0, null, 1));

				_columnsLogsREntity.put ("creationTime", new g_2.a ("creationTime", "INTEGER", true, 0,
				                                                    null, 1));

				_columnsLogsREntity.put ("updateTime", new g_2.a ("updateTime", "INTEGER", true, 0,
				                                                  null, 1));

				final HashSet<g_2.b_2> _foreignKeysLogsREntity = new HashSet<g_2.b_2> (0);

				final HashSet<g_2.d_2> _indicesLogsREntity = new HashSet<g_2.d_2> (0);

				final g_2 _infoLogsREntity = new g_2 ("LogsREntity", _columnsLogsREntity,
				                                      _foreignKeysLogsREntity, _indicesLogsREntity);

				final g_2 _existingLogsREntity = g_2.a (_db, "LogsREntity");

				if (!_infoLogsREntity.equals (_existingLogsREntity))
				{
					return new u0.b_2 (false, "LogsREntity(lanrozo.app.appdata.room" +
					                          ".tables.LogsREntity).\n" + " Expected:\n" + _infoLogsREntity + "\n" + " " +
					                          "Found:\n" + _existingLogsREntity);
				}

				final HashMap<String, g_2.a> _columnsDataCacheEntity = new HashMap<String, g_2.a> (6);

				_columnsDataCacheEntity.put ("dataId", new g_2.a ("dataId", "TEXT", true, 1, null,
				                                                  1));

				_columnsDataCacheEntity.put ("type", new g_2.a ("type", "TEXT", true, 0, null, 1));

				_columnsDataCacheEntity.put ("data", new g_2.a ("data", "TEXT", true, 0, null, 1));

				// `order` is an SQL keyword, which is why the CREATE statement wraps every name in
				// backticks.
				_columnsDataCacheEntity.put ("order", new g_2.a ("order", "INTEGER", true, 0, null,
				                                                 1));

				_columnsDataCacheEntity.put ("number1", new g_2.a ("number1", "REAL", false, 0, null,
				                                                   1));

				_columnsDataCacheEntity.put ("object1", new g_2.a ("object1", "TEXT", false, 0, null,
				                                                   1));

				final HashSet<g_2.b_2> _foreignKeysDataCacheEntity = new HashSet<g_2.b_2> (0);

				final HashSet<g_2.d_2> _indicesDataCacheEntity = new HashSet<g_2.d_2> (0);

				final g_2 _infoDataCacheEntity = new g_2 ("DataCacheEntity",
				                                          _columnsDataCacheEntity,
				                                          _foreignKeysDataCacheEntity,
				                                          _indicesDataCacheEntity);

				final g_2 _existingDataCacheEntity = g_2.a (_db, "DataCacheEntity");

				if (!_infoDataCacheEntity.equals (_existingDataCacheEntity))
				{
					return new u0.b_2 (false, "DataCacheEntity(lanrozo.app.appdata.room" +
					                          ".tables.DataCacheEntity).\n" + " Expected:\n" + _infoDataCacheEntity + "\n" +
					                          " Found:\n" + _existingDataCacheEntity);
				}

				final HashMap<String, g_2.a> _columnsWords = new HashMap<String, g_2.a> (2);

				_columnsWords.put ("word", new g_2.a ("word", "TEXT", true, 1, null, 1));

				_columnsWords.put ("popularity", new g_2.a ("popularity", "REAL", true, 0, null, 1));

				final HashSet<g_2.b_2> _foreignKeysWords = new HashSet<g_2.b_2> (0);

				final HashSet<g_2.d_2> _indicesWords = new HashSet<g_2.d_2> (0);

				final g_2 _infoWords = new g_2 ("Words", _columnsWords, _foreignKeysWords,
				                                _indicesWords);

				final g_2 _existingWords = g_2.a (_db, "Words");

				if (!_infoWords.equals (_existingWords))
				{
					return new u0.b_2 (false, "Words(lanrozo.app.appdata.room.tables" +
					                          ".Words).\n" + " Expected:\n" + _infoWords + "\n" + " Found:\n" +
					                          _existingWords);
				}

				// Reached only when all five tables match their expected layouts.
				return new u0.b_2 (true, null);
			}
		}, "7fa5ac434455eabd23dffc64964ca146", "62821b3a18bb0205941ff09dd13afef1");

		// The builder takes the context, the database name and the open callback; this chain order
		// follows the builder API.
		final c.r.a.c_2.b_2 _sqliteConfig = c.r.a.c_2.b_2.a (configuration.b)
		                                                  .c (configuration.c)
		                                                  .b (_openCallback)
		                                                  .a ();

		final c.r.a.c_2 _helper = configuration.a.a (_sqliteConfig);

		return _helper;
	}

	// Type converters required by each DAO
	@Override
	protected Map<Class<?>, List<Class<?>>> m ()
	{
		// Each DAO maps to the converter classes it needs, so Room can check that each one is
		// registered before use.
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>> ();

		_typeConvertersMap.put (TagSetDao.class, TagSetDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (TagAnalysisDao.class, TagAnalysisDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (LogDao.class, LogDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (DataCacheDao.class, DataCacheDaoImpl.getRequiredConverters ());

		_typeConvertersMap.put (WordDao.class, WordDaoImpl.getRequiredConverters ());

		return _typeConvertersMap;
	}
}
