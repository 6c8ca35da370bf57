/*
 * Holds the shared text styles as one object; some members are aliases of others, so body1 and
 * body, and title and titleStyle(), give the very same instance.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the Compose screens. They carry size and weight only; colours come from the
 * callers.
 */
object AppTypography {
    val body = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
    val body1 = body
    val bodySmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
    val bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
    val bodyMediumMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val caption = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
    val title = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val subtitle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal)
    val sectionTitle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
    val dividerText = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)

    /**
     * Returns the title instance itself, not a copy; subtitleStyle does the same with subtitle.
     */
    fun titleStyle(): TextStyle = title

    fun subtitleStyle(): TextStyle = subtitle
}
