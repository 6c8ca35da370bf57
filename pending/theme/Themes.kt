package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

/**
 * Created from the first colors passed in; later compositions only call update on it.
 */
@Composable
fun AppTheme(
    colors: AppColors = AppTheme.defaultColors(),
    content: @Composable () -> Unit
){
    // One palette instance survives recompositions; its values follow the current colors
    val colorPalette  = remember {
        colors.copy()
    }.apply { update(colors) }

    CompositionLocalProvider(localColors provides colorPalette) {
        MaterialTheme(colors.materialColors, content = content)
    }
}

@Composable
fun WialonTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Defaults to the system dark mode setting, read again on each recomposition.
    AppTheme(colors = if (darkTheme) darkColors() else lightColors(), content = content)
}
