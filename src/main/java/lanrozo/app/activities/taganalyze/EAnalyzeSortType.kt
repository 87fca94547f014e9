/*
 * Three sort choices for analysed tags: default, by letter, by popularity.
 */
package lanrozo.app.activities.taganalyze

enum class EAnalyzeSortType {
    DEFAULT,
    LETTER,
    POPULARITY
}
