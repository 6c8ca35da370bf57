/*
 * Selects AppSnackbar's background: the info color or the theme's error color.
 */
package app.snackbar

enum class SnackbarStatus { INFO, ERROR }
