package lanrozo.app.appdata.room.tables

import androidx.room.Entity
import lanrozo.app.App
import lanrozo.app.util.AppPreferences

@Entity(tableName = "Words", primaryKeys = ["word"])
data class Words(val word: String, val popularity: Double) {
    companion object {
        // Loads the bundled "word,popularity" list into the database once.
        suspend fun initialize() {
            // The data set is loaded only while the stored load marker is zero or negative; it is
            // set only after the insert, so a failure before then leaves it unset and the import
            // runs again on the next call.
            if (AppPreferences.getOfflineWorldDataSetTime() <= 0L) {
                val dataFileInputStream = App
                    .instance
                    .assets
                    .open("tags_offline.txt")
                val wordNPopularities = emptyList<String>().toMutableList()
                dataFileInputStream.bufferedReader().useLines {
                    it
                        .iterator()
                        .forEach {
                            wordNPopularities.add(it)
                        }
                }
                val wordNPopularitiesDb = emptyList<Words>().toMutableList()
                wordNPopularities.forEach {
                    // Each line must hold a comma-separated word and number; a line without a
                    // comma or with a non-numeric second field throws and nothing is inserted.
                    wordNPopularitiesDb.add(
                        Words(
                            it.split(',')[0],
                            it.split(',')[1].toDouble()
                        )
                    )
                }
                val wordDao = App.instance.appDatabase.getWordDao()
                wordDao.insert(wordNPopularitiesDb)
                AppPreferences.setOfflineWorldDataSetTime()
            }
        }
    }
}
