/*
 * A presenter for NotificationView with no logic of its own; all its behaviour comes from the two
 * base presenters.
 */
package app.notification2

import app.mvp.BasePresenter
import app.mvp.BasePresenter2

class NotificationPresenter : BasePresenter<NotificationView>(), BasePresenter2<NotificationView> {
}
