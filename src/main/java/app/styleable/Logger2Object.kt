package app.styleable

/** The top-level log of Logger2.kt under the object name its callers use. */
object Logger2 {
    fun log(text: String) = app.styleable.log(text)
}
