package lanrozo.app.customview

import androidx.annotation.Keep

import lanrozo.app.util.extensions.withDiaz
import lanrozo.app.util.extensions.withoutDiaz

@Keep
data class ViewTagData(
    val tag: String
) {
    /**
     * Both forms come from the same stored tag, whichever form it was saved in.
     */
    val tagWithDiaz: String get() = tag.withDiaz()
	val tagWithoutDiaz: String get() = tag.withoutDiaz()
}
