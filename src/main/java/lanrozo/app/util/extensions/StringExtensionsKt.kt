package lanrozo.app.util.extensions

import java.io.IOException
import java.text.Normalizer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

fun String.normalizeAndLowercase(): String {
    // Locale.ENGLISH keeps lowercasing independent of the device locale, unlike toHashtag and
    // toTagName.
    return Normalizer.normalize(this, Normalizer.Form.NFC).toLowerCase(Locale.ENGLISH)
}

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
        this.trim().toLowerCase(Locale.getDefault())
    else
        "#${this.trim().toLowerCase(Locale.getDefault())}"
}

fun String.toTagName(): String {
    return if(this.trim().startsWith("#"))
        // Only one leading # is dropped, so "##a" gives "#a".
        this.trim().substring(1).toLowerCase(Locale.getDefault())
    else
        this.trim().toLowerCase(Locale.getDefault())
}
