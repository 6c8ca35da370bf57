/*
 * Defines the base colour constants and two factories that turn them into AppColors2 palettes, one
 * light and one dark. Many public values are aliases of earlier ones. Each factory maps the
 * constants onto AppColors2 slots through default arguments, so callers override only the slots
 * they pass. Each factory builds its embedded Material Colors from fixed constants, not from its
 * own arguments. The light set is what the composition local at the bottom hands out when nothing
 * has been provided, and AppTheme.colors reads that local.
 */
package theme

import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

object AppColorDefaults {
    val lightPrimary = Color(0xFFF6F7F9)
    private val lightSecondary = Color(0xFFEDEEF2)
    val lightSurfaceVariant = Color(0xFFE2E4E9)
    val lightSurface = Color(0xFFB7BDC8)
    val lightBackground = Color(0xFF9AA3B1)
    val lightError = Color(0xFF6C788E)
    private val lightOnPrimary = Color(0xFF0A2148)
    val lightOnSurface = Color(0x1E0A2148)
    private val lightOutline = Color(0xFFEDF7EE)
    private val lightDivider = Color(0xFFFFF5E5)
    private val lightHover = Color(0xFFFFF0F2)
    val lightShadow = Color(0xFFFFD1D6)
    val lightHighlight = Color(0xFFF44639)
    val lightSuccess = Color(0xFFD43535)
    val lightWarning = Color(0xFF532EAD)
    val lightInfo = Color(0xFF2598F3)
    private val lightAccent = Color(0xFF528DBC)
    val lightChart = Color(0xFF1978D6)
    val lightBorder = Color(0xFF3A923E)
    val lightSelected = Color(0xFF4DB251)
    private val darkPrimary = Color(0xFF558657)
    val darkSurface = Color(0xFFFF9A05)
    val darkBackground = Color(0xFFFA7E00)
    val darkOnSurface = Color(0xFF009BF1)
    private val darkOnPrimary = Color(0xFF75A2EF)
    private val darkDisabled = Color(0xFF007CC0)
    private val fallbackPrimary = Color(0xFF3970CD)
    /**
     * An alias reads the property it names when the object is initialised, so chains end at one
     * base constant. For example, tooltipBackground resolves through secondaryMuted and mutedText
     * to lightSelected, and snackbarBackground resolves through iconTint and defaultIcon to
     * lightHighlight.
     */
    val mutedText = lightSelected
    val defaultIcon = lightHighlight
    private val defaultText = Color(0xFFD04E45)
    private val placeholderText = lightSurface
    private val lightOnBackground = Color(0xFF2A2B2B)
    private val darkOnBackground = Color(0xFF0B0B0B)
    /**
     * darkOnSurface is also the light factory's default primaryVariant and chart, and the primary
     * and secondary of its Material set.
     */
    val brandText = darkOnSurface
    val secondaryMuted = mutedText
    val iconTint = defaultIcon
    val backdropColor = lightBackground
    val neutralTint = Color.White
    val glassOverlay = Color(0x80FFFFFF)
    val focusRing = lightError
    val tooltipBackground = secondaryMuted
    val snackbarBackground = iconTint
    private val scrimColor = Color(0xFF1C1C1C)
    val pageBackground = lightSecondary

    // Colours the widgets and screens name directly.
    val accent = lightInfo
    /**
     * inactive and disabledColor hold lightSurface, the same value placeholderText holds, which
     * the light factory uses as its default background.
     */
    val inactive = lightSurface
    val disabledColor = lightSurface
    val borderColor = lightSurfaceVariant
    val widgetBorder = lightSurfaceVariant
    val uncheckedThumb = Color(0xFFF1F1F1)
    val infoSnackbarColor = lightInfo
    val timelineBackground = lightSecondary
    val groupBackground = Color(0xFFE8F1FB)
    val groupBackgroundPressed = Color(0xFFC9DEF5)
    val alarmGroupBackground = Color(0xFFFDE8E7)
    val alarmGroupBackgroundPressed = Color(0xFFF8C6C2)
    val eventBackground = Color(0xFFF0F4FA)
    val eventBackgroundPressed = Color(0xFFD6E2F3)
    val eventColorFrom = Color(0xFF7E57C2)
    val eventColorTo = Color(0xFF5E35B1)
    val fillingColorFrom = Color(0xFF66BB6A)
    val fillingColorTo = Color(0xFF388E3C)
    val alarmColorFrom = Color(0xFFEF5350)
    val alarmColorTo = Color(0xFFC62828)
    val ignitionOnContainer = Color(0xFFE3F4E4)
    val ignitionOffContainer = Color(0xFFECEDF0)
    val red = Color(0xFFE53935)
    val green = Color(0xFF43A047)
    val blue = Color(0xFF1E88E5)
    val yellow = Color(0xFFFDD835)
    val purple = Color(0xFF8E24AA)
    val gray = Color(0xFF9E9E9E)

    /**
     * Every parameter defaults to a constant of this object or a literal, so createLightColors()
     * with no arguments gives the light set. A named argument replaces only that slot, e.g.
     * createLightColors(primary = red) changes primary and keeps the other defaults. Arguments go
     * to AppColors2 by name, so their order here need not match the constructor. materialColors
     * ignores the arguments: its primary and secondary are always darkOnSurface, its error is
     * defaultIcon, the other Material slots keep lightColors' defaults, and isDark is always
     * false.
     */
    fun createLightColors(
        primary: Color = lightPrimary,
        primaryVariant: Color = darkOnSurface,
        secondary: Color = Color.White,
        secondaryVariant: Color = Color(0xFF0A2148),
        surface: Color = lightError,
        background: Color = placeholderText,
        error: Color = Color.White,
        onPrimary: Color = Color(0xB3FFFFFF),
        onSecondary: Color = lightSurfaceVariant,
        onBackground: Color = Color.White,
        onSurface: Color = Color(0x80FFFFFF),
        onError: Color = Color(0x800A2148),
        outline: Color = Color(0x0F0A2148),
        divider: Color = lightPrimary,
        shadow: Color = Color.White,
        highlight: Color = lightOutline,
        success: Color = lightDivider,
        warning: Color = lightHover,
        info: Color = lightPrimary,
        accent: Color = lightSecondary,
        chart: Color = darkOnSurface,
        border: Color = lightError,
        hover: Color = lightSurfaceVariant,
        selected: Color = lightSelected,
        disabled: Color = lightInfo
    ) = AppColors2(
        primary = primary,
        onPrimary = onPrimary,
        primaryVariant = primaryVariant,
        secondary = secondary,
        onSecondary = onSecondary,
        secondaryVariant = secondaryVariant,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        error = error,
        onError = onError,
        outline = outline,
        divider = divider,
        shadow = shadow,
        highlight = highlight,
        success = success,
        warning = warning,
        info = info,
        accent = accent,
        chart = chart,
        border = border,
        hover = hover,
        selected = selected,
        disabled = disabled,
        isDark = false,
        materialColors = lightColors(
            primary = darkOnSurface,
            secondary = darkOnSurface,
            error = defaultIcon
        )
    )

    /**
     * Mirrors createLightColors, with isDark fixed to true and dark literals as defaults; chart,
     * selected and disabled default to fallbackPrimary, darkPrimary and lightAccent. Its Material
     * set comes from darkColors with primary and secondary both darkOnPrimary, error defaultText,
     * and white onPrimary and onSecondary, whatever colours are passed. A theme switch must
     * therefore pick the factory, because dark colours passed to createLightColors still give
     * isDark false and the light Material set.
     */
    fun createDarkColors(
        primary: Color = Color(0xFF111111),
        primaryVariant: Color = Color(0xFF2A282B),
        secondary: Color = Color(0xFF1C1C1C),
        secondaryVariant: Color = Color.White,
        surface: Color = Color(0xFFA9A9B1),
        background: Color = Color(0xFFB7BDC8),
        error: Color = Color.White,
        onPrimary: Color = Color(0x7AFFFFFF),
        onSecondary: Color = Color(0x8F545458),
        onBackground: Color = Color(0xFF373737),
        onSurface: Color = Color(0x18FFFFFF),
        onError: Color = Color(0x80000000),
        outline: Color = Color(0x7040434A),
        divider: Color = Color(0xFF2C2C31),
        shadow: Color = Color.Black,
        highlight: Color = Color(0x3B4DB251),
        success: Color = Color(0x3BFF9A05),
        warning: Color = Color(0x3BC55148),
        info: Color = Color(0x29B3B3CF),
        accent: Color = Color(0x17C3CEEA),
        chart: Color = fallbackPrimary,
        border: Color = Color(0xFF9DA6B6),
        hover: Color = Color(0x9C788FC9),
        selected: Color = darkPrimary,
        disabled: Color = lightAccent
    ) = AppColors2(
        primary = primary,
        onPrimary = onPrimary,
        primaryVariant = primaryVariant,
        secondary = secondary,
        onSecondary = onSecondary,
        secondaryVariant = secondaryVariant,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        error = error,
        onError = onError,
        outline = outline,
        divider = divider,
        shadow = shadow,
        highlight = highlight,
        success = success,
        warning = warning,
        info = info,
        accent = accent,
        chart = chart,
        border = border,
        hover = hover,
        selected = selected,
        disabled = disabled,
        isDark = true,
        materialColors = darkColors(
            primary = darkOnPrimary,
            secondary = darkOnPrimary,
            error = defaultText,
            onPrimary = Color.White,
            onSecondary = Color.White
        )
    )

    /**
     * A getter, not a stored value, so each read calls createLightColors() and builds a new
     * AppColors2.
     */
    private val buildDefaults: AppColors2 get() = createLightColors()
    /**
     * Static composition local whose default factory is the light set, so readers under no
     * provider get that set. Because it is static, providing a different value recomposes the
     * whole provided subtree rather than only its readers. Being internal, it can be provided only
     * from inside this module.
     */
    internal val defaultColors = staticCompositionLocalOf { buildDefaults }
}
