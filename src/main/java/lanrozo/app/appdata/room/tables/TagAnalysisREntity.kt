/*
 * Defines one analysed tag row with a popularity score and timestamps.
 */
package lanrozo.app.appdata.room.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * NOCASE collation makes tagId and tag compare case-insensitively, so keys that differ only in
 * letter case collide. tagLength defaults to the length of the tag passed in.
 */
@Entity(tableName = "TagAnalysisREntity")
data class TagAnalysisREntity(
    @PrimaryKey
    @ColumnInfo(collate = ColumnInfo.NOCASE)
    val tagId: String,
    @ColumnInfo(collate = ColumnInfo.NOCASE)
    val tag: String,
    var popularity: Double,
    val tagLength: Int = tag.length,
    val creationTime: Long = System.currentTimeMillis(),
    var updateTime: Long = System.currentTimeMillis()
)
