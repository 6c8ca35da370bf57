/*
 * Pairs the text of the last message time with its color.
 */
package app.ui.unit

import androidx.compose.ui.graphics.Color

data class LastMessageTime(val time: String, val color: Color)
