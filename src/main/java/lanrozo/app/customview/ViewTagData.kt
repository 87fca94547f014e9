package lanrozo.app.customview

import androidx.annotation.Keep

import lanrozo.app.util.extensions.addDiaz
import lanrozo.app.util.extensions.removeDiaz

@Keep
data class ViewTagData(
    val tag: String
) {
    /**
     * Both forms come from the same stored tag, whichever form it was saved in.
     */
    fun getTagWithDiaz(): String = tag.addDiaz()
	fun getTagWithoutDiaz(): String = tag.removeDiaz()

	/** The same, read as a property by the Kotlin callers. */
	val tagWithoutDiaz: String @JvmName("tagWithoutDiazValue") get() = getTagWithoutDiaz()
}
