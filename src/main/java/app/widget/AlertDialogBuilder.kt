package app.widget

import androidx.appcompat.app.AlertDialog

/**
 * The app's dialog builder: AppCompat's AlertDialog.Builder, with or without a theme override.
 */
typealias AlertDialogBuilder = AlertDialog.Builder
