package lanrozo.app.adapters

/** The hashtag suggestions adapter, under the name HomeTagFinderFragment uses. */
typealias TagAutoCompleteAdapter = TagSearchAutoCompleteAdapter
