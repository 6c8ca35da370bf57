/*
 * Draws the settings list in a LazyColumn inside a Scaffold, adding some rows only when flags in
 * SettingsUiState allow them. Three dialogs are switched by local remembered flags, and a fourth
 * is switched by a flag in the state itself. Side effects are keyed to state values: a disposable
 * effect covers the screen's lifetime, one effect clears the tab badge, and another shows the
 * password snackbar. The thanks screen replaces all of this while its flag is set.
 */
package settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.settings.dialog.AutoLockChangeDialog
import app.settings.dialog.PushNotificationDuplicationAvoidanceDialog
import app.settings.dialog.RingtoneChangeDialog
import app.settings.dialog.ThemeChangeDialog
import app.ui.button.AppSelectionButton
import app.ui.divider.AppTextDivider
import com.jalberix.wialon_local_1504.R
import ringtone.NotificationRingtoneManager
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import theme.verticalPadding
import ui.switches.AppSwitch

/**
 * The settings home (route "screen_settings" of wp.SettingsNavigationGraph): the user's account,
 * the app's own settings, the settings screens of the other routes of that graph, help and the app
 * version. State comes from SettingsViewModel; every change goes out through uiEvent. The screen
 * asks for its state when it opens and, when it is left, saves the settings and drops its state.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    settingsUiState: SettingsUiState,
    uiEvent: (SettingsEvent) -> Unit,
    onHideSettingsBadge: () -> Unit,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    // Remembered so every recomposition reuses one manager; the ringtone dialog and onDispose then
    // stop the same instance that played the sound.
    val ringtoneManager = remember { NotificationRingtoneManager(context) }
    // Local, not part of SettingsUiState, and held with remember rather than rememberSaveable, so
    // an open dialog is lost when the activity is recreated; only each dialog's onDismissRequest
    // sets its flag back to false.
    var showThemeDialog by remember { mutableStateOf(false) }
    var showAutoLockDialog by remember { mutableStateOf(false) }
    var showRingtoneDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so the init event goes out once on entering composition and the dispose block
    // runs once on leaving.
    DisposableEffect(Unit) {
        uiEvent(SettingsEvent.InitUiState)
        onDispose {
            // Stops any preview still playing, then asks for the save before the clear, so
            // ClearUiState is always the last event sent.
            ringtoneManager.stop()
            uiEvent(SettingsEvent.SaveSettings)
            uiEvent(SettingsEvent.ClearUiState)
        }
    }

    // Nothing unread and no expiry alert: the badge of the settings tab goes.
    LaunchedEffect(settingsUiState.hideBadge) {
        // The effect runs again whenever hideBadge changes; sending HideBadge(false) turns it back
        // to false, so a later true fires the callback again.
        if (settingsUiState.hideBadge) {
            onHideSettingsBadge()
            uiEvent(SettingsEvent.HideBadge(false))
        }
    }

    // The result of a password change, reported by the password change screen.
    val passwordChangeMessage = settingsUiState.passwordChangeSuccess?.let { success ->
        stringResource(if (success) R.string.settings_password_changed else R.string.settings_password_not_changed)
    }
    // Cleared only after the snackbar: clearing changes this effect's key, which cancels the snackbar.
    LaunchedEffect(passwordChangeMessage) {
        // A null passwordChangeSuccess gives a null message and no snackbar; true picks the
        // success text and false the failure text.
        if (passwordChangeMessage != null) {
            scaffoldState.snackbarHostState.showSnackbar(passwordChangeMessage)
            uiEvent(SettingsEvent.HidePasswordChangeStatus)
        }
    }

    // After a sent feedback the thanks screen stands in for the settings.
    if (settingsUiState.showThanks) {
        // The effects above are declared before this return, so they stay active while the thanks
        // screen is shown, and the dialogs below are not drawn.
        ThanksScreen(navController = navController, handleUiEvent = uiEvent)
        return
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = SettingsScreenComposables.topBarLambda,
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.padding(paddingValues)) {
            // While loading, the spinner is added as the first item and the rows below still
            // render from the current state.
            if (settingsUiState.loading) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(verticalPadding), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }

            // Each section opens with a divider header; its first row keeps the default top
            // divider, and the rows after it pass showTopDivider = false.
            item { AppTextDivider(text = stringResource(R.string.settings_section_account)) }
            item {
                AppSelectionButton(
                    title = settingsUiState.username,
                    subtitle = stringResource(R.string.navigation_accounts),
                    onClick = { navController.navigate("screen_logout") }
                )
            }
            // Both conditions must hold: canChangePassword true with isLocalVersionLowerThan2204
            // true still hides the row.
            if (settingsUiState.canChangePassword && !settingsUiState.isLocalVersionLowerThan2204) {
                item {
                    AppSelectionButton(
                        title = stringResource(R.string.change_password),
                        showTopDivider = false,
                        onClick = { navController.navigate("screen_password_change") }
                    )
                }
            }
            // With unreadMessagesCount 0 no badge is drawn; with 3 the badge shows 3.
            item {
                AppSelectionButton(
                    title = stringResource(R.string.settings_announcements),
                    showTopDivider = false,
                    showBadge = settingsUiState.unreadMessagesCount > 0,
                    badgeCount = settingsUiState.unreadMessagesCount,
                    onClick = { navController.navigate("graph_user_message") }
                )
            }
            // daysLeft is formatted into the expiry text, which is drawn in the theme's error
            // colour.
            if (settingsUiState.accountExpiration) {
                item {
                    Text(
                        text = stringResource(R.string.settings_account_expires, settingsUiState.daysLeft),
                        modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
                        color = AppTheme.colors.error,
                        style = AppTypography.body
                    )
                }
            }

            item { AppTextDivider(text = stringResource(R.string.settings_section_application)) }
            item {
                // Each subtitle is the label resource of the current value, so the row changes
                // only after the state itself changes.
                AppSelectionButton(
                    title = stringResource(R.string.settings_theme),
                    subtitle = stringResource(settingsUiState.nightMode.labelRes),
                    onClick = { showThemeDialog = true }
                )
            }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.settings_autolock),
                    subtitle = stringResource(settingsUiState.autoLock.labelRes),
                    showTopDivider = false,
                    onClick = { showAutoLockDialog = true }
                )
            }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.sound),
                    subtitle = stringResource(settingsUiState.ringtone.labelRes),
                    showTopDivider = false,
                    onClick = { showRingtoneDialog = true }
                )
            }
            // The live switch appears only when push is available; otherwise a fixed item from
            // SettingsScreenComposables takes its place.
            if (settingsUiState.pushNotificationsAvailable) {
                item {
                    AppSwitch(
                        text = stringResource(R.string.settings_push_notifications),
                        checked = settingsUiState.pushNotificationsEnabled,
                        showTopDivider = false,
                        onCheckedChange = { uiEvent(SettingsEvent.EnablePushNotifications(it)) }
                    )
                }
            } else {
                item(content = SettingsScreenComposables.disabledNotificationsLambda)
            }
            item {
                AppSwitch(
                    text = stringResource(R.string.settings_events_in_history),
                    checked = settingsUiState.showEventsFromNotificationsInHistory,
                    showTopDivider = false,
                    onCheckedChange = { uiEvent(SettingsEvent.ShowEventsFromNotificationsInHistory(it)) }
                )
            }
            item {
                AppSwitch(
                    text = stringResource(R.string.settings_geofences_instead_of_addresses),
                    checked = settingsUiState.useGeoFencesAsAddresses,
                    showTopDivider = false,
                    onCheckedChange = { uiEvent(SettingsEvent.UseGeoFencesAsAddresses(it)) }
                )
            }

            item { AppTextDivider(text = stringResource(R.string.settings_section_customization)) }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.navigation_menu_header_title),
                    onClick = { navController.navigate("screen_navigation_bar_settings") }
                )
            }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.settings_map),
                    showTopDivider = false,
                    onClick = { navController.navigate("graph_map_settings") }
                )
            }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.settings_unit_card),
                    showTopDivider = false,
                    onClick = { navController.navigate("graph_unit_card_configuration") }
                )
            }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.settings_unit_info_tab),
                    showTopDivider = false,
                    onClick = { navController.navigate("screen_unit_info_tab_settings") }
                )
            }

            item { AppTextDivider(text = stringResource(R.string.settings_section_help)) }
            item {
                AppSelectionButton(
                    title = stringResource(R.string.faq_title),
                    onClick = { navController.navigate("graph_faq") }
                )
            }
            // Documentation is opened through a uiEvent rather than by navigating, and the row
            // exists only while openDocumentation is true.
            if (settingsUiState.openDocumentation) {
                item {
                    AppSelectionButton(
                        title = stringResource(R.string.settings_documentation),
                        showTopDivider = false,
                        onClick = { uiEvent(SettingsEvent.OpenDocumentation) }
                    )
                }
            }
            // The footer formats appVersion into a string resource in the secondary text colour.
            item {
                Text(
                    text = stringResource(R.string.settings_version, settingsUiState.appVersion),
                    modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
                    color = AppTheme.colors.textSecondary,
                    style = AppTypography.bodySmall
                )
            }
        }
    }

    // The dialogs are drawn after the Scaffold, so they appear above it. A positive click only
    // sends the change event, and the flag is cleared only through onDismissRequest.
    if (showThemeDialog) {
        ThemeChangeDialog(
            nightMode = settingsUiState.nightMode,
            onDismissRequest = { showThemeDialog = false },
            onPositiveButtonClick = { uiEvent(SettingsEvent.ChangeTheme(it)) }
        )
    }
    if (showAutoLockDialog) {
        AutoLockChangeDialog(
            autoLock = settingsUiState.autoLock,
            onDismissRequest = { showAutoLockDialog = false },
            onPositiveButtonClick = { uiEvent(SettingsEvent.ChangeAutoLock(it)) }
        )
    }
    if (showRingtoneDialog) {
        // Shares the remembered ringtoneManager with the dispose block; dismissing stops playback
        // before the flag is cleared.
        RingtoneChangeDialog(
            ringtone = settingsUiState.ringtone,
            ringtoneManager = ringtoneManager,
            onDismissRequest = {
                ringtoneManager.stop()
                showRingtoneDialog = false
            },
            onPositiveButtonClick = { uiEvent(SettingsEvent.ChangeRingtone(it)) }
        )
    }
    // Unlike the other dialogs, this one is shown from a state flag. Dismissal sends
    // AvoidPushNotificationDuplication, the positive button sends RegisterPushNotifications, and
    // the negative button sends nothing.
    if (settingsUiState.avoidPushNotificationDuplication) {
        PushNotificationDuplicationAvoidanceDialog(
            onDismissRequest = { uiEvent(SettingsEvent.AvoidPushNotificationDuplication) },
            onPositiveButtonClick = { uiEvent(SettingsEvent.RegisterPushNotifications) },
            onNegativeButtonClick = { }
        )
    }
}
