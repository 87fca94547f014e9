/*
 * Holds the tag lists and source that HashtagSetActionInput nests under its collection key.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class HashtagSetActionCollectionInput(
    val hashtags: List<String>,
    val unselectedHashtags: List<String>,
    val source: HashtagSetActionSource,
    val originalHashtags: List<String>
)
