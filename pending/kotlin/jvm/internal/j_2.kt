/*
 * Turns a collection into an object array in one of two ways: a new array, or the caller's array
 * when it has room. Both read the iterator rather than trusting size. They grow the array by about
 * half when more elements arrive and trim it when fewer do.
 */
@file:JvmName("j_2")

package kotlin.jvm.internal

private val a: Array<Any?> = arrayOfNulls(0)

/**
 * Copies the elements of [collection] into a new array, returning a shared empty array when there are none.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val it = collection.iterator()
    // Size is only a hint, so an iterator with nothing left also returns the shared empty array.
    if (!it.hasNext()) return a

    var i = 0
    var current = arrayOfNulls<Any?>(size)
    while (true) {
        current[i++] = it.next()
        if (i >= current.size) {
            if (!it.hasNext()) {
                return current
            }
            val curLen = current.size
            // Grows by about half: a length of 4 becomes (4*3+1) ushr 1 = 6.
            var newLen = curLen * 3 + 1 ushr 1
            // A length that does not grow, as after overflow, falls back to Integer.MAX_VALUE - 2,
            // or throws once that is reached.
            if (newLen <= curLen) {
                newLen = (Integer.MAX_VALUE - 2)
                if (curLen >= newLen) {
                    throw OutOfMemoryError()
                }
            }

            current = current.copyOf(newLen)!!
        } else {
            if (!it.hasNext()) {
                // Fewer elements than size reported, so the array is trimmed to the i slots
                // filled.
                return current.copyOf(i)
            }
        }
    }
}

/**
 * Fills array when size fits in it, otherwise a new array of its component type.
 */
fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) {
            // A null after the last element marks the end.
            array[0] = null
        }
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val width = when {
        size <= array.size -> array
        else -> java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }

    var i = 0
    var current = width
    while (true) {
        current[i++] = it.next()
        if (i >= current.size) {
            if (!it.hasNext()) {
                return current
            }
            val curLen = current.size
            var newLen = curLen * 3 + 1 ushr 1
            if (newLen <= curLen) {
                newLen = (Integer.MAX_VALUE - 2)
                if (curLen >= newLen) {
                    throw OutOfMemoryError()
                }
            }

            current = current.copyOf(newLen)
        } else {
            if (!it.hasNext()) {
                // The caller's array comes back untrimmed, with null at index i marking the end.
                if (current === array) {
                    array[i] = null
                    return array
                } else
                    return current.copyOf(i)
            }
        }
    }
}
