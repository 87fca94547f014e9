package lanrozo.app.util.extensions

import java.io.IOException
import java.text.Normalizer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

fun String.normalizeAndLowercase(): String {
    // Locale.ENGLISH keeps lowercasing independent of the device locale, unlike toHashtag and
    // toTagName.
    return Normalizer.normalize(this, Normalizer.Form.NFC).lowercase(Locale.ENGLISH)
}

/**
 * A tag as stored and compared: trimmed, NFC-normalized and lowercased; a leading # is kept.
 */
fun String.normalizeTag(): String = trim().normalizeAndLowercase()

/**
 * " #art " gives "#art", "art" gives "#art".
 */
fun String.addDiaz(): String = if (trim().startsWith("#")) trim() else "#${trim()}"

/**
 * Leading #s and surrounding spaces are dropped: " ##art " gives "art".
 */
fun String.removeDiaz(): String = trim().trimStart('#').trim()

fun String.getTagText(): String = removeDiaz()

fun String.getDisplayText(): String = addDiaz()

/**
 * The tag as copied: "#" followed by the tag without spaces, so " art " gives "#art".
 */
fun String.formatTag(): String = "#" + removeDiaz().replace(" ", "")

/**
 * A tag as kept in a space-joined list: no whitespace inside or around it.
 */
fun String.cleanTag(): String = replace(Regex("\\s"), "")

@Throws(IOException::class)
fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.sha256Hex(): String {
    return MessageDigest.getInstance("SHA-256").digest(this.toByteArray()).toHexString()
}

/**
 * " Art " and "#ART" both give "#art".
 */
fun String.toHashtag(): String {
    return if(this.trim().startsWith("#"))
        this.trim().lowercase(Locale.getDefault())
    else
        "#${this.trim().lowercase(Locale.getDefault())}"
}

fun String.toTagName(): String {
    return if(this.trim().startsWith("#"))
        // Only one leading # is dropped, so "##a" gives "#a".
        this.trim().substring(1).lowercase(Locale.getDefault())
    else
        this.trim().lowercase(Locale.getDefault())

}
