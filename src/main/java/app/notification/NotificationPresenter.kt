/*
 * Declares the notification-details presenter, built from an event subscriber, navigator and share
 * helper, as both BasePresenter and BasePresenter2.
 */
package app.notification

import app.event.EventSubscriber
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.mvp.BasePresenter
import app.mvp.BasePresenter2

class NotificationPresenter(private val subscriber: EventSubscriber, private val navigator: Navigator, private val intentNavigator: ShareHelper) : BasePresenter<NotificationView>(), BasePresenter2<NotificationView>
