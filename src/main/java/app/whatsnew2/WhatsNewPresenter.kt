/*
 * Presenter for the what's-new view. It declares no members beyond the Navigator it receives.
 */
package app.whatsnew2

import app.mvp.BasePresenter
import app.mvp.BasePresenter2
import app.navigation.Navigator

class WhatsNewPresenter(private val navigator: Navigator) : BasePresenter<WhatsNewView>(), BasePresenter2<WhatsNewView> {


}
