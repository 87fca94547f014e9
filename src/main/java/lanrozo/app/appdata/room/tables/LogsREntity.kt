/*
 * Defines one stored log row. It holds a type, an optional message, two text slots, two integer
 * slots and a JSON string, plus creation and update times.
 */
package lanrozo.app.appdata.room.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import lanrozo.app.util.GeneralKTUtil

@Entity(tableName = "LogsREntity")
data class LogsREntity(
    @PrimaryKey(autoGenerate = false)
    val logId: String = GeneralKTUtil.randomString(10),
    val type: LogTypeRM,
    val message: String? = null,
    @ColumnInfo(name = "object1")
    val object1: String? = null,
    @ColumnInfo(name = "object2")
    val object2: String? = null,
    val number1: Int? = null,
    val number2: Int? = null,
    val json: String? = null,
    val creationTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
)
