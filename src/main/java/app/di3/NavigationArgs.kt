/*
 * Carries a Navigator and a ShareHelper, the latter stored as intent.
 */
package app.di3

import app.navigation.Navigator
import app.navigation.ShareHelper

class NavigationArgs(
    val navigator: Navigator,
    val intent: ShareHelper,
)
