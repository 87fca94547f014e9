/*
 * Stores and reads cached rows grouped by a type value. The observe methods return LiveData lists
 * for one type, and the suspend methods delete, insert and query rows. A type is refreshed through
 * deleteAndUpdate, which clears it and refills it in a single transaction.
 */
package lanrozo.app.appdata.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM

@Dao
interface DataCacheDao {
    @Query("SELECT * FROM data_cache_entity WHERE type = :type ORDER BY `order`")
    fun observeEntities(type: DataCacheEntityTypeRM): LiveData<List<DataCacheEntity>>

    /**
     * Runs the delete and the insert as one transaction, so LiveData observers never see the types
     * emptied but not yet refilled.
     */
    @Transaction
    suspend fun deleteAndUpdate(
        types: List<DataCacheEntityTypeRM>,
        entities: List<DataCacheEntity>
    ) {
        // The delete has to come first, or the rows just inserted for these types would be removed
        // by it.
        deleteByTypes(types)
        insertEntities(entities)
    }

    @Query("DELETE FROM data_cache_entity WHERE type in (:types)")
    suspend fun deleteByTypes(types: List<DataCacheEntityTypeRM>)

    /**
     * A row whose primary key already exists is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntities(cacheEntities: List<DataCacheEntity>)

    /**
     * MAX yields null when no row of this type has a number1.
     */
    @Query("SELECT MAX(number1) FROM data_cache_entity WHERE type = :type")
    suspend fun getPopularity(type: DataCacheEntityTypeRM): Double?

    @Query("SELECT dataId FROM data_cache_entity WHERE type = :type AND dataId IN (:ids)")
    suspend fun filterExistingIds(
        type: DataCacheEntityTypeRM,
        ids: List<String>
    ): List<String>

    @Query("SELECT * FROM data_cache_entity WHERE type = :type AND dataId = :dataId")
    suspend fun findEntities(
        type: DataCacheEntityTypeRM,
        dataId: String
    ): List<DataCacheEntity>

    @Query("SELECT * FROM data_cache_entity WHERE type = :type")
    fun observeAllEntities(type: DataCacheEntityTypeRM): LiveData<List<DataCacheEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertArray(entities: Array<DataCacheEntity>)
}
