package lanrozo.app.activities.tagview

/**
 * What AdvancedTagGenerateEditActivity opens for: editing a stored set, creating an empty list, or
 * creating a set from the tags found for one hashtag.
 */
enum class EAdvanceViewType {
    EDIT,
    CREATE,
    ADVANCE_CREATE
}
