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
    fun getTagWithDiaz(): String = tag.withDiaz()
	fun getTagWithoutDiaz(): String = tag.withoutDiaz()

	/** The same, read as properties by the Kotlin callers. */
	val tagWithDiaz: String @JvmName("tagWithDiazValue") get() = getTagWithDiaz()
	val tagWithoutDiaz: String @JvmName("tagWithoutDiazValue") get() = getTagWithoutDiaz()

	companion object {
		/** The tag under the argument name the ban checker passes. */
		operator fun invoke(hashTag: String) = ViewTagData(tag = hashTag)
	}
}
