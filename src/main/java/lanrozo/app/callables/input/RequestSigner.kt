/*
 * Signs a request map. The listed fields are serialized in order, combined with a key derived from
 * a fresh random string and hashed, and the random string and the hash are written back as _hex
 * and _hash.
 */
package lanrozo.app.callables.input

import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.sha256Hex

fun MutableMap<String, Any?>.signFields(
    fieldsToHash: List<String>
) {
    var order = ""
    // Builds name=value pairs joined by &. For example, fields [a, b] with a="x" and b absent give
    // "a=x&b=_", because a missing key reads as null.
    fieldsToHash.forEachIndexed { index, item ->
        order += item + "=" + this[item].serializeValue() + (if (index < fieldsToHash.size - 1) "&" else "")
    }

    val randomString = GeneralKTUtil.randomString(12)
    val hmacKey = GeneralKTUtil.hmacSha256(randomString)


    this.put("_hex", randomString)
    val finalKey = "hm1hm2hm3__" + order + "__" + hmacKey + "__hmhmhm"
    this.put("_hash", finalKey.sha256Hex())
}

// Empty lists and maps, like unsupported types, serialize to an empty string
private fun Any?.serializeValue(): String {
    return when {
        this == null -> "_"
        this is String || this is Boolean || this is Int || this is Long -> this.toString()
        this is List<*> && this.isNotEmpty() -> {
            var listRet = "["
            this.forEachIndexed { i, v ->
                listRet += v.serializeValue()
                if (i < this.size - 1) {
                    listRet += ","
                }
            }
            "$listRet]"
        }
        // Keys are sorted by their text so insertion order does not change the result: {b=1,
        // a=true} gives {a=true,b=1}.
        this is Map<*, *> && this.isNotEmpty() -> {
            var mapRet = "{"
            this.keys
                .sortedBy { it.toString() }
                .forEachIndexed { _, key ->
                    mapRet += key.toString() + "=" + this[key].serializeValue() + ","
                }
            mapRet.substring(0, mapRet.length - 1) + "}"
        }
        else -> {
            ""
        }
    }
}

/**
 * The name the callables sign their inputs under: the same signing as [signFields].
 */
fun MutableMap<String, Any?>.addInputHash(fieldsToHash: List<String>) = signFields(fieldsToHash)
