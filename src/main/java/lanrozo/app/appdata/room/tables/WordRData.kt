package lanrozo.app.appdata.room.tables

/**
 * The Words entity under the name the database declaration uses.
 */
typealias WordRData = Words
