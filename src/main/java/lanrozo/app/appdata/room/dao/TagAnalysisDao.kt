/*
 * Room access to tag analysis rows. insertAll stores a whole list in one call and replaces rows on
 * key conflict. getTagAnalysesLive returns LiveData that is queried again when the table changes.
 */
package lanrozo.app.appdata.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lanrozo.app.appdata.room.tables.TagAnalysisREntity
import java.util.Date

@Dao
interface TagAnalysisDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(popularTagsRelationEntities: List<TagAnalysisREntity>)

    /**
     * Analyses of the given tags updated at or after date.
     */
    @Query("SELECT * FROM TagAnalysisREntity WHERE tag IN (:tags) AND updateTime >= :date")
    fun getTagAnalysesLive(tags: List<String>, date: Date): LiveData<List<TagAnalysisREntity>>
}
