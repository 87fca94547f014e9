/*
 * Stand-in for SPreferences (dev.fatihdogan.android:spreferences), written for this app because no
 * served registry has the library. A subclass declares its settings as properties delegated to the
 * typed prefs below; each property reads and writes the SharedPreferences entry named after it.
 */
package dev.fatihdogan.android.spreferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class SPreferences(
    context: Context,
    name: String,
    val saveMode: SaveMode = SaveMode.APPLY
) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    enum class SaveMode {
        APPLY, COMMIT
    }

    /** A typed setting stored under the property's name, or "name[key]" inside a [MapPref]. */
    abstract class Pref<T> : ReadWriteProperty<SPreferences, T> {
        override fun getValue(thisRef: SPreferences, property: KProperty<*>): T =
            read(thisRef.sharedPreferences, property.name)

        override fun setValue(thisRef: SPreferences, property: KProperty<*>, value: T) =
            write(thisRef, property.name, value)

        internal fun write(thisRef: SPreferences, key: String, value: T) {
            val editor = thisRef.sharedPreferences.edit()
            write(editor, key, value)
            when (thisRef.saveMode) {
                SaveMode.APPLY -> editor.apply()
                SaveMode.COMMIT -> editor.commit()
            }
        }

        internal fun read(thisRef: SPreferences, key: String): T = read(thisRef.sharedPreferences, key)

        protected abstract fun read(pref: SharedPreferences, key: String): T
        protected abstract fun write(editor: SharedPreferences.Editor, key: String, value: T)
    }

    class LongPref(private val defValue: Long = 0L) : Pref<Long>() {
        override fun read(pref: SharedPreferences, key: String) = pref.getLong(key, defValue)
        override fun write(editor: SharedPreferences.Editor, key: String, value: Long) {
            editor.putLong(key, value)
        }
    }

    class IntPref(private val defValue: Int = 0) : Pref<Int>() {
        override fun read(pref: SharedPreferences, key: String) = pref.getInt(key, defValue)
        override fun write(editor: SharedPreferences.Editor, key: String, value: Int) {
            editor.putInt(key, value)
        }
    }

    class StringPref(private val defValue: String = "") : Pref<String>() {
        override fun read(pref: SharedPreferences, key: String) = pref.getString(key, defValue) ?: defValue
        override fun write(editor: SharedPreferences.Editor, key: String, value: String) {
            editor.putString(key, value)
        }
    }

    /** An object kept as JSON; [defValue] when nothing is stored. */
    class ObjectPref<T>(private val clazz: Class<T>, private val defValue: T) : Pref<T>() {
        override fun read(pref: SharedPreferences, key: String): T =
            pref.getString(key, null)?.let { gson.fromJson(it, clazz) } ?: defValue

        override fun write(editor: SharedPreferences.Editor, key: String, value: T) {
            editor.putString(key, gson.toJson(value))
        }
    }

    /** An object kept as JSON; null when nothing is stored, and storing null removes it. */
    class NullableObjectPref<T>(private val clazz: Class<T>) : Pref<T?>() {
        override fun read(pref: SharedPreferences, key: String): T? =
            pref.getString(key, null)?.let { gson.fromJson(it, clazz) }

        override fun write(editor: SharedPreferences.Editor, key: String, value: T?) {
            if (value == null) editor.remove(key) else editor.putString(key, gson.toJson(value))
        }
    }

    /** Settings of one type under string keys: `prefs.map[key]` reads and `prefs.map[key] = v` writes. */
    class MapPref<T>(private val pref: Pref<T>) : ReadOnlyProperty<SPreferences, PrefMap<T>> {
        override fun getValue(thisRef: SPreferences, property: KProperty<*>): PrefMap<T> =
            PrefMap(thisRef, property.name, pref)
    }

    class PrefMap<T> internal constructor(
        private val thisRef: SPreferences,
        private val name: String,
        private val pref: Pref<T>
    ) {
        operator fun get(key: String): T = pref.read(thisRef, "$name[$key]")

        operator fun set(key: String, value: T) = pref.write(thisRef, "$name[$key]", value)
    }

    private companion object {
        val gson = Gson()
    }
}
