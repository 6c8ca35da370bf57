package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

/**
 * A copy of the colors passed in, made again whenever other colors are passed.
 */
@Composable
fun AppTheme(
    colors: AppColors2 = AppColorDefaults.createLightColors(),
    content: @Composable () -> Unit
){
    // Kept across recompositions while the same colors object is passed; a new one is copied
    val colorPalette  = remember(colors) {
        colors.copy()
    }.apply { checkCompatible(colors) }

    CompositionLocalProvider(AppColorDefaults.defaultColors provides colorPalette) {
        MaterialTheme(colors.materialColors, content = content)
    }
}

@Composable
fun WialonTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Defaults to the system dark mode setting, read again on each recomposition.
    AppTheme(colors = if (darkTheme) AppColorDefaults.createDarkColors() else AppColorDefaults.createLightColors(), content = content)
}
