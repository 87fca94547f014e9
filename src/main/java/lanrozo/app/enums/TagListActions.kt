/*
 * Lists the actions offered on a tag list, each pairing a numeric value with icon and label
 * resources.
 */
package lanrozo.app.enums

import hashtagmanager.app.R

enum class TagListActions(val value: Int, val drawableRes: Int = 0, val stringRes: Int) {
    COPY(0, R.drawable.copy_ic, R.string.copy),
    ADD_TO_LIST(1, R.drawable.add_to_list, R.string.add_to_list),
    ANALYZE(2, R.drawable.analyze, R.string.analyze),
    EDIT(3, R.drawable.edit, R.string.edit);
}
