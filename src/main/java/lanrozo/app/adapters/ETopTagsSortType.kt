/*
 * Two sort choices for top tags: default or by popularity.
 */
package lanrozo.app.adapters

enum class ETopTagsSortType {
    DEFAULT,
    POPULARITY
}
