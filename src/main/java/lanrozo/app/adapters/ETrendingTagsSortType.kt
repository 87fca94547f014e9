/*
 * Two sort choices for trending tags: default or by popularity.
 */
package lanrozo.app.adapters

enum class ETrendingTagsSortType {
    DEFAULT,
    POPULARITY
}
