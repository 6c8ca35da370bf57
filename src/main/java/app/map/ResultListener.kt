package app.map

/**
 * The result is typed Any? (a cluster, a marker or nothing), so receivers must check its type themselves.
 */
interface ResultListener {
    fun onResult(any: Any?)
}
