/*
 * A text-message view contract; only setCallback and showText must be implemented.
 */
package app.navigation

interface ScreenMessages {
    fun setPostfix(postfix: String) {}
    fun onMessage(msg: String?) {}
    fun setCallback(callback: TextCallback)
    fun showText(text: String)
}
