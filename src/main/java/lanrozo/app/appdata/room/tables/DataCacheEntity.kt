/*
 * Defines one cached row. Its type groups it, its order sorts it, and number1 and object1 are
 * optional extra values.
 */
package lanrozo.app.appdata.room.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import lanrozo.app.util.GeneralKTUtil

/**
 * An omitted dataId is filled from GeneralKTUtil.randomString(10).
 */
@Entity(tableName = "DataCacheEntity")
data class DataCacheEntity(
    @PrimaryKey
    val dataId: String = GeneralKTUtil.randomString(10),
    val type: DataCacheEntityTypeRM,
    val data: String,
    val order: Int,
    val number1: Double? = null,
    @ColumnInfo(name = "object1")
    val object1: String? = null
)
