/*
 * Converts column values for Room: enums are stored as their type strings, tag lists as Gson JSON
 * and dates as epoch milliseconds. Each enum reader scans values() for a matching type string, so
 * an unknown or null string yields null rather than failing.
 */
package lanrozo.app.appdata.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lanrozo.app.appdata.room.models.TagRDataModel
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.LogTypeRM
import java.util.Date

class Converters {

    @TypeConverter
    fun stringToTagSetType(type: String?): ETagSetType? {
        // The search is linear, so if two constants shared a type string, the first declared one
        // would win.
        for (source in ETagSetType.values()) {
            if (source.type == type) {
                return source
            }
        }
        return null
    }

    @TypeConverter
    fun tagSetTypeToString(type: ETagSetType?): String? {
        return type?.type
    }

    @TypeConverter
    fun stringToTagSetSource(type: String?): ETagSetSource? {
        for (source in ETagSetSource.values()) {
            if (source.type == type) {
                return source
            }
        }
        return null
    }

    @TypeConverter
    fun tagSetSourceToString(type: ETagSetSource?): String? {
        return type?.type
    }

    @TypeConverter
    fun stringToLogType(type: String?): LogTypeRM? {
        for (source in LogTypeRM.values()) {
            if (source.type == type) {
                return source
            }
        }
        return null
    }

    @TypeConverter
    fun logTypeToString(type: LogTypeRM?): String? {
        return type?.type
    }


    /**
     * A null column reads as an empty list. Gson also returns null for an empty string, so the ""
     * written for a null list reads back as an empty list too.
     */
    @TypeConverter
    fun stringToTagRDataList(value: String?): List<TagRDataModel> {
        val listType = object : TypeToken<List<TagRDataModel>>() {}.type
        val list: List<TagRDataModel>? = if (value == null) null else Gson().fromJson<Any>(value, listType) as List<TagRDataModel>
        return list ?: emptyList()
    }

    /**
     * A null list is stored as an empty string rather than SQL NULL, since the return type is
     * non-null.
     */
    @TypeConverter
    fun tagRDataListToString(list: List<TagRDataModel>?): String {
        var json = ""
        if (list != null) {
            json = Gson().toJson(list)
            if (json == null) {
                json = ""
            }
        }
        return json
    }

    @TypeConverter
    fun stringToDataCacheType(type: String?): DataCacheEntityTypeRM? {
        for (m in DataCacheEntityTypeRM.values()) {
            if (m.type == type) {
                return m
            }
        }
        return null
    }

    @TypeConverter
    fun dataCacheTypeToString(type: DataCacheEntityTypeRM?): String? {
        return type?.type
    }

    /**
     * Stores Date.time, the milliseconds since the epoch; a null date stays null.
     */
    @TypeConverter
    fun dateToLong(date: Date?): Long? {
        return date?.time
    }
}
