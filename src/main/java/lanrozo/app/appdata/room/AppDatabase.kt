/*
 * Defines the app's Room database of five entity tables at schema version 4 and hands out one
 * lazily built instance through getDatabase. The instance runs queries and transactions on the
 * app's disk executor. It upgrades older database files through the chain of migrations 1 to 2, 2
 * to 3 and 3 to 4. Each migration's SQL has to produce tables that match the entity definitions,
 * since Room checks the schema after migrating and refuses to open the database otherwise.
 */
package lanrozo.app.appdata.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import lanrozo.app.App
import lanrozo.app.appdata.room.dao.DataCacheDao
import lanrozo.app.appdata.room.dao.LogDao
import lanrozo.app.appdata.room.dao.TagAnalysisDao
import lanrozo.app.appdata.room.dao.TagSetDao
import lanrozo.app.appdata.room.dao.WordDao
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.LogsREntity
import lanrozo.app.appdata.room.tables.TagAnalysisREntity
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.appdata.room.tables.WordRData

/**
 * Raising version needs a matching Migration registered in getDatabase; without one, Room cannot
 * open a database file at an older version.
 */
@Database(entities = [
    TagSetREntity::class,
    LogsREntity::class,
    DataCacheEntity::class,
    TagAnalysisREntity::class,
    WordRData::class,
],
    version = 4, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getTagDao(): TagSetDao
    abstract fun getTagSetDao(): TagSetDao
    abstract fun getLogDao(): LogDao
    abstract fun getDataCacheDao(): DataCacheDao
    abstract fun getTagAnalysisDao(): TagAnalysisDao
    abstract fun getWordDao(): WordDao

    // Other spellings callers use for the getters above.
    fun tagSetDao(): TagSetDao = getTagSetDao()
    fun dataCacheDao(): DataCacheDao = getDataCacheDao()

    companion object {
        private var instance: AppDatabase? = null

        // Builds the database on the first call and returns the cached instance afterwards. It
        // passes the application context, so the instance does not hold on to the caller's
        // context.
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(context.applicationContext,
                    AppDatabase::class.java, "AppDb1")
                    .setQueryExecutor(App.app.executors.diskExecutor)
                    .setTransactionExecutor(App.app.executors.diskExecutor)
                    .addMigrations(migration1To2)
                    .addMigrations(migration2To3)
                    .addMigrations(migration3To4)
                    .build()
            }
            return instance!!
        }

        val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `LogsREntity` (`logId` TEXT NOT NULL, `type` TEXT NOT NULL, `message` TEXT, `object1` TEXT, `object2` TEXT, `number1` INTEGER, `number2` INTEGER, `json` TEXT, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`logId`))")
                // Adds a nullable column, so existing tag set rows read null for
                // originalTagString.
                database.execSQL("ALTER TABLE TagSetREntity ADD COLUMN originalTagString TEXT")
            }
        }

        val migration2To3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `DataCacheEntity` (`dataId` TEXT NOT NULL, `type` TEXT NOT NULL, `data` TEXT NOT NULL, `order` INTEGER NOT NULL, `number1` REAL, `object1` TEXT, PRIMARY KEY(`dataId`))")
            }
        }

        val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Drops the old table, losing every stored tag analysis row, and recreates it with
                // the version 4 columns instead of altering it in place.
                database.execSQL("DROP TABLE TagAnalysisREntity")
                database.execSQL("CREATE TABLE IF NOT EXISTS `TagAnalysisREntity` (`tagId` TEXT NOT NULL, `tag` TEXT NOT NULL, `popularity` REAL NOT NULL, `tagLength` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`tagId`))")
                // Creates the Words table, keyed by the word text.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Words` (`word` TEXT NOT NULL, `popularity` REAL NOT NULL, PRIMARY KEY(`word`))")
            }
        }
    }
}
