package lanrozo.app.util.extensions

fun <T> List<T>.take(n: Int): List<T> {
    // Returns this same list when n >= size, otherwise a subList view of it. A negative n throws.
    return if (this.size > n)
        subList(0,n)
    else
        this;
}

fun <T> List<T>.distinct(): List<T> {
    val distinct = mutableListOf<T>()
    // Keeps first occurrences in their original order. The contains check makes this quadratic.
    forEach { it ->
        if(!distinct.contains(it)){
            distinct.add(it)
        }
    }
    return distinct
}

fun <T> List<T>.slice(start: Int, end: Int): List<T> {
    return this.subList(start, if (this.size < end) {
        this.size
    } else {
        end
    })
}

/**
 * n elements in random order; all of them when the list has fewer.
 */
fun <T> List<T>.takeRandom(n: Int): List<T> = shuffled().take(n)
