/*
 * Holds one complete palette for the screens: the Material Colors set, the named colour slots, and
 * whether it is the dark set. Each constructor argument is stored in its own snapshot state and
 * exposed read-only, so a palette is replaced by building another through copy or the
 * AppColorDefaults factories. The role getters map widget roles onto secondaryVariant,
 * primaryVariant and secondary, or onto fixed colours, and compute their value on every read.
 */
package theme

import androidx.compose.material.Colors
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * copy passes its arguments to this constructor positionally, in this exact order, with isDark
 * taken from the current instance. Since nearly all parameters are Color, reordering them here
 * would still compile and silently swap slots in every copy.
 */
class AppColors2(
	materialColors: Colors,
	primary: Color,
	primaryVariant: Color,
	secondary: Color,
	secondaryVariant: Color,
	surface: Color,
	background: Color,
	error: Color,
	onPrimary: Color,
	onSecondary: Color,
	onBackground: Color,
	onSurface: Color,
	onError: Color,
	outline: Color,
	divider: Color,
	shadow: Color,
	highlight: Color,
	success: Color,
	warning: Color,
	info: Color,
	accent: Color,
	chart: Color,
	border: Color,
	hover: Color,
	selected: Color,
	disabled: Color,
	isDark: Boolean
) {
	/**
	 * Each property is delegated to mutableStateOf, so a read inside composition goes through
	 * snapshot state; as vals they have no setter and keep their constructor value.
	 */
	val primary by mutableStateOf(primary)
	val materialColors by mutableStateOf(materialColors)
	val primaryVariant by mutableStateOf(primaryVariant)
	val secondary by mutableStateOf(secondary)
	val secondaryVariant by mutableStateOf(secondaryVariant)
	val background by mutableStateOf(background)
	val surface by mutableStateOf(surface)
	val error by mutableStateOf(error)
	val onPrimary by mutableStateOf(onPrimary)
	val onSecondary by mutableStateOf(onSecondary)
	val onBackground by mutableStateOf(onBackground)
	val onSurface by mutableStateOf(onSurface)
	val onError by mutableStateOf(onError)
	val outline by mutableStateOf(outline)
	val divider by mutableStateOf(divider)
	val shadow by mutableStateOf(shadow)
	val highlight by mutableStateOf(highlight)
	val success by mutableStateOf(success)
	val warning by mutableStateOf(warning)
	val info by mutableStateOf(info)
	val accent by mutableStateOf(accent)
	val chart by mutableStateOf(chart)
	val border by mutableStateOf(border)
	val hover by mutableStateOf(hover)
	val isDark by mutableStateOf(isDark)
	val selected by mutableStateOf(selected)
	val disabled by mutableStateOf(disabled)

	// Roles the widgets name. Text is drawn in secondaryVariant, the palette's navy in the light
	// set and white in the dark one; the muted and status roles are fixed colours.
	val text: Color get() = secondaryVariant
	val textPrimary: Color get() = secondaryVariant
	val textColor: Color get() = secondaryVariant
	/**
	 * MutedText has the same value as AppColorDefaults.lightError, and BadgeRed the same as
	 * lightSuccess. They are separate constants here, so changing the palette defaults does not
	 * move these roles.
	 */
	val textSecondary: Color get() = MutedText
	val secondaryText: Color get() = MutedText
	val secondaryTextColor: Color get() = MutedText
	val titleEnabled: Color get() = secondaryVariant
	val titleDisabled: Color get() = MutedText
	val iconEnabled: Color get() = primaryVariant
	val iconDisabled: Color get() = MutedText
	/**
	 * The enabled button background follows primaryVariant and changes with the palette, while the
	 * content and disabled colours are fixed.
	 */
	val buttonBackground: Color get() = primaryVariant
	val buttonContent: Color get() = Color.White
	val buttonDisabledBackground: Color get() = MutedText
	val buttonDisabledContent: Color get() = Color.White
	val disabledContent: Color get() = MutedText
	val badgeBackground: Color get() = BadgeRed
	val badgeText: Color get() = Color.White
	// The dim drawn behind a dialog over the whole screen.
	val scrim: Color get() = Color(0x99000000)
	// Unit card: the title, the widgets' content and container, and the movement/ignition states.
	val titleText: Color get() = secondaryVariant
	val iconPrimary: Color get() = primaryVariant
	val widgetContent: Color get() = secondaryVariant
	val widgetContainer: Color get() = Color(0xFFECEDF0)
	val movingContent: Color get() = Color(0xFF3A923E)
	val parkingContent: Color get() = Color(0xFF1978D6)
	val ignitionOnContent: Color get() = Color(0xFF3A923E)
	// Background of a settings list row.
	val itemBackground: Color get() = secondary
	// Age of a unit's last message, from fresh to old.
	val freshColor: Color get() = Color(0xFF3A923E)
	val recentColor: Color get() = Color(0xFF1978D6)
	val dayColor: Color get() = Color(0xFFFA7E00)
	val oldColor: Color get() = MutedText

	// Track player, track card and event cards (reports and tracks).
	val backgroundPrimary: Color get() = secondary
	val backgroundElevation: Color get() = Color(0xFFE2E4E9)
	val backgroundMainLevel0: Color get() = secondary
	val cardBackground: Color get() = secondary
	val dividerBackground: Color get() = Color(0xFFEDEEF2)
	val controlBackground: Color get() = Color(0xFFECEDF0)
	val springWood: Color get() = Color(0xFFF8F6F1)
	val primaryText: Color get() = secondaryVariant
	val titleColor: Color get() = secondaryVariant
	val hintColor: Color get() = MutedText
	val iconColor: Color get() = primaryVariant
	val iconSecondary: Color get() = MutedText
	val textAndIconAccent: Color get() = primaryVariant
	val playbackIcon: Color get() = Color.White
	val playbackStopBackground: Color get() = BadgeRed
	// Dims the track setup while a track is being built.
	val overlay: Color get() = Color(0x99FFFFFF)
	// Black at fixed opacities, for icons on menus.
	val monochrome: Monochrome get() = Monochrome

	object Monochrome {
		val black85 = Color(0xD9000000)
	}

	/**
	 * These shared fixed colours are private to this class, so they are reachable only through the
	 * role getters above.
	 */
	private companion object {
		val MutedText = Color(0xFF6C788E)
		val BadgeRed = Color(0xFFD43535)
	}

	// Keeps the current isDark value.
	fun copy(
		materialColors: Colors = this.materialColors,
		primary: Color = this.primary,
		primaryVariant: Color = this.primaryVariant,
		secondary: Color = this.secondary,
		secondaryVariant: Color = this.secondaryVariant,
		surface: Color = this.surface,
		background: Color = this.background,
		error: Color = this.error,
		onPrimary: Color = this.onPrimary,
		onSecondary: Color = this.onSecondary,
		onBackground: Color = this.onBackground,
		onSurface: Color = this.onSurface,
		onError: Color = this.onError,
		outline: Color = this.outline,
		divider: Color = this.divider,
		shadow: Color = this.shadow,
		highlight: Color = this.highlight,
		success: Color = this.success,
		warning: Color = this.warning,
		info: Color = this.info,
		accent: Color = this.accent,
		chart: Color = this.chart,
		border: Color = this.border,
		hover: Color = this.hover,
		selected: Color = this.selected,
		disabled: Color = this.disabled
	): AppColors2 = AppColors2(
		materialColors, primary, primaryVariant, secondary, secondaryVariant, surface, background, error,
		onPrimary, onSecondary, onBackground, onSurface, onError, outline, divider, shadow, highlight,
		success, warning, info, accent, chart, border, hover, selected, disabled, isDark
	)

	fun checkCompatible(other: AppColors2) {
		// No-op.
	}
}
