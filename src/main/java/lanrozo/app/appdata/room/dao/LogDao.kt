package lanrozo.app.appdata.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lanrozo.app.appdata.room.tables.LogsREntity

/**
 * Log rows are read back by exact object1 match, newest creationTime first. When two rows tie on
 * creationTime, either one may be returned.
 */
@Dao
interface LogDao {
    /**
     * Rows with an existing logId are replaced, others are added.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateAll(vararg logs: LogsREntity)

    /**
     * The newest row whose object1 equals the given value, or null when there is none.
     */
    @Query("SELECT * FROM LogsREntity WHERE object1 = :object1 ORDER BY creationTime DESC LIMIT 1")
    suspend fun getLatestByObject1(object1: String): LogsREntity?
}
