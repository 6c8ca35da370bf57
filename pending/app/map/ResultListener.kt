package app.map

/**
 * The result is typed Any, so receivers must check its type themselves.
 */
interface ResultListener {
    fun onResult(any: Any)
}
